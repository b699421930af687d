/*
 * Encodes a crash report event's rollout assignment as four named fields: variant, parameter key,
 * parameter value and template version. One shared instance and the field descriptors are static.
 * encode casts its first argument to the assignment and its second to the DataEncoder, so callers
 * must pass them in that order.
 */
package unnamed;

import java.io.IOException;

public final class RolloutAssignmentEncoder implements ObjectEncoder {
    public static final RolloutAssignmentEncoder INSTANCE = new RolloutAssignmentEncoder();
    public static final FieldDescriptor ROLLOUT_VARIANT_KEY = FieldDescriptor.of("rolloutVariant");
    public static final FieldDescriptor PARAMETER_KEY = FieldDescriptor.of("parameterKey");
    public static final FieldDescriptor PARAMETER_VALUE = FieldDescriptor.of("parameterValue");
    public static final FieldDescriptor TEMPLATE_VERSION = FieldDescriptor.of("templateVersion");

    @Override
    public final void encode(Object obj, Object o2) throws IOException {
        final CrashReport.Session.Event.RolloutAssignment assignment = (CrashReport.Session.Event.RolloutAssignment) obj;
        final DataEncoder dataEncoder = (DataEncoder) o2;
        dataEncoder.add(RolloutAssignmentEncoder.ROLLOUT_VARIANT_KEY, assignment.getRolloutVariant());
        dataEncoder.add(RolloutAssignmentEncoder.PARAMETER_KEY, assignment.getParameterKey());
        dataEncoder.add(RolloutAssignmentEncoder.PARAMETER_VALUE, assignment.getParameterValue());
        // The template version is written as a long through addLong; the other three fields go
        // through add.
        dataEncoder.addLong(RolloutAssignmentEncoder.TEMPLATE_VERSION, assignment.getTemplateVersion());
    }
}
