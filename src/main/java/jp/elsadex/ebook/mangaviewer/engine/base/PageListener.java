/*
 * Callback invoked with an int when a page is selected.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

public abstract interface PageListener
{
    public abstract void onPageSelected(int i);
}
