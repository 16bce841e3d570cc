package jp.elsadex.ebook.mangaviewer.engine.base;

/**
 * A view placed along the page bar: its page type, whether it marks a bookmark, its placement
 * (1 above the bar, -1 below) and its page.
 */
public abstract interface PageView
{
    public abstract int getPageType();
    
    public abstract boolean isBookmark();
    
    public abstract int getPlacement();
    
    public abstract int getPage();
    
    public abstract void setPage(int index);
}
