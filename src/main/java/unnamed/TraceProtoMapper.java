/*
 * Builds a SessionSettings message from a Trace, recursing into nested traces. setName,
 * setClientStartTime and setDuration take their values from d, k and l. Each counter in e goes
 * through putCounter with its current value and name, and each entry of h becomes a subtrace. The
 * attributes and the non-null entries of g, converted by fk0.c, are added last.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class TraceProtoMapper {

    @NonNull
    public final Trace trace;

    public TraceProtoMapper(@NonNull Trace trace){this.trace = trace;}

    @NonNull
    public final SessionSettings toProto(){

        SessionSettings.Builder builder = SessionSettings.newBuilder();

        builder.setName(this.trace.d);
        builder.setClientStartTime(this.trace.k.a);
        builder.setDuration(this.trace.k.c(this.trace.l));

        for(TraceCounter count : (Collection<TraceCounter>) this.trace.e.values()){
            builder.putCounter(count.count.get(), count.name);
        }

        if(!this.trace.h.isEmpty()){
            for(Object subtrace : this.trace.h){
                builder.addSubtrace(new TraceProtoMapper((Trace) subtrace).toProto());
            }
        }

        final Map<String,String> attributes = trace.getAttributes();

        // copyOnWrite is called before builder.instance is changed directly, so the edit lands on
        // the builder's own message copy.
        builder.copyOnWrite();

        SessionSettings.getMutableAttributes(builder.instance).putAll(attributes);

        List<fk0> sessions;
        // g is copied under its own lock, dropping null entries.
        synchronized (this.trace.g){
            ArrayList<fk0> nonNullSessions = new ArrayList<>();
            for (fk0 session : (List<fk0>) this.trace.g) {
                if (session != null) {
                    nonNullSessions.add(session);
                }
            }
            sessions = Collections.unmodifiableList(nonNullSessions);
        }

        PerfSessionProto[] sessionProtos = fk0.c(sessions);
        // A null result adds no sessions.
        if(sessionProtos != null){
            List<PerfSessionProto> session_list = Arrays.asList(sessionProtos);
            builder.copyOnWrite();
            SessionSettings.addAllSessions(builder.instance, session_list);
        }

        return builder.build();
    }
}
