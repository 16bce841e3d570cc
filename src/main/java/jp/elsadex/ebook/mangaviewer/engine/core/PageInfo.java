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
     * whether the page is the cover.
     */
    private boolean cover;

    /**
     * whether the page is the colophon.
     */
    private boolean colophon;

    /**
     * holds cutframe width (image width)
     */
    private int width;

    /**
     * holds cutframe height (image height)
     */
    private int height;

    /**
     * Every field starts at zero or false, so a page counts as neither the cover nor the colophon
     * until it is set.
     */
    protected PageInfo() {
        this.pageId = 0;
        this.cover = false;
        this.colophon = false;
        this.width = 0;
        this.height = 0;
    }

    protected final int getPageId() {
        return this.pageId;
    }

    protected final void setPageId(int id) {
        this.pageId = id;
    }

    protected final void setCover(boolean status) {
        this.cover = status;
    }

    protected final void setWidth(int w) {
        this.width = w;
    }

    protected final void setColophon(boolean status) {
        this.colophon = status;
    }

    protected final boolean isCover() {
        return this.cover;
    }

    protected final void setHeight(int h) {
        this.height = h;
    }

    protected final boolean isColophon() {
        return this.colophon;
    }

    protected final int getWidth() {
        return this.width;
    }

    protected final int getHeight() {
        return this.height;
    }

}
