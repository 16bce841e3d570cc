package jp.elsadex.ebook.mangaviewer.engine.base;

/**
 * Paging contract: page count, readiness, maximum and current position.
 */
public abstract interface PageView
{
    public abstract int getCount();
    
    public abstract boolean isReady();
    
    public abstract int getMax();
    
    public abstract int getPosition();
    
    public abstract void setPosition(int index);
}
