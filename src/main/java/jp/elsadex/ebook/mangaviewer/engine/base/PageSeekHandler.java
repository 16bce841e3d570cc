/*
 * Turns a page chosen on the seek bar into a page change on the MangaEngine given to
 * setController, keeping the current view mode; it works like BookmarkClickHandler.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import jp.elsadex.ebook.mangaviewer.engine.core.EngineException;
import jp.elsadex.ebook.mangaviewer.engine.core.MangaEngine;

public final class PageSeekHandler implements PageListener
{
  private MangaEngine controller;
	
	/**
	 * Returns true once a controller is set and no EngineException is thrown, whether or not
	 * openPage ran.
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
	
	protected final void setController(MangaEngine c)
	{
	  controller = c;
	}

  @Override
  public final void onPageSelected(int p)
  {
    this.jumpToPage(p);
  }
}
