/*
 * Reports a message type's default instance, syntax and message-set wire-format flag.
 */
package unnamed;

public interface MessageInfo {
   MessageLite getDefaultInstance();

   Syntax getSyntax();

   boolean isMessageSetWireFormat();
}
