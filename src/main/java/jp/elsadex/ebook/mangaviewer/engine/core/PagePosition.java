package jp.elsadex.ebook.mangaviewer.engine.core;

/**
 * ページ画像内の位置
 *
 */
public final class PagePosition {

    /**
     * ページの名前
     */
    private String name;

    /**
     * ページID
     */
    private int pageId;

    /**
     * カットID<br>
     */
    private int cutId;

    /**
     * 表示モード
     */
    private ViewMode mode;

    /**
     * デフォルトコンストラクタ
     */
    public PagePosition() {
        name = "";
        pageId = 0;
        cutId = 0;
        mode = ViewMode.PAGE;
    }

    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * ページIDを設定
     */
    public final void setPageId(int pageId) {
        this.pageId = pageId;
    }

    /**
     * @param name the name to set
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * @param source コピー元
     */
    public final void copyFrom(PagePosition source) {
        name = source.name;
        pageId = source.pageId;
        cutId = source.cutId;
        mode = source.mode;
    }

    /**
     * @param mode the mode to set
     */
    public final void setMode(ViewMode mode) {
        this.mode = mode;
    }

    /**
     * @return the pageId
     */
    public final int getPageId() {
        return pageId;
    }

    /**
     * @param cutId the cutId to set
     */
    public final void setCutId(int cutId) {
        this.cutId = cutId;
    }

    /**
     * @return the cutId
     */
    public final int getCutId() {
        return cutId;
    }

    /**
     * @return the mode
     */
    public final ViewMode getMode() {
        return mode;
    }
}
