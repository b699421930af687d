package unnamed;

import java.util.ArrayList;

/**
 * A my-list as the my-list XML carries it (name, list id in value, update date in key, sort in
 * type, delete flag in flags, and its books). Strings start empty rather than null. items stays null until assigned.
 */
public final class ItemInfo
{
    public String name;
    public String value;
    public String key;
    public int type;
    public ArrayList<ListItemInfo> items;
    public int flags;

    public ItemInfo()
    {
        name = "";
        value = "";
        key = "";
        type = 0;
        items = null;
        flags = 0;
    }
}
