package unnamed;

/**
 * Maps message classes to their MessageInfo, with support checked per class.
 */
public interface MessageInfoRegistry {
  /**
   * Whether or not this registry supports the given message type.
   */
  boolean isSupported(Class<?> messageType);

  /**
   * Create the {@link MessageInfo} for the given class.
   */
  MessageInfo messageInfoFor(Class<?> messageType);
}
