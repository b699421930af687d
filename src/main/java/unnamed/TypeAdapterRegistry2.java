/*
 * Builds one shared MessageEncoder when the class loads. It maps classes to adapter instances, for
 * example Serializer to SerializerAdapterForSerializer. Subclasses supply a Serializer through
 * getSerializer.
 */
package unnamed;

import java.util.HashMap;

public abstract class TypeAdapterRegistry2 {

	public static final MessageEncoder adapters;
	static {
		HashMap map1 = new HashMap<>();
		HashMap map2 = new HashMap<>();

		map1.put(TypeAdapterRegistry2.class, ClientMetricsEncoder.INSTANCE);
		map2.remove(TypeAdapterRegistry2.class);

		map1.put(Serializer.class, SerializerAdapterForSerializer.INSTANCE);
		map2.remove(Serializer.class);

		map1.put(ElementParser.class, SerializerAdapterForElementParser.INSTANCE);
		map2.remove(ElementParser.class);

		map1.put(ItemGroup.class, SerializerAdapterForItemGroup.INSTANCE);
		map2.remove(ItemGroup.class);

		map1.put(Entry.class, SerializerAdapterForEntry.INSTANCE);
		map2.remove(Entry.class);

		map1.put(ValueWriter.class, SerializerAdapterForValueWriter.INSTANCE);
		map2.remove(ValueWriter.class);

		map1.put(ObjectSerializer.class, SerializerAdapterForObjectSerializer.INSTANCE);
		map2.remove(ObjectSerializer.class);

		// Both maps are copied into new HashMaps before they are passed to the encoder.
		adapters = new MessageEncoder(
				new HashMap<>(map1),
				new HashMap<>(map2),
				((MessageEncoder.Defaults) null).DEFAULT_ENCODER);
	}

	public abstract Serializer getSerializer();
}
