/*
 * Holds a fixed, ordered array of seven int attribute identifiers.
 */
package unnamed;

public final class ThemeAttributeIds
{
    public static final int[] attrIds = {
        2130968625,
        2130968634,
        2130968636,
        2130968637,
        2130968638,
        2130968640,
        2130968720
    };
}
