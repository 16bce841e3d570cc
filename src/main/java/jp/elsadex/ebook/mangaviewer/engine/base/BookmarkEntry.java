/*
 * Holds one bookmark: its page, a date string that BookmarkDateComparator parses for ordering, and
 * an integer type that BookmarkList.findByType matches.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

public final class BookmarkEntry
{
  private int page;
  private String date;
  private int type;

  public final int getPage()
  {
    return page;
  }

  public final void setPage(int p)
  {
    page = p;
  }

  public final void setDate(String d)
  {
    date = d;
  }

  public final String getDate()
  {
    return date;
  }

  public final void setType(int t)
  {
    type = t;
  }

  public final int getType()
  {
    return type;
  }
}
