package unnamed;

import java.util.ArrayList;

/**
 * Strings start empty rather than null. items stays null until assigned.
 */
public final class MyListInfo
{
    public String name;
    public String value;
    public String key;
    public int type;
    public ArrayList<ListItemInfo> items;
    public int flags;

    public MyListInfo()
    {
        name = "";
        value = "";
        key = "";
        type = 0;
        items = null;
        flags = 0;
    }
}
