/*
 * Writes protobuf-style groups to a CodedOutput: a start-group tag, then the message body through
 * the given field writer, then an end-group tag with the same field number.
 */
package unnamed;

public final class GroupMessageWriter implements MessageWriterInterface {
    public final CodedOutput output;

    public GroupMessageWriter(CodedOutput codedOutput) {
        Checks.checkNotNull(codedOutput, "output");
        this.output = codedOutput;
        // Registers this object as the output's writer, so writeMessage below receives this same
        // writer for any nested fields.
        codedOutput.writer = this;
    }

    @Override
    public final void writeGroup(int fieldNumber, Object value, MessageFieldWriter messageFieldWriter) {
        MessageLite messageLite = (MessageLite) value;
        CodedOutput codedOutput = this.output;
        // Wire types 3 and 4 mark the start and end of a group
        codedOutput.writeTag(fieldNumber, 3);
        messageFieldWriter.writeMessage(messageLite, codedOutput.writer);
        codedOutput.writeTag(fieldNumber, 4);
    }
}
