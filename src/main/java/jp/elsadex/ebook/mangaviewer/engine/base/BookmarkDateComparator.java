package jp.elsadex.ebook.mangaviewer.engine.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

final class BookmarkDateComparator implements Comparator
{
  /**
   * Returns -1 when a is newer, 0 when both have the same date, otherwise 1. A parse failure counts
   * as "a after b" in the order.
   */
  private static int compareDates(BookmarkEntry a, BookmarkEntry b)
  {
    int r = 1;
    
    Date adt = null;
    Date bdt = null;
    
    // The default pattern depends on the locale, so the dates must be stored in that same form.
    SimpleDateFormat df = new SimpleDateFormat();
    
    try
    {
      adt = df.parse(a.getDate());
      bdt = df.parse(b.getDate());
    }
    catch (ParseException e)
    {
      e.printStackTrace();
      return r;
    }
    
    if (adt.after(bdt))
    {
      r = -1;
    }
    else if (adt.equals(bdt))
    {
      r = 0;
    }
    
    return r;
  }
  
  @Override
  public final int compare(Object obj1, Object obj2)
  {
    return compareDates((BookmarkEntry) obj1, (BookmarkEntry) obj2);
  }
}
