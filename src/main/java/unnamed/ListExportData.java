package unnamed;

import java.util.ArrayList;

/**
 * What the my-list sync sends: the user's lists not yet synced (each with its books not yet
 * synced) and the date of the last sync.
 */
public final class ListExportData {
    public ArrayList<ItemInfo> items;
    public String syncDate = "";

    /** writes <name>value</name> and a line break */
    public static void writeField(XmlWriter writer, String name, String value) {
        writer.startTag(name);
        writer.write(value);
        writer.endTag(name);
        writer.write(XmlWriterConstants.NEWLINE);
    }

    /** writes one contents element a book of the list, with contentsDeleteFlag for a removed one */
    public static void writeItems(XmlWriter writer, ItemInfo item) {
        if (item.items == null) {
            return;
        }
        for (ListItemInfo listItem : item.items) {
            writer.startTag("contents");
            writeField(writer, "contentsId", listItem.contentsId);
            if (listItem.deleteFlag == 1) {
                writeField(writer, "contentsDeleteFlag", "");
            }
            writer.endTag("contents");
            writer.write(XmlWriterConstants.NEWLINE);
        }
    }
}
