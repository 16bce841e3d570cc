package jp.elsadex.ebook.mangaviewer.engine.core;

/**
 * Holds metadata for a page.
 * Manages no file reference.
 *
 * @hide
 */
public final class PageInfo {

    /**
     * value to use as the page index in the cutframe.
     */
    private int pageId;

    /**
     * whether the image for the page is decoded.
     */
    private boolean decoded;

    /**
     * page is broken
     */
    private boolean broken;

    /**
     * holds cutframe width (image width)
     */
    private int width;

    /**
     * holds cutframe height (image height)
     */
    private int height;

    /**
     * Every field starts at zero or false, so a page counts as neither decoded nor broken until it
     * is set.
     */
    protected PageInfo() {
        this.pageId = 0;
        this.decoded = false;
        this.broken = false;
        this.width = 0;
        this.height = 0;
    }

    protected final int getPageId() {
        return this.pageId;
    }

    protected final void setPageId(int id) {
        this.pageId = id;
    }

    protected final void setDecoded(boolean status) {
        this.decoded = status;
    }

    protected final void setWidth(int w) {
        this.width = w;
    }

    protected final void setBroken(boolean status) {
        this.broken = status;
    }

    protected final boolean isDecoded() {
        return this.decoded;
    }

    protected final void setHeight(int h) {
        this.height = h;
    }

    protected final boolean isBroken() {
        return this.broken;
    }

    protected final int getWidth() {
        return this.width;
    }

    protected final int getHeight() {
        return this.height;
    }

}
