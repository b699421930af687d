/*
 * Builds a shared MessageEncoder once, when the class is initialized. It maps three classes to
 * their adapter factories and passes copies of both maps with the default encoder config.
 */
package unnamed;

import java.util.HashMap;

public abstract class TypeAdapterRegistry {
  public static final MessageEncoder REGISTRY;

  static {
    HashMap localMap = new HashMap<>();
    HashMap secondMap = new HashMap<>();
    localMap.put(TypeAdapterRegistry.class, ObjectAdapterFactory.INSTANCE);
    // secondMap starts empty, so these removals leave it empty and the encoder receives an empty
    // second map.
    secondMap.remove(TypeAdapterRegistry.class);
    localMap.put(TypeAdapter.class, ListAdapterFactory.INSTANCE);
    secondMap.remove(TypeAdapter.class);
    localMap.put(AdapterElement.class, ElementAdapterFactory.INSTANCE);
    secondMap.remove(AdapterElement.class);
    REGISTRY = new MessageEncoder(
        new HashMap<>(localMap),
        new HashMap<>(secondMap),
        MessageEncoder.EncoderConfig.DEFAULT_ENCODER
    );
  }

  public abstract TypeAdapter getAdapter();
}
