package jp.elsadex.ebook.mangaviewer.engine.base;

import android.view.View;

/**
 * Callback that receives the view that was tapped.
 */
public abstract interface BookmarkListener
{
	public abstract void onViewTap(View v);
}
