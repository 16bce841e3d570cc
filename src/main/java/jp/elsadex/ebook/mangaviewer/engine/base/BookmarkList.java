/*
 * Keeps a list of at most three bookmarks after setBookmarks, ordered newest first, and can look
 * one up by type.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class BookmarkList
{
  private ArrayList bookmarks;
  
  protected BookmarkList()
  {
    bookmarks = new ArrayList();
  }
  
  public final ArrayList getBookmarks()
  {
    return bookmarks;
  }
  
  /**
   * Returns the first entry whose type matches, or null when none matches or the list is empty.
   */
  protected final BookmarkEntry findByType(int t)
  {
    Iterator itr = bookmarks.iterator();
    BookmarkEntry b = null;
    
    while (itr.hasNext())
    {
      b = (BookmarkEntry) itr.next();
      
      if (b.getType() == t)
      {
        return b;
      }
    }

    return null;
  }
  
  /**
   * Sorts the caller's list in place with BookmarkDateComparator, which puts newer dates first,
   * adopts that same list, then removes entries from the end until three remain. With five
   * entries, the two oldest are removed from the caller's list as well.
   */
  public final void setBookmarks(ArrayList b)
  {
    Collections.sort(b, new BookmarkDateComparator());
    bookmarks = b;
    
    while (this.count() > 3)
    {
      bookmarks.remove(this.count() - 1);
    }
  }
  
  protected final int count()
  {
    return bookmarks.size();
  }
}
