/*
 * Item carrying a text string and an integer position, both preset.
 */
package unnamed;

public final class TextItem extends BaseItem {
    public String text = "";
    public int position = 0;
}
