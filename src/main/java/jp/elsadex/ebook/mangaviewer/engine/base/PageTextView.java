package jp.elsadex.ebook.mangaviewer.engine.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Page number label of the page bar, placed below the bar. Page types: 1 current, 2 first, 3 last.
 */
public class PageTextView extends TextView implements PageView
{
  private int page;
  /**
   * The label types are 1, 2 and 3. Type 0 belongs to the bookmark marker.
   */
  private int pageType;
  private boolean bookmark;

  /**
   * This constructor lets layout inflation create the label.
   */
  public PageTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public final int getPage()
  {
    return page;
  }

  /**
   * The label shows the page number it is set to.
   */
  @Override
  public final void setPage(int p)
  {
    page = p;
    this.setText(String.valueOf(p));
  }

  @Override
  public final int getPageType()
  {
    return pageType;
  }

  public final void setPageType(int t)
  {
    pageType = t;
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
    // Placement -1 puts the label below the bar, the opposite of BookmarkView's 1.
    return -1;
  }
}
