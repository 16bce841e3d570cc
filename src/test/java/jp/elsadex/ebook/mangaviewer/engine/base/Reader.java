package jp.elsadex.ebook.mangaviewer.engine.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import dratania.geng_santri_kocak_preview.MangaViewerTopActivity;
import dratania.geng_santri_kocak_preview.ShowMangaActivity;
import jp.elsadex.ebook.mangaviewer.engine.core.MangaEngine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as a person would under Robolectric: the title screen, then the viewer on the
 * sample book, and reads what the screen shows.
 */
public final class Reader {
  /** The sample book's page colours, pages 1 to 4. */
  public static final int[] PAGE_COLOURS = { 0xFFE53935, 0xFF43A047, 0xFF1E88E5, 0xFFFDD835 };

  /** Runs the main looper, with the clock, until the condition holds. */
  public static void idleUntil(BooleanSupplier condition) {
    // A 20 s bound on the wall clock, because idleFor moves only the looper's clock.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      // Each turn moves the looper's clock 20 ms, so delayed messages such as the title screen's 2
      // s start come due.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      try {
        // The short real sleep lets work on other threads run between turns.
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Starts the title screen and returns the intent that it starts the viewer with. */
  public static Intent startApp() {
    MangaViewerTopActivity top = Robolectric.buildActivity(MangaViewerTopActivity.class).setup().get();
    // The title screen starts the viewer once the book is loaded.
    idleUntil(() -> shadowOf(top).peekNextStartedActivity() != null);
    // The intent is taken, not peeked, so later checks do not see it again.
    return shadowOf(top).getNextStartedActivity();
  }

  /** Opens the viewer from the title screen's intent and waits until the first page shows. */
  public static ActivityController<ShowMangaActivity> openViewer(Intent intent) {
    ActivityController<ShowMangaActivity> viewer =
        Robolectric.buildActivity(ShowMangaActivity.class, intent).setup();
    // Pages show only after the looper has run, so this waits on the screen's colour.
    waitForPage(viewer.get(), 1);
    return viewer;
  }

  public static MangaEngine engine(GTMangaViewerBaseActivity activity) {
    return activity.contentManager;
  }

  /** What the screen shows. */
  public static Bitmap screen(GTMangaViewerBaseActivity activity) {
    View decor = activity.getWindow().getDecorView();
    // The decor must be laid out first: a zero width or height makes createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    return bitmap;
  }

  /** The colour the screen shows at the given fractions of its width and height. */
  public static int pixel(GTMangaViewerBaseActivity activity, float fx, float fy) {
    Bitmap screen = screen(activity);
    // For example, 0.5 and 0.5 on a 480x800 screen read the pixel at (240, 400).
    return screen.getPixel((int) (screen.getWidth() * fx), (int) (screen.getHeight() * fy));
  }

  /** Waits until the middle of the screen shows the page's colour. */
  public static void waitForPage(GTMangaViewerBaseActivity activity, int page) {
    // The page number is 1-based. Anything outside 1 to 4 throws ArrayIndexOutOfBoundsException.
    idleUntil(() -> pixel(activity, 0.5f, 0.5f) == PAGE_COLOURS[page - 1]);
  }

  public static void touch(View view, int action, float x, float y, long downTime) {
    // The shared downTime ties a down and its up into one gesture. Metastate is 0.
    MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  public static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  public static View screenView(GTMangaViewerBaseActivity activity) {
    return activity.getWindow().getDecorView();
  }

  public static void tap(GTMangaViewerBaseActivity activity) {
    View view = screenView(activity);
    long down = SystemClock.uptimeMillis();
    touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, down);
    // 50 ms between down and up, then 400 ms so the tap's effect has run before the caller looks.
    idle(50);
    touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2, down);
    idle(400);
  }
}
