package jp.elsadex.ebook.mangaviewer.engine.base;

public final class LayoutIds
{

    /**
     * Layout resource id. It must match the app's generated resource table.
     */
    public static final int OVERLAY_LAYOUT_ID = 2131165184;
}
