package jp.elsadex.ebook.mangaviewer.engine.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.elsadex.ebook.mangaviewer.engine.core.BookStore;
import jp.elsadex.ebook.mangaviewer.engine.core.GTMangaFrameLayout;
import jp.elsadex.ebook.mangaviewer.engine.core.ImageSource;
import jp.elsadex.ebook.mangaviewer.engine.core.MangaEngine;

/**
 * Viewer screen: lays out the page frame under the page bar, sets up the engine and opens the
 * book that the subclass names once its onCreate has run.
 */
public abstract class GTMangaViewerBaseActivity extends Activity
{
  /**
   * Set by loadPackage from getMangaId.
   */
  String mangaId;
  MangaEngine contentManager;
  /**
   * Null until the subclass calls setEngineHandler. loadPackage needs it when a loaded book fails
   * to open.
   */
  Handler viewerHandler;
  SeekBarOverlay seekBarOverlay;

  private ActivityMessageHandler messageHandler;
  private BookmarkList bookmarkHolder;

  protected abstract ImageSource createImageSource();

  protected abstract String getEngineDatabaseName();

  protected abstract String getMangaId();

  protected abstract void openContent();

  protected abstract Intent createHelpIntent();

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    FrameLayout root = new FrameLayout(this);
    // Children are drawn in the order they are added: the page frame at the bottom, the dismiss
    // area over it, and the bar on top.
    GTMangaFrameLayout frameLayout = new GTMangaFrameLayout(this, null);
    root.addView(frameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    // The dismiss area lies over the page and under the bar; it takes a touch only while the bar
    // shows.
    View dismissArea = new View(this);
    dismissArea.setId(ViewIds.dismissArea);
    root.addView(dismissArea, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    SeekBarMeasuredLinearLayout seekBarLayout = new SeekBarMeasuredLinearLayout(this);
    seekBarLayout.setId(ViewIds.seekBarLayout);
    root.addView(seekBarLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    setContentView(root);

    // One source serves both the engine and the book session, so pages and package files come from
    // the same place.
    ImageSource source = createImageSource();
    contentManager = new MangaEngine(getApplicationContext(), source);
    // The storage name is set here, before onPostCreate opens the book.
    contentManager.getBookSession().setStorageName(getEngineDatabaseName());
    contentManager.getBookSession().setResourceLoader(source);
    contentManager.setFrameLayout(frameLayout);
    contentManager.setLoadingViewLayout(LayoutIds.OVERLAY_LAYOUT_ID);
    contentManager.setFrameListener(new ReaderGestureHandler(this));
    messageHandler = new ActivityMessageHandler(this);
    contentManager.setEventHandler(messageHandler);

    bookmarkHolder = new BookmarkList();
    seekBarOverlay = new SeekBarOverlay(new SoftReference(this), contentManager, bookmarkHolder);
    // Moves on the page bar and taps on bookmarks both go to the engine.
    PageSeekHandler pageSeekHandler = new PageSeekHandler();
    pageSeekHandler.setController(contentManager);
    seekBarOverlay.setPageListener(pageSeekHandler);
    BookmarkClickHandler bookmarkClickHandler = new BookmarkClickHandler();
    bookmarkClickHandler.setController(contentManager);
    seekBarOverlay.setBookmarkListener(bookmarkClickHandler);
  }

  /**
   * Runs after the subclass's onCreate, which sets up what getMangaId reads.
   */
  @Override
  protected void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
    openContent();
  }

  /**
   * A book the database already holds is opened; any other is parsed from the package document,
   * and ActivityMessageHandler starts the engine once it is saved.
   */
  protected final void loadPackage(InputStream stream)
  {
    BookStore book = contentManager.getBookSession();
    // Read here and not in onCreate, because the subclass's onCreate must have set up what
    // getMangaId reads.
    mangaId = getMangaId();

    if (book.isLoaded(mangaId))
    {
      if (!book.open(mangaId))
      {
        // The sample app's ShowMangaHandler shows message 1301 as error 401.
        viewerHandler.sendEmptyMessage(1301);
      }
    }
    else
    {
      // The stream is read only on this path. For a book that is already loaded, it goes unused.
      book.startLoading(stream, messageHandler);
    }
  }

  protected final void setEngineHandler(Handler handler)
  {
    viewerHandler = handler;
    // The overlay gets the same handler, so this must be called after onCreate has built
    // seekBarOverlay.
    seekBarOverlay.setHandler(handler);
  }

  protected final BookmarkList getBookmarkHolder()
  {
    return bookmarkHolder;
  }

  /**
   * Saves the current page as the newest bookmark.
   */
  final void runSelectedAction()
  {
    BookmarkEntry entry = new BookmarkEntry();
    entry.setPage(contentManager.getCurrentPageOrdinal());
    // The default-locale SimpleDateFormat pattern, the same one the bookmark test formats with.
    entry.setDate(new SimpleDateFormat().format(new Date()));

    ArrayList list = bookmarkHolder.getBookmarks();
    // Index 0 is the newest. BookmarkList keeps only three entries; of five saved an hour apart,
    // the test shows the newest three kept.
    list.add(0, entry);
    bookmarkHolder.setBookmarks(list);
  }

  final Toast buildMessage(String message)
  {
    return Toast.makeText(this, message, Toast.LENGTH_SHORT);
  }

  /**
   * The engine resumes once the frame is laid out, since the cuts are fitted to its size.
   */
  @Override
  protected void onResume()
  {
    super.onResume();
    getWindow().getDecorView().post(new Runnable()
    {
      @Override
      public void run()
      {
        // Orientation 1 (portrait) reads by page, 2 (landscape) scrolls down the page.
        contentManager.setReadingDirection(getResources().getConfiguration().orientation);

        // The same check as in onPause: the engine is resumed, and later reset, only when
        // checkSetup returns 0.
        if (contentManager.checkSetup() == 0)
        {
          contentManager.resumeView();
        }
      }
    });
  }

  /**
   * Saves the reading point of an opened book.
   */
  @Override
  protected void onPause()
  {
    super.onPause();

    if (contentManager.checkSetup() == 0)
    {
      contentManager.reset();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Item ids 0 to 2 are the cases that onOptionsItemSelected handles.
    menu.add(Menu.NONE, 0, 0, Strings.menuBookmark).setIcon(DrawableIds.ICON_BOOKMARK);
    menu.add(Menu.NONE, 1, 1, Strings.menuPageBar).setIcon(DrawableIds.ICON_PAGE_BAR);
    menu.add(Menu.NONE, 2, 2, Strings.menuHelp).setIcon(DrawableIds.ICON_HELP);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case 0:
      {
        // Item 0 saves the current page as a bookmark, item 1 cancels.
        CharSequence[] items = { getString(Strings.bookmarkSave), getString(android.R.string.cancel) };
        new AlertDialog.Builder(this).setTitle(Strings.menuBookmark)
            .setItems(items, new DialogClickListener(this)).show();
        return true;
      }

      case 1:
        // Item 1 shows the page bar overlay.
        seekBarOverlay.show(false);
        return true;

      case 2:
        startActivity(createHelpIntent());
        return true;
    }

    // Any other id goes to the platform's default handling.
    return super.onOptionsItemSelected(item);
  }
}
