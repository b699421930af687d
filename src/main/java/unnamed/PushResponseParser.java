/*
 * Holds three untyped slots and parses two JSON shapes with android.util.JsonReader. The
 * no-argument constructor puts an ItemSorter in store and an empty BlockIndex, with a new list and
 * map, in commentCache. parseStatus reads one object into a given parser, writing code to store
 * and app_version to commentCache and replacing whatever they held. parsePushMessages reads an
 * array of objects into PushMessage instances. Key names match without regard to case, and a later
 * duplicate key overwrites an earlier one. Unknown keys and JSON null values are consumed with
 * skipValue, so those fields keep their earlier values. The int constructor leaves every field
 * null.
 */
package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class PushResponseParser
{
    public Object cache;
    public Object store;
    public Object commentCache;

    public PushResponseParser()
    {
        cache = null;
        store = new ItemSorter();
        BlockIndex index = new BlockIndex();
        index.list = new ArrayList();
        index.map = new HashMap();
        commentCache = index;
    }

    /**
     * The reader must be positioned at the start of an object; the whole object, including its
     * closing brace, is consumed.
     */
    public static void parseStatus(JsonReader reader, PushResponseParser parser) throws IOException
    {
        reader.beginObject();

        while (true)
        {
            if (!reader.hasNext())
            {
                // No more bindings in this object
                break;
            }

            String name = reader.nextName();

            // Checking for NULL first sends a null value to skipValue, which consumes it without
            // changing store.
            if (name.equalsIgnoreCase("code") && reader.peek() != JsonToken.NULL)
            {
                // Payload value of String type
                parser.store = reader.nextString();
            }
            else if (name.equalsIgnoreCase("message") && reader.peek() != JsonToken.NULL)
            {
                // Read and discarded
                reader.nextString();
            }
            else if (name.equalsIgnoreCase("app_version") && reader.peek() != JsonToken.NULL)
            {
                // Payload value of String type
                parser.commentCache = reader.nextString();
            }
            else
            {
                // skipValue consumes nested objects or arrays whole, keeping the reader aligned on
                // the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    public static ArrayList parsePushMessages(JsonReader reader) throws IOException
    {
        ArrayList messages = new ArrayList();
        // The reader must be at an array start; an empty array returns an empty list.
        reader.beginArray();

        while (true)
        {
            if (!reader.hasNext())
            {
                // No more elements in this array
                break;
            }

            // Each element must be an object; a new PushMessage is made for each, so fields not
            // present stay at their defaults.
            reader.beginObject();

            PushMessage message = new PushMessage();

            while (true)
            {
                if (!reader.hasNext())
                {
                    // No more bindings in this object
                    break;
                }

                String name = reader.nextName();

                if (name.equalsIgnoreCase("push_id") && reader.peek() != JsonToken.NULL)
                {
                    // Payload value of String type
                    message.pushId = reader.nextString();
                }
                else if (name.equalsIgnoreCase("delivery_date") && reader.peek() != JsonToken.NULL)
                {
                    // Payload value of String type
                    message.deliveryDate = reader.nextString();
                }
                else if (name.equalsIgnoreCase("segment") && reader.peek() != JsonToken.NULL)
                {
                    // Payload value of String type
                    message.segment = reader.nextString();
                }
                else if (name.equalsIgnoreCase("segment_num") && reader.peek() != JsonToken.NULL)
                {
                    // Payload value of Integer type
                    message.segmentNum = reader.nextInt();
                }
                else if (name.equalsIgnoreCase("image_url") && reader.peek() != JsonToken.NULL)
                {
                    // Payload value of String type
                    message.imageUrl = reader.nextString();
                }
                else if (name.equalsIgnoreCase("title") && reader.peek() != JsonToken.NULL)
                {
                    // Payload value of String type
                    message.title = reader.nextString();
                }
                else if (name.equalsIgnoreCase("body") && reader.peek() != JsonToken.NULL)
                {
                    // Payload value of String type
                    message.body = reader.nextString();
                }
                else if (name.equalsIgnoreCase("display_url") && reader.peek() != JsonToken.NULL)
                {
                    // Payload value of String type
                    message.displayUrl = reader.nextString();
                }
                else if (name.equalsIgnoreCase("click_action") && reader.peek() != JsonToken.NULL)
                {
                    // Read and discarded
                    reader.nextString();
                }
                else
                {
                    reader.skipValue();
                }
            }

            // The message is added before its closing brace is consumed, then endObject moves the
            // reader to the next element.
            messages.add(message);
            reader.endObject();
        }

        reader.endArray();
        return messages;
    }

    /**
     * Unlike the no-argument constructor, this one leaves cache, store and commentCache all null.
     */
    public PushResponseParser(int i)
    {
    }
}
