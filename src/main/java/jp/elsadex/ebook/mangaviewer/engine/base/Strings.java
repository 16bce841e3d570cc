package jp.elsadex.ebook.mangaviewer.engine.base;

/**
 * String resource ids. They must match the app's generated resource table.
 */
public final class Strings
{

    /**
     * These are fixed numbers, not R fields, so a change in the string resources does not update
     * them.
     */
    public static final int dialogResultMessage = 2131230720;
    public static final int seekBarNotice = 2131230721;
    public static final int menuBookmark = 2131230722;
    public static final int menuPageBar = 2131230723;
    public static final int menuHelp = 2131230724;
    public static final int bookmarkSave = 2131230725;
    public static final int helpText = 2131230726;
    public static final int errorMessage = 2131230727;
}
