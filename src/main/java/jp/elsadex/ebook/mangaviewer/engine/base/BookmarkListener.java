/*
 * Callback invoked with the clicked view on a bookmark click.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.view.View;

public abstract interface BookmarkListener
{
	public abstract void onBookmarkClick(View v);
}
