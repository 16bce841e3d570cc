/*
 * Tests the engine's rules without a running viewer: parser result codes, page naming, cut-set
 * checks, cut geometry, transitions, follower placeholders and swipe direction. Small helpers
 * build layout and package markup as strings and feed them to the parsers as streams. Layout tests
 * parse with PageXmlParser, and validate copies its results into a BookStore so that store's check
 * runs on exactly the parsed pages and cut sets.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import jp.elsadex.ebook.mangaviewer.engine.core.animation.EffectType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

  private static InputStream xml(String text) {
    // The markup is plain ASCII, so the platform default charset used by getBytes gives the same
    // bytes everywhere.
    return new ByteArrayInputStream(text.getBytes());
  }

  private static String page(int id) {
    return "<Page PageID='" + id + "' Width='600' Height='800'/>";
  }

  private static String cut(int id, int pageId) {
    return "<Cut CutID='" + id + "' PageID='" + pageId + "' Left='0' Top='0'/>";
  }

  private static String cutSet(String cuts) {
    return "<CutSet CutSetID='0' Targets='default' Width='600' Height='800'>" + cuts + "</CutSet>";
  }

  /**
   * Parsing must return 0 here, so any non-zero code returned comes from validateCutSets alone.
   */
  private static int validate(String layout) {
    PageXmlParser parser = new PageXmlParser();
    assertEquals(0, parser.parse(xml("<Comic>" + layout + "</Comic>")));
    BookStore store = new BookStore(RuntimeEnvironment.getApplication());
    store.pages = parser.getPageSet();
    store.cutSets = parser.getCutSets();
    return store.validateCutSets();
  }

  private static PageList twoPages() {
    PageXmlParser parser = new PageXmlParser();
    // The parse code is not checked; callers only use the two 600x800 pages.
    parser.parse(xml("<Comic>" + page(1) + page(2) + "</Comic>"));
    return parser.getPageSet();
  }

  private static String opf(String spine) {
    // The package carries identifier b1 and two manifest items, a layout and a page image; the
    // spine text is inserted as given, so "" leaves no spine at all.
    return "<package xmlns:dc='http://purl.org/dc/elements/1.1/'><metadata><dc:identifier id='BookId'>b1"
        + "</dc:identifier></metadata><manifest><item id='l' href='l.xml' media-type='application/x-ffcomic+xml'/>"
        + "<item id='p' href='img/p00002.png' media-type='image/png'/></manifest>" + spine + "</package>";
  }

  @Test
  public void manifestParserCodesAndDirection() {
    ManifestParser parser = new ManifestParser();
    // 101 is returned for a null stream, 102 for markup that does not parse.
    assertEquals(101, parser.parse(null));
    assertEquals(102, parser.parse(xml("<package></manifest>")));

    assertEquals(0, parser.parse(xml(opf("<spine page-progression-direction='rtl'/>"))));
    assertEquals("b1", parser.getBookId());
    assertEquals(2, parser.getItems().size());
    assertFalse(parser.isLeftToRight());
    // One parser is reused: an rtl spine, then a bare spine, then no spine give false, true,
    // false, so each parse sets the direction afresh.
    assertEquals(0, parser.parse(xml(opf("<spine/>"))));
    assertTrue(parser.isLeftToRight());
    assertEquals(0, parser.parse(xml(opf(""))));
    assertFalse(parser.isLeftToRight());
  }

  @Test
  public void pageNameMatcherClassifiesItems() {
    PageNameMatcher matcher = new PageNameMatcher();
    ManifestItem item = new ManifestItem();
    item.setMediaType("image/png");
    item.setHref("img/p00012.png");
    // A page image href like p00012 gives kind 2 and page number 12; an image outside that pattern
    // gives kind 0 and resets the number to -1; the layout media type gives kind 1.
    assertEquals(2, matcher.matchEntry(item));
    assertEquals(12, matcher.getPageNumber());
    item.setHref("img/cover.png");
    assertEquals(0, matcher.matchEntry(item));
    assertEquals(-1, matcher.getPageNumber());
    item.setMediaType("application/x-ffcomic+xml");
    assertEquals(1, matcher.matchEntry(item));
  }

  @Test
  public void pageXmlParserCodes() {
    PageXmlParser parser = new PageXmlParser();
    assertEquals(101, parser.parse(null));
    assertEquals(102, parser.parse(xml("<Comic></Page>")));
    // 104 covers a zero page width, a repeated PageID and, below, a repeated CutID.
    assertEquals(104, parser.parse(xml("<Comic><Page PageID='1' Width='0' Height='800'/></Comic>")));
    assertEquals(104, parser.parse(xml("<Comic>" + page(1) + page(1) + "</Comic>")));
    // Two cuts with one CutID.
    assertEquals(104, parser.parse(xml("<Comic>" + page(1) + cutSet(cut(1, 1) + cut(1, 1)) + "</Comic>")));
  }

  @Test
  public void pagesBeforeTheCoverAndAfterTheColophonAreDropped() {
    PageXmlParser parser = new PageXmlParser();
    // Page 2 is the cover and page 4 the colophon, the latter among other attributes; pages 1 and
    // 5 lie outside them.
    String pages = page(1) + "<Page PageID='2' Width='600' Height='800' Attributes='cover'/>" + page(3)
        + "<Page PageID='4' Width='600' Height='800' Attributes='spread colophon'/>" + page(5);
    String cuts = cutSet(cut(1, 1) + cut(2, 2) + cut(3, 3) + cut(4, 4) + cut(5, 5));
    assertEquals(0, parser.parse(xml("<Comic>" + pages + cuts + "</Comic>")));

    PageList list = parser.getPageSet();
    // Three pages remain, so ordinal 1 is page 2 and ordinal 3 is page 4.
    assertEquals(3, list.getPageCount());
    assertEquals(2, list.getPageIdAt(1));
    assertEquals(4, list.getPageIdAt(3));
    assertTrue(list.getPageById(2).isCover());
    assertTrue(list.getPageById(4).isColophon());
    CutList cutList = (CutList) parser.getCutSets().get(0);
    // Cuts of the dropped pages go too: five become three, and neither cut 1 nor a cut for page 1
    // can be found.
    assertEquals(3, cutList.getCuts().size());
    assertNull(cutList.getCutById(1));
    assertEquals(2, cutList.getCutByPageId(2).getCutIndex());
    assertNull(cutList.getCutByPageId(1));
    // The test expects the stored cut's left to stay 0 after this call.
    cutList.getCutByPageId(2).setLeft(50);
    assertEquals(0, cutList.getCutByPageId(2).getLeft());
  }

  @Test
  public void everyPageNeedsItsCutsInPageOrder() {
    // The order of codes: 0 when cuts follow page order, 103 with no pages, 107 when a cut goes
    // back to an earlier page, 105 for a cut on an absent page, 106 when a page has no cut, also
    // with an empty set.
    assertEquals(0, validate(page(1) + page(2) + cutSet(cut(1, 1) + cut(2, 1) + cut(3, 2))));
    assertEquals(103, validate(cutSet(cut(1, 1))));
    assertEquals(107, validate(page(1) + page(2) + cutSet(cut(1, 1) + cut(2, 2) + cut(3, 1))));
    assertEquals(105, validate(page(1) + page(2) + cutSet(cut(1, 0) + cut(2, 1) + cut(3, 2))));
    assertEquals(106, validate(page(1) + page(2) + cutSet(cut(1, 1))));
    assertEquals(106, validate(page(1) + cutSet("")));
  }

  @Test
  public void pageModeShowsTheWholePage() {
    PageList list = twoPages();
    // The requested index 3 is not kept: page mode gives index 0 covering the full 600x800 page.
    CutFrame cut = list.buildCut(1, 3, ViewMode.PAGE, 480, 800);
    assertEquals(0, cut.getCutIndex());
    assertEquals(600, cut.getWidth());
    assertEquals(800, cut.getHeight());
    assertEquals(2, list.buildNextCut(cut, ViewMode.PAGE).getPageId());
    // The first page has no previous cut.
    assertNull(list.buildPrevCut(cut, ViewMode.PAGE));
  }

  @Test
  public void verticalModeStepsDownThePageAndPinsTheLastCut() {
    PageList list = twoPages();
    // A view half as high as wide gives 300-high cuts of the 600-wide page, 260 apart.
    CutFrame first = list.buildCut(1, 0, ViewMode.VERTICAL, 800, 400);
    assertEquals(300, first.getHeight());
    CutFrame second = list.buildNextCut(first, ViewMode.VERTICAL);
    assertEquals(1, second.getPageId());
    assertEquals(260, second.getTop());
    // Cut tops go 0, 260, then 520 would run past the 800-high page, so the third cut is pinned at
    // 800 - 300 = 500, index 2.
    assertEquals(2, list.lastCutIndex(300, 800));
    CutFrame last = list.buildNextCut(second, ViewMode.VERTICAL);
    assertEquals(500, last.getTop());
    // Past the last cut the next cut is the top of page 2.
    CutFrame next = list.buildNextCut(last, ViewMode.VERTICAL);
    assertEquals(2, next.getPageId());
    assertEquals(0, next.getTop());

    // Going back from page 2 lands on page 1's pinned last cut, not its first.
    CutFrame back = list.buildPrevCut(next, ViewMode.VERTICAL);
    assertEquals(1, back.getPageId());
    assertEquals(2, back.getCutIndex());
    assertEquals(500, back.getTop());
  }

  // A move with no vertical speed, run to its end or skipped, leaves the cut on its target.
  @Test
  public void bounceScrollEndsOnTheTarget() {
    // from and to differ only in top, 0 against 400; the transition moves ran, a separate copy.
    CutFrame from = new CutFrame(1, 600, 800, EffectType.DEC_VERT_ACC_HORIZ_SCROLL);
    CutFrame to = new CutFrame(from);
    to.setTop(400);
    CutFrame ran = new CutFrame(from);
    PageTransition bounce = CutList.createTransition(EffectType.DEC_VERT_ACC_HORIZ_SCROLL);
    bounce.setCurrentCut(ran);
    bounce.startTransition(from, to);
    // Each call advances one frame; it returns false once the move has ended.
    while (bounce.nextFrame()) {
    }
    assertEquals(400, ran.getTop());

    CutFrame skipped = new CutFrame(from);
    // A fresh cut and transition, so this run starts from top 0 again.
    bounce = CutList.createTransition(EffectType.DEC_VERT_ACC_HORIZ_SCROLL);
    bounce.setCurrentCut(skipped);
    bounce.startTransition(from, to);
    // Drawing before any frame is advanced is expected to put the cut straight on the target.
    bounce.draw();
    assertEquals(400, skipped.getTop());
  }

  // A queued follower page shows its placeholder only while the view reaches it, on either side.
  @Test
  public void followerPlaceholdersHideWhenTheViewMovesBack() {
    Context context = RuntimeEnvironment.getApplication();
    MangaImageView view = new MangaImageView(context);
    // Five overlay views; the test reads slots 3 and 4.
    View[] overlays = new View[5];
    for (int i = 0; i < 5; i++) {
      overlays[i] = new View(context);
    }
    view.setOverlayViews(overlays);
    view.setMessageHandler(new Handler(Looper.getMainLooper()));
    view.layout(0, 0, 600, 800);
    PageCache cache = new PageCache(null);
    // Page 3 sits in the loader's queue, so the follower pages count as still loading.
    cache.queue.add(3);
    view.setBitmapLoader(cache);
    PageXmlParser parser = new PageXmlParser();
    parser.parse(xml("<Comic>" + page(1) + page(2) + page(3) + "</Comic>"));
    PageList pages = parser.getPageSet();
    view.currentPage = pages.getPageById(1);
    // Both neighbours are page 2 and both followers page 3, so one follower serves either
    // direction.
    view.rightPage = view.leftPage = pages.getPageById(2);
    view.rightPageFollow = view.leftPageFollow = pages.getPageById(3);
    view.attach();
    view.startEffect(null, null);
    CutFrame cut = view.getCut();
    cut.setWidth(600);
    // The cut is sized to the whole 600x800 view so only its left offset changes between draws.
    cut.setHeight(800);
    Canvas canvas = new Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888));

    // Not reversed: the next pages lie to the left (slot 3 their follower), the previous ones to
    // the right (slot 4).
    int[][] moves = { { -700, 3, View.VISIBLE }, { -100, 3, View.GONE }, { 700, 4, View.VISIBLE },
        { 100, 4, View.GONE } };
    // An offset of 700 takes the view past the 600-wide neighbour onto the follower, 100 does not;
    // the pairs run in order, so each hide is checked right after a show.
    for (int[] move : moves) {
      cut.setLeft(move[0]);
      view.onDraw(canvas);
      assertEquals(move[2], overlays[move[1]].getVisibility());
    }
  }

  @Test
  public void swipeDirectionFollowsTheBook() {
    SwipeDetector detector = new SwipeDetector();
    // A wide horizontal move with little vertical travel turns the page; a true third argument
    // swaps next and previous, while a short move of 30 or a mostly vertical one gives PROP.
    assertEquals(PageAction.NEXT, detector.classifySwipe(300, 20, false));
    assertEquals(PageAction.PREV, detector.classifySwipe(-300, 20, false));
    assertEquals(PageAction.PREV, detector.classifySwipe(300, 20, true));
    assertEquals(PageAction.PROP, detector.classifySwipe(30, 0, false));
    assertEquals(PageAction.PROP, detector.classifySwipe(100, 300, false));
  }
}
