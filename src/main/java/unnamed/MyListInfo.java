package unnamed;

import java.io.Serializable;

/** A row of MYLIST_TBL: one my-list of a user, keyed by its INPUT_DATE. */
public final class MyListInfo implements Serializable {
    public String inputDate = "";
    public String userId = "";
    public String listName = "";
    public String updateDate = "";
    public int sort;
    public int deleteFlag;
    public String syncDate = "";
    public String extension01 = "";
    public String extension02 = "";
    public String extension03 = "";
    public String extension04 = "";
    public String extension05 = "";
}
