/*
 * Checks that EncryptedPageLoader decodes a page only after loadKey, and only by its manifest
 * entry name. The sample page p00003 comes out 600 px wide, with the third page colour at (300,
 * 400). An unknown entry, a file path and a loader without a context all give null or false.
 */
package jp.elsadex.ebook.mangaviewer.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EncryptedPageLoaderTest {

  @Test
  public void pagesDecodeOnlyByTheirEntryWithTheKeyLoaded() {
    Context context = RuntimeEnvironment.getApplication();
    EncryptedPageLoader loader = new EncryptedPageLoader(context);
    // Without the key no entry is found.
    assertNull(loader.decodeBitmap("p00003"));

    assertTrue(loader.loadKey(KeySource.RESOURCE));
    Bitmap page = loader.decodeBitmap("p00003");
    assertEquals(600, page.getWidth());
    assertEquals(0xFF1E88E5, page.getPixel(300, 400));
    // An entry the table does not hold, and a file name in place of the entry name.
    assertNull(loader.decodeBitmap("p00009"));
    assertNull(loader.decodeBitmap("img/p00003.png"));

    // With a null context, loadKey returns false instead of throwing.
    assertFalse(new EncryptedPageLoader(null).loadKey(KeySource.RESOURCE));
  }
}
