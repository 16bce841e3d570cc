/*
 * Collects fixed integer constants under readable names; as compile-time constants, they are
 * inlined into the code that uses them.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

public final class LayoutIds
{

    public static final int OVERLAY_LAYOUT_ID = 2131165184;
    public static final int seekBar = 2131165185;
    public static final int reversedSeekBar = 2131165186;
    public static final int pageText = 2131165187;
    public static final int currentPageText = 2131165188;
}
