package jp.elsadex.ebook.mangaviewer.engine.base;

import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.engine;
import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.idle;
import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.idleUntil;
import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.openViewer;
import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.pixel;
import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.screenView;
import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.startApp;
import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.tap;
import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.touch;
import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import dratania.geng_santri_kocak_preview.ShowHelpActivity;
import dratania.geng_santri_kocak_preview.ShowMangaActivity;
import jp.elsadex.ebook.mangaviewer.engine.core.MangaEngine;
import jp.elsadex.ebook.mangaviewer.engine.core.ViewMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs these on a 480x800 portrait screen at mdpi, so dp and pixels agree. Native
 * graphics mode draws real pixels, which the colour checks need.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

  /**
   * Two down/up pairs at the centre, 60 ms apart. The final 400 ms idle lets the switch finish
   * before the caller reads the view state.
   */
  private static void doubleTap(ShowMangaActivity activity) {
    View view = screenView(activity);
    float x = view.getWidth() / 2;
    float y = view.getHeight() / 2;
    long down = SystemClock.uptimeMillis();
    touch(view, MotionEvent.ACTION_DOWN, x, y, down);
    idle(30);
    touch(view, MotionEvent.ACTION_UP, x, y, down);
    idle(60);
    // The second tap takes a fresh down time, so it reads as a new gesture, not a move of the
    // first.
    down = SystemClock.uptimeMillis();
    touch(view, MotionEvent.ACTION_DOWN, x, y, down);
    idle(30);
    touch(view, MotionEvent.ACTION_UP, x, y, down);
    idle(400);
  }

  /** A horizontal move of dx pixels over the given steps; ends with a release when release is set. */
  private static void swipe(ShowMangaActivity activity, float dx, int steps, long stepMillis, boolean release) {
    View view = screenView(activity);
    // The move is centred on the screen: with a width of 480 and dx of -300 it runs from 390 to
    // 90.
    float x = view.getWidth() / 2 - dx / 2;
    float y = view.getHeight() / 2;
    long down = SystemClock.uptimeMillis();
    touch(view, MotionEvent.ACTION_DOWN, x, y, down);
    for (int i = 1; i <= steps; i++) {
      idle(stepMillis);
      // Every event shares one down time. The last step lands exactly on x + dx.
      touch(view, MotionEvent.ACTION_MOVE, x + dx * i / steps, y, down);
    }
    // Without the release the finger stays down, and the caller must send ACTION_UP itself.
    if (release) {
      touch(view, MotionEvent.ACTION_UP, x + dx, y, down);
    }
  }

  // The viewer, started from the title screen, draws the decrypted first page fitted.
  @Test
  public void viewerShowsTheFirstPageFitted() {
    ShowMangaActivity viewer = openViewer(startApp()).get();
    MangaEngine engine = engine(viewer);
    assertEquals(1, engine.getCurrentPageOrdinal());
    assertEquals(4, engine.getPageCount());
    // The 600x800 page fills the width of the 480-wide screen, with bands above and below.
    assertEquals(Reader.PAGE_COLOURS[0], pixel(viewer, 0.02f, 0.5f));
    assertNotEquals(Reader.PAGE_COLOURS[0], pixel(viewer, 0.5f, 0.99f));
  }

  // A viewer started before the book is in the database loads it, then shows it.
  @Test
  public void viewerLoadsABookTheDatabaseLacks() {
    // Without startApp() the book is not yet stored, so waitForPage covers the load.
    ShowMangaActivity viewer = Robolectric.buildActivity(ShowMangaActivity.class).setup().get();
    waitForPage(viewer, 1);
    assertEquals("urn:uuid:5f1c7a2e-placeholder-book-0001", ((GTMangaViewerBaseActivity) viewer).mangaId);
  }

  // A tap goes to the next page, a fling against the reading direction back.
  @Test
  public void tapTurnsToTheNextPageAndFlingBack() {
    ShowMangaActivity viewer = openViewer(startApp()).get();
    tap(viewer);
    waitForPage(viewer, 2);
    assertEquals(2, engine(viewer).getCurrentPageOrdinal());

    // A right-to-left book goes back with a fling to the left.
    swipe(viewer, -300, 3, 10, true);
    waitForPage(viewer, 1);
    assertEquals(1, engine(viewer).getCurrentPageOrdinal());
  }

  // A double tap switches to panel by panel, where taps walk the default cut set.
  @Test
  public void doubleTapWalksThePanels() {
    ShowMangaActivity viewer = openViewer(startApp()).get();
    tap(viewer);
    waitForPage(viewer, 2);

    doubleTap(viewer);
    assertEquals(ViewMode.EYE_TRACE, engine(viewer).copyViewState().getMode());
    // The double tap starts on cut 2, page 2's first cut in the default set.
    assertEquals(2, engine(viewer).copyViewState().getCutId());

    tap(viewer);
    idleUntil(() -> engine(viewer).copyViewState().getCutId() == 3);
    assertEquals(2, engine(viewer).getCurrentPageOrdinal());
    tap(viewer);
    // Cut 3 still lies on page 2, and cut 4 on page 3, so this tap also turns the page.
    idleUntil(() -> engine(viewer).copyViewState().getCutId() == 4);
    assertEquals(3, engine(viewer).getCurrentPageOrdinal());

    doubleTap(viewer);
    assertEquals(ViewMode.PAGE, engine(viewer).copyViewState().getMode());
  }

  // The page moves with the finger and settles back when released.
  @Test
  public void dragMovesThePageAndItSettlesBack() {
    ShowMangaActivity viewer = openViewer(startApp()).get();
    // Eight steps of 100 ms without a release: the page follows the finger and its right edge
    // uncovers.
    swipe(viewer, -160, 8, 100, false);
    assertNotEquals(Reader.PAGE_COLOURS[0], pixel(viewer, 0.95f, 0.5f));

    View view = screenView(viewer);
    // The release lands where the drag ended. Its down time is set 800 ms back, as long as the
    // drag, so the page settles back to page 1 instead of turning.
    touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2 - 80, view.getHeight() / 2, SystemClock.uptimeMillis() - 800);
    idleUntil(() -> pixel(viewer, 0.95f, 0.5f) == Reader.PAGE_COLOURS[0]);
    assertEquals(1, engine(viewer).getCurrentPageOrdinal());
  }

  // In landscape the page is read down, view by view, then the next page.
  @Test
  @Config(qualifiers = "w800dp-h480dp-land-mdpi")
  public void landscapeReadsDownThePage() {
    ShowMangaActivity viewer = openViewer(startApp()).get();
    MangaEngine engine = engine(viewer);
    // On an 800x480 screen the page fitted to the width is taller than the screen, so it is read
    // in cuts.
    assertEquals(ViewMode.VERTICAL, engine.copyViewState().getMode());
    // Fitted to the width, the page shows in full across the screen.
    assertEquals(Reader.PAGE_COLOURS[0], pixel(viewer, 0.5f, 0.9f));

    tap(viewer);
    idleUntil(() -> engine.copyViewState().getCutId() == 1);
    assertEquals(1, engine.getCurrentPageOrdinal());
    // Each tap steps one cut down, until the last cut gives way to page 2.
    while (engine.getCurrentPageOrdinal() == 1) {
      tap(viewer);
    }
    waitForPage(viewer, 2);
    // A new page starts again at cut 0.
    assertEquals(0, engine.copyViewState().getCutId());
  }

  // A long press shows the page bar with its labels; moving the bar opens that page.
  @Test
  public void longPressShowsThePageBar() {
    ShowMangaActivity viewer = openViewer(startApp()).get();
    SeekBarMeasuredLinearLayout bar = viewer.findViewById(ViewIds.seekBarLayout);
    View view = screenView(viewer);
    long down = SystemClock.uptimeMillis();
    touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, down);
    // Held 1000 ms, past the platform's long-press timeout.
    idle(1000);
    touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2, down);
    assertEquals(View.VISIBLE, bar.getVisibility());

    // Lets the bar lay out its children before their positions are read.
    idle(100);
    String labels = "";
    SeekBar seekBar = null;
    // Indexed by page type, which runs 1 to 3 here, so slot 0 stays unused.
    int[] lefts = new int[4];
    for (int i = 0; i < bar.getChildCount(); i++) {
      View child = bar.getChildAt(i);
      if (child instanceof PageTextView) {
        labels += ((PageTextView) child).getPageType() + ":" + ((TextView) child).getText() + " ";
        lefts[((PageTextView) child).getPageType()] = child.getLeft();
      } else if (child instanceof SeekBar) {
        seekBar = (SeekBar) child;
      }
    }
    assertEquals("2:1 3:4 1:1 ", labels);
    // Right to left: the first page's label stands at the right end, the last page's at the left.
    assertTrue(lefts[2] > bar.getWidth() / 2);
    assertTrue(lefts[3] < bar.getWidth() / 2);
    // While page 1 is open, the type-1 label, also reading 1, stands with the first page's label.
    assertEquals(lefts[2], lefts[1]);

    // The bar of a right-to-left book runs from the last page on the left.
    seekBar.setProgress(1);
    waitForPage(viewer, 3);
    assertEquals(3, engine(viewer).getCurrentPageOrdinal());

    // Just over 5 s without use hides the bar again.
    idle(5100);
    assertEquals(View.INVISIBLE, bar.getVisibility());
  }

  // A touch of the page while the bar shows hides the bar and turns no page.
  @Test
  public void touchOutsideThePageBarHidesIt() {
    ShowMangaActivity viewer = openViewer(startApp()).get();
    // Menu item 1 shows the bar, as a long press does, and adds a hint toast.
    shadowOf(viewer).clickMenuItem(1);
    SeekBarMeasuredLinearLayout bar = viewer.findViewById(ViewIds.seekBarLayout);
    assertEquals(View.VISIBLE, bar.getVisibility());
    assertEquals("Move the bar to open a page.", ShadowToast.getTextOfLatestToast());

    tap(viewer);
    assertEquals(View.INVISIBLE, bar.getVisibility());
    assertEquals(1, engine(viewer).getCurrentPageOrdinal());
  }

  // A bookmark saved from the menu is kept across starts and opens its page from its marker.
  @Test
  public void bookmarkIsSavedAndOpensItsPage() {
    Intent intent = startApp();
    ActivityController<ShowMangaActivity> first = openViewer(intent);
    tap(first.get());
    waitForPage(first.get(), 2);
    shadowOf(first.get()).clickMenuItem(0);
    // Menu item 0 opens a dialog whose item 0 saves a bookmark on the current page, 2.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertEquals("Bookmark saved.", ShadowToast.getTextOfLatestToast());
    // Full teardown, so pausing saves the reading point before the same intent starts the next
    // viewer.
    first.pause().stop().destroy();

    // The next viewer resumes at the reading point, page 2; page 3 is left for the marker.
    ShowMangaActivity viewer = Robolectric.buildActivity(ShowMangaActivity.class, intent).setup().get();
    waitForPage(viewer, 2);
    tap(viewer);
    waitForPage(viewer, 3);
    assertEquals(1, viewer.getBookmarkHolder().count());
    assertEquals(2, ((BookmarkEntry) viewer.getBookmarkHolder().getBookmarks().get(0)).getPage());

    shadowOf(viewer).clickMenuItem(1);
    SeekBarMeasuredLinearLayout bar = viewer.findViewById(ViewIds.seekBarLayout);
    BookmarkView marker = null;
    for (int i = 0; i < bar.getChildCount(); i++) {
      // Only views with isBookmark() set are markers; the last one found is kept.
      if (bar.getChildAt(i) instanceof BookmarkView && ((BookmarkView) bar.getChildAt(i)).isBookmark()) {
        marker = (BookmarkView) bar.getChildAt(i);
      }
    }
    assertEquals(2, marker.getPage());
    // A down event alone on the marker opens its page; no release is needed.
    touch(marker, MotionEvent.ACTION_DOWN, 1, 1, SystemClock.uptimeMillis());
    waitForPage(viewer, 2);
  }

  // The reading point is saved on pause and the next viewer resumes there.
  @Test
  public void readingPointIsKept() {
    Intent intent = startApp();
    ActivityController<ShowMangaActivity> first = openViewer(intent);
    tap(first.get());
    waitForPage(first.get(), 2);
    first.pause().stop().destroy();

    ActivityController<ShowMangaActivity> second =
        Robolectric.buildActivity(ShowMangaActivity.class, intent).setup();
    waitForPage(second.get(), 2);
    assertEquals(2, engine(second.get()).getCurrentPageOrdinal());
  }

  // The help item opens the help screen, which shows the help text.
  @Test
  public void helpShowsTheHelpText() {
    ShowMangaActivity viewer = openViewer(startApp()).get();
    // Menu item 2 starts the help screen but does not open it, so it is built by hand below.
    shadowOf(viewer).clickMenuItem(2);
    Intent help = shadowOf(viewer).getNextStartedActivity();
    assertEquals(ShowHelpActivity.class.getName(), help.getComponent().getClassName());

    ShowHelpActivity screen = Robolectric.buildActivity(ShowHelpActivity.class, help).setup().get();
    // The help layout is a container whose first child holds the text view.
    ViewGroup scroll = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(screen.getString(Strings.helpText), ((TextView) scroll.getChildAt(0)).getText().toString());
  }
}
