/*
 * Encoder that writes a sync summary's key and value, as fields named "key" and "value", into the
 * given DataEncoder, with one shared instance.
 */
package unnamed;

import java.io.IOException;

public final class KeyValueEncoder
implements ObjectEncoder
{

	public final void encode(Object obj, Object obj1)
			throws IOException
			{
		BookSyncData.SyncSummary syncsummary = (BookSyncData.SyncSummary)obj;
		DataEncoder dataencoder = (DataEncoder)obj1;
		dataencoder.add(KEY, syncsummary.getKey());
		dataencoder.add(VALUE, syncsummary.getValue());
			}

	public static final KeyValueEncoder INSTANCE = new KeyValueEncoder();
	public static final FieldDescriptor KEY = FieldDescriptor.of("key");
	public static final FieldDescriptor VALUE = FieldDescriptor.of("value");

}
