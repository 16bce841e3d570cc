package jp.elsadex.ebook.mangaviewer.engine.base;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import dratania.geng_santri_kocak_preview.ShowMangaActivity;
import jp.elsadex.ebook.mangaviewer.engine.core.MangaEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric: title screen, then the viewer in a 480x800 portrait window.
 * Writes what the screen shows to target/screen.png. Not part of the test run (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
  @Test
  public void start() throws Exception {
    // openViewer returns once page 1 shows, so the capture is of the first page.
    ShowMangaActivity viewer = Reader.openViewer(Reader.startApp()).get();
    Bitmap screen = Reader.screen(viewer);
    // The target folder must exist, because FileOutputStream does not create folders.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    MangaEngine engine = Reader.engine(viewer);
    // The printed ordinal is the engine's current page; the PNG shows what is drawn on screen.
    System.out.println("Showing page " + engine.getCurrentPageOrdinal() + " of " + engine.getPageCount()
        + "; screen written to target/screen.png");
  }
}
