/*
 * Encodes a crash report stack frame by writing its name, code and address to a DataEncoder under
 * three fixed field keys. The shared INSTANCE holds no state.
 */
package unnamed;

import java.io.IOException;

public final class StackFrameEncoder implements ObjectEncoder {
    public static final StackFrameEncoder INSTANCE = new StackFrameEncoder();
    public static final FieldDescriptor NAME_KEY = FieldDescriptor.of("name");
    public static final FieldDescriptor CODE_KEY = FieldDescriptor.of("code");
    public static final FieldDescriptor ADDRESS_KEY = FieldDescriptor.of("address");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        CrashReport.Session.Event.Application.Execution.StackFrame stackFrame = (CrashReport.Session.Event.Application.Execution.StackFrame) obj;
        DataEncoder dataEncoder = (DataEncoder) obj2;
        dataEncoder.add(NAME_KEY, stackFrame.getName());
        dataEncoder.add(CODE_KEY, stackFrame.getCode());
        dataEncoder.add(ADDRESS_KEY, stackFrame.getAddress());
    }
}
