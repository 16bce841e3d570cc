package jp.elsadex.ebook.mangaviewer.engine.base;

import android.content.Context;
import android.widget.ImageView;

/**
 * Bookmark marker of the page bar, placed above the bar so that it does not cover the page labels.
 */
public class BookmarkView extends ImageView implements PageView
{
  private int page;
  private boolean bookmark;

  public BookmarkView(Context context)
  {
    super(context);
  }

  @Override
  public final int getPage()
  {
    return page;
  }

  @Override
  public final void setPage(int p)
  {
    // Unlike PageTextView, setting the page changes no text; only the field changes.
    page = p;
  }

  /**
   * A marker is none of the label types.
   */
  @Override
  public final int getPageType()
  {
    return 0;
  }

  @Override
  public final boolean isBookmark()
  {
    return bookmark;
  }

  public final void setBookmark(boolean b)
  {
    bookmark = b;
  }

  @Override
  public final int getPlacement()
  {
    // Placement 1 puts the marker above the bar. PageTextView's -1 puts a label below it.
    return 1;
  }
}
