/*
 * Holds fixed integer constants so that other code refers to them by name instead of repeating the
 * literal numbers.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

public final class DrawableIds
{

    public static final int ICON_BOOKMARK = 2130837504;
    public static final int ICON_PAGE_BAR = 2130837506;
    public static final int ICON_HELP = 2130837519;
    public static final int seekBarThumb = 2130837520;
    public static final int bookmark = 2130837521;
}
