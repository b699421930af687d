/*
 * Base for message parsers; loading the class first calls ProtoRegistry.defaultRegistry().
 */
package unnamed;

public abstract class AbstractSchemaMessage<MessageType extends ProtoMessage> implements MessageParser<MessageType> {
  static {
    ProtoRegistry.defaultRegistry();
  }

}
