/*
 * Runs a Remote Config fetch once its prerequisite tasks are done. It checks that the installation
 * ID task and the auth token task both succeeded, then calls the fetch handler with the ID, the
 * token, the fetch time and the custom headers. Every outcome, success or failure, comes back as a
 * Task rather than a thrown exception.
 */
package unnamed;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.util.Date;
import java.util.HashMap;

public final class FetchContinuation implements Continuation {

    public final ConfigFetchHandler fetchHandler;
    public final Task installationIdTask;
    public final Task authTokenTask;
    public final Date fetchTime;
    public final HashMap customHeaders;

    public FetchContinuation(ConfigFetchHandler configFetchHandler, Task installationIdTask, Task authTokenTask, Date date, HashMap hashMap) {
        this.fetchHandler = configFetchHandler;
        this.installationIdTask = installationIdTask;
        this.authTokenTask = authTokenTask;
        this.fetchTime = date;
        this.customHeaders = hashMap;
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        ConfigFetchHandler configFetchHandler = this.fetchHandler;
        Date date = this.fetchTime;
        HashMap hashMap = this.customHeaders;
        Task idTask = this.installationIdTask;
        // The prerequisites are checked in order, and the first failure is returned as a failed
        // task that wraps its cause; the task argument passed to then is not inspected.
        if (!idTask.isSuccessful()) {
            return Tasks.forException(new FailureException("Firebase Installations failed to get installation ID for fetch.", idTask.getException()));
        }
        Task tokenTask = this.authTokenTask;
        if (!tokenTask.isSuccessful()) {
            return Tasks.forException(new FailureException("Firebase Installations failed to get installation auth token for fetch.", tokenTask.getException()));
        }
        // getResult is reached only after isSuccessful returned true for both tasks.
        String installationId = (String) idTask.getResult();
        String token = ((InstallationTokenResult) tokenTask.getResult()).getToken();
        try {
            ConfigFetchHandler.FetchResponse response = configFetchHandler.b(installationId, token, date, hashMap);
            // A response whose a field is not 0 is returned directly; otherwise more work is
            // chained on it and that task is returned.
            if (response.a != 0) {
                return Tasks.forResult(response);
            }
            return configFetchHandler.f.d(response.b).onSuccessTask(configFetchHandler.c, new CallbackAdapter(response, 2));
        } catch (BaseException2 e) {
            return Tasks.forException(e);
        }
    }
}
