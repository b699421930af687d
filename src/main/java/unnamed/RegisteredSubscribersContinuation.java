/*
 * Continuation state for a suspended getRegisteredSubscribers call. Its fields keep the method's
 * locals across suspension, and label records where to resume.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

@ContinuationMetadata(c = "com.google.firebase.sessions.api.FirebaseSessionsDependencies", f = "FirebaseSessionsDependencies.kt", l = 110, m = "getRegisteredSubscribers$com_google_firebase_firebase_sessions")
public final class RegisteredSubscribersContinuation extends CoroutineContinuation {
    public Map map;
    public Iterator iterator;
    public Registry.Entry entry;
    public Guard guard;
    public Map targetMap;
    public Object key;
    public Object result;
    public int label;
    public final SubscriptionOwner owner;

    public RegisteredSubscribersContinuation(SubscriptionOwner owner, CoroutineContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this call as a resumption, so getRegisteredSubscribers
        // continues from label instead of starting anew.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getRegisteredSubscribers(this);
    }
}
