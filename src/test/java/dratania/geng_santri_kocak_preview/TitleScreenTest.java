/*
 * Robolectric tests of the title screen and of the error codes it shares with the viewer. The
 * title screen loads the sample book and then starts ShowMangaActivity. The tests drive the main
 * looper through Reader.idle and idleUntil, and read errors back from the newest dialog. Broken
 * package documents are fed through BookStore.startLoading, and engine messages are sent straight
 * to both screens' handlers to check the code each one maps to.
 */
package dratania.geng_santri_kocak_preview;

import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.idle;
import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;

import java.io.ByteArrayInputStream;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.ServerManagedPolicy;

import jp.elsadex.ebook.mangaviewer.engine.core.BookStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class TitleScreenTest {

  private static MangaViewerTopActivity titleScreen() {
    return Robolectric.buildActivity(MangaViewerTopActivity.class).setup().get();
  }

  /**
   * Gives the message of the newest dialog only while it is showing, so a closed or absent dialog
   * reads as null; the dialog is assumed to be an AlertDialog.
   */
  private static String shownError() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog != null && dialog.isShowing() ? shadowOf((AlertDialog) dialog).getMessage().toString() : null;
  }

  /**
   * Builds a minimal package document with the id "broken" and one image item; layoutItem goes
   * into the manifest before the image, so a caller can add a layout item or leave it out.
   */
  private static String opf(String layoutItem) {
    return "<package><metadata><identifier id=\"BookId\">broken</identifier></metadata><manifest>" + layoutItem
        + "<item id=\"p00001\" href=\"img/p00001.png\" media-type=\"image/png\"/></manifest></package>";
  }

  // Jobs 1 and 3: with no licence check, the book loads 2 s after the start and the viewer opens;
  // a later start finds the book loaded and opens the viewer at once.
  @Test
  public void titleScreenLoadsTheBookAndOpensTheViewer() {
    MangaViewerTopActivity top = titleScreen();
    // At 1900 ms no activity has started yet, which checks that the viewer waits for the 2 s
    // delay.
    idle(1900);
    assertNull(shadowOf(top).peekNextStartedActivity());
    idleUntil(() -> shadowOf(top).peekNextStartedActivity() != null);
    Intent viewer = shadowOf(top).getNextStartedActivity();
    assertEquals(ShowMangaActivity.class.getName(), viewer.getComponent().getClassName());
    idle(100);
    // The check runs 100 ms after the viewer's intent appears, when the fade has begun.
    assertEquals(0, top.vw.getImageAlpha()); // the fade's start hides the title image

    String id = top.prefs.getString("mangaID", "");
    assertEquals("urn:uuid:5f1c7a2e-placeholder-book-0001", id);
    assertTrue(top.engine.isLoaded(id));

    // This start uses a fixed 2000 ms wait instead of idleUntil, because a book that is already
    // loaded needs no second load.
    MangaViewerTopActivity later = titleScreen();
    idle(2000);
    assertEquals(ShowMangaActivity.class.getName(),
        shadowOf(later).getNextStartedActivity().getComponent().getClassName());
  }

  // A refused licence shows error 301 and opens nothing.
  @Test
  public void refusedLicenceShowsError301() {
    MangaViewerTopActivity top = titleScreen();
    // The policy reports to the title screen's handler, and the result reaches LicenseCallback;
    // after 10 ms the title screen must show error 301.
    ServerManagedPolicy policy = new ServerManagedPolicy(top, new AESObfuscator(new byte[20], "p", "d"));
    policy.a(top.hnd);
    new LicenseChecker(top, policy, "key").checkAccess(new LicenseCallback(top, (byte) 0));
    idle(10);
    assertEquals("Error 301", shownError());
  }

  // A broken book shows the error of what is wrong with it.
  @Test
  public void brokenBooksShowTheirErrors() {
    MangaViewerTopActivity top = titleScreen();
    // Waits for the sample book's normal start to finish first, so the broken loads below do not
    // overlap it.
    idleUntil(() -> shadowOf(top).peekNextStartedActivity() != null);
    BookStore books = top.engine;

    // Malformed XML must give error 102.
    books.startLoading(new ByteArrayInputStream("<package></manifest>".getBytes()), top.hnd);
    idleUntil(() -> "Error 102".equals(shownError()));

    // A well-formed document with no layout item must give error 103.
    books.startLoading(new ByteArrayInputStream(opf("").getBytes()), top.hnd);
    idleUntil(() -> "Error 103".equals(shownError()));

    String missingLayout = "<item id=\"l\" href=\"none.xml\" media-type=\"application/x-ffcomic+xml\"/>";
    // A layout item that names a file the book does not hold must give error 104.
    books.startLoading(new ByteArrayInputStream(opf(missingLayout).getBytes()), top.hnd);
    idleUntil(() -> "Error 104".equals(shownError()));
    // After these failures the id "broken" must not count as loaded, so a failed load stores
    // nothing.
    assertTrue(!books.isLoaded("broken"));
  }

  // The codes both screens map engine messages to.
  @Test
  public void engineMessagesMapToErrorCodes() {
    MangaViewerTopActivity top = titleScreen();
    // Each case is {what, arg1, arg2, expected code}. Message 301 with arg1 1 maps 101 to 101, 102
    // to 102 and 301 to 103. With arg1 2 it maps 101 to 107 onto 104 to 110, so the code is arg2 +
    // 3. Messages 302 and 303 with 201 give 204 and 203.
    int[][] cases = { { 301, 1, 101, 101 }, { 301, 1, 102, 102 }, { 301, 1, 301, 103 },
        { 301, 2, 101, 104 }, { 301, 2, 102, 105 }, { 301, 2, 103, 106 }, { 301, 2, 104, 107 },
        { 301, 2, 105, 108 }, { 301, 2, 106, 109 }, { 301, 2, 107, 110 }, { 302, 1, 201, 204 },
        { 303, 1, 201, 203 } };
    ShowMangaActivity viewer = Robolectric.buildActivity(ShowMangaActivity.class).setup().get();
    ShowMangaHandler viewerHandler = new ShowMangaHandler(viewer);
    // Each message goes to both handlers in turn, and after each one the newest dialog must show
    // the same code.
    for (int[] c : cases) {
      top.hnd.handleMessage(Message.obtain(null, c[0], c[1], c[2]));
      assertEquals("Error " + c[3], shownError());
      viewerHandler.handleMessage(Message.obtain(null, c[0], c[1], c[2]));
      assertEquals("Error " + c[3], shownError());
    }
    // Codes that only one screen gives: message 2 maps to 302 on the title screen. In the viewer,
    // 1301 (sent by loadPackage when a loaded book fails to open) maps to 401, and 1202 maps to
    // 403.
    top.hnd.handleMessage(Message.obtain(null, 2));
    assertEquals("Error 302", shownError());
    viewerHandler.handleMessage(Message.obtain(null, 1301));
    assertEquals("Error 401", shownError());
    viewerHandler.handleMessage(Message.obtain(null, 1202));
    assertEquals("Error 403", shownError());
  }
}
