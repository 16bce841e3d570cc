/*
 * Robolectric tests of what happens past the sample book's last page. A dialog offers the next
 * title, and its first item either starts a store search for that title's package or, once the
 * package is installed, opens that title's top activity. The window is 480x800 portrait with
 * native graphics, so the page checks read real screen pixels.
 */
package dratania.geng_santri_kocak_preview;

import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.engine;
import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.openViewer;
import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.startApp;
import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.tap;
import static jp.elsadex.ebook.mangaviewer.engine.base.Reader.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import jp.elsadex.ebook.mangaviewer.engine.core.ViewMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentEndTest {

  /** Opens the last page and goes on past it; returns the content-end dialog. */
  private static AlertDialog nextOnTheLastPage(ShowMangaActivity viewer) {
    // Page 4 is the last page, since Reader.PAGE_COLOURS holds four colours. waitForPage waits
    // until the screen centre shows that page's colour, so the tap below comes only after the page
    // is drawn.
    engine(viewer).openPage(4, ViewMode.PAGE);
    waitForPage(viewer, 4);
    // A tap at the screen centre goes on past the last page; the newest alert dialog is then the
    // content-end dialog.
    tap(viewer);
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  // Past the last page the next title is offered for purchase when it is not installed;
  // Return closes the dialog, and it shows again at the next try.
  @Test
  public void endOfTheBookOffersTheNextTitle() {
    ShowMangaActivity viewer = openViewer(startApp()).get();
    AlertDialog dialog = nextOnTheLastPage(viewer);
    assertEquals("End of the book", shadowOf(dialog).getTitle().toString());
    assertEquals("Get the next title", shadowOf(dialog).getItems()[0].toString());

    shadowOf(dialog).clickOnItem(0);
    Intent market = shadowOf(viewer).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, market.getAction());
    assertEquals("market://search?q=pname:dratania.next_title", market.getDataString());

    // The neutral button closes the dialog. A second tap must show a dialog again, so closing the
    // dialog does not turn the offer off.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    assertFalse(dialog.isShowing());
    tap(viewer);
    assertEquals(true, ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }

  // An installed next title is opened at its title screen.
  @Test
  public void installedNextTitleIsOpened() {
    PackageInfo next = new PackageInfo();
    next.packageName = "dratania.next_title";
    ShowMangaActivity viewer = openViewer(startApp()).get();
    // The package is installed only after the viewer has opened, so the test expects installation
    // to be checked when the end is reached.
    shadowOf(viewer.getPackageManager()).installPackage(next);
    AlertDialog dialog = nextOnTheLastPage(viewer);
    assertEquals("Read the next title", shadowOf(dialog).getItems()[0].toString());

    shadowOf(dialog).clickOnItem(0);
    assertEquals("dratania.next_title.MangaViewerTopActivity",
        shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
  }
}
