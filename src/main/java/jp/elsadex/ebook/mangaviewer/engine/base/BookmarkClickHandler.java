/*
 * Turns a tap on a bookmark view into a page change: onBookmarkClick reads the page from the
 * BookmarkView, and jumpToPage asks the MangaEngine given to setController to open it in the
 * current view mode.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.view.View;
import jp.elsadex.ebook.mangaviewer.engine.core.EngineException;
import jp.elsadex.ebook.mangaviewer.engine.core.MangaEngine;

public final class BookmarkClickHandler implements BookmarkListener
{
  private MangaEngine controller;
	
	/**
	 * Returns true once a controller is set and no EngineException is thrown, whether or not
	 * openPage ran; onBookmarkClick ignores the result.
	 */
	private boolean jumpToPage(int p)
	{
	  boolean b = false;
	  
		try
		{
			if (controller != null)
			{
				if (controller.isPageTransitioning())
				{
				  controller.openPage(p, controller.copyViewState().getMode());
				}
				
				b = true;
			}
		}
		catch (EngineException e)
		{
		}
		
		return b;
	}

	@Override
	public final void onBookmarkClick(View v)
	{
		if (v != null)
		{
			// The view must be a BookmarkView, or the cast throws.
			this.jumpToPage(((BookmarkView) v).getPage());
		}
	}
	
	public final void setController(MangaEngine c)
	{
	  controller = c;
	}
}
