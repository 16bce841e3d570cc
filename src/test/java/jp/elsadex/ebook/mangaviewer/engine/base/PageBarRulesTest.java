/*
 * Checks two rules of the page bar: SeekBarMeasuredLinearLayout maps pages to bar positions
 * straight or reversed, and BookmarkList keeps only the newest three bookmarks by date.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.SeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageBarRulesTest {

  /**
   * Finds the inner SeekBar among the layout's children, or returns null when the inflated layout
   * holds none.
   */
  private static SeekBar barOf(SeekBarMeasuredLinearLayout layout) {
    for (int i = 0; i < layout.getChildCount(); i++) {
      if (layout.getChildAt(i) instanceof SeekBar) {
        return (SeekBar) layout.getChildAt(i);
      }
    }
    return null;
  }

  @Test
  public void pagesAndBarPositionsMapBothWays() {
    Context context = RuntimeEnvironment.getApplication();
    SeekBarMeasuredLinearLayout layout = new SeekBarMeasuredLinearLayout(context);
    layout.inflateSeekBar(LayoutIds.seekBar, context.getResources().getDrawable(DrawableIds.seekBarThumb));
    layout.setMax(10);
    SeekBar bar = barOf(layout);

    // The bar of a right-to-left book runs from the last page on the left.
    layout.setProgress(3);
    // With max 10 the default mapping is bar = 10 − page: page 3 sits at bar 7, bar 2 reads back
    // as page 8, and page 11 comes out at bar 0.
    assertEquals(7, bar.getProgress());
    bar.setProgress(2);
    assertEquals(8, layout.getProgress());
    layout.setProgress(11);
    assertEquals(0, bar.getProgress());

    // After setReversed the mapping is bar = page − 1: page 3 sits at bar 2, and bar 6 reads back
    // as page 7.
    layout.setReversed();
    layout.setProgress(3);
    assertEquals(2, bar.getProgress());
    bar.setProgress(6);
    assertEquals(7, layout.getProgress());
  }

  @Test
  public void newestThreeBookmarksAreKept() {
    ArrayList entries = new ArrayList();
    SimpleDateFormat format = new SimpleDateFormat();
    // Five entries for pages 1 to 5, dated an hour apart, are handed over oldest first, so
    // BookmarkList must order them by date itself and keep pages 5, 4 and 3.
    for (int page = 1; page <= 5; page++) {
      BookmarkEntry entry = new BookmarkEntry();
      entry.setPage(page);
      // Page n is saved n hours after page 1.
      entry.setDate(format.format(new Date(1700000000000L + page * 3600000L)));
      entries.add(entry);
    }
    BookmarkList bookmarks = new BookmarkList();
    bookmarks.setBookmarks(entries);

    assertEquals(3, bookmarks.count());
    int[] pages = new int[3];
    for (int i = 0; i < 3; i++) {
      pages[i] = ((BookmarkEntry) bookmarks.getBookmarks().get(i)).getPage();
    }
    assertEquals("[5, 4, 3]", java.util.Arrays.toString(pages));
  }
}
