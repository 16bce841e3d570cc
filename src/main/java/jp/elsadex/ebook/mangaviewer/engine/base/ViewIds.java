package jp.elsadex.ebook.mangaviewer.engine.base;

/**
 * View ids of the viewer layout. They must match the app's generated resource table.
 */
public final class ViewIds
{

    /**
     * Fixed numbers, not R fields; they do not follow resource changes.
     */
    public static final int seekBarLayout = 2131034112;
    public static final int dismissArea = 2131034113;
}
