/*
 * Shows and hides a page seek bar over the reader, with page labels and a marker for each entry in
 * the BookmarkList. The constructor finds the layout and adds the bar and the fixed labels once;
 * show and refresh rebuild the page range and bookmark markers from the MangaEngine. A Handler
 * hides the overlay five seconds after the last interaction. The listener classes in this package
 * read and write the package-visible fields visible, animating, lastPage and toast. Slide
 * animations run only when autoHide is set.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import jp.elsadex.ebook.mangaviewer.engine.core.MangaEngine;

public final class SeekBarOverlay
{
  /**
   * The notice shown by show(false); it is cancelled when a drag starts or the dismiss area is
   * touched.
   */
  Toast toast;
  /**
   * The last page reported or set, so SeekBarChangeListener can skip repeats.
   */
  int lastPage;
  PageListener pageListener;
  boolean visible;
  /**
   * True while a show or hide slide runs; show() and the hide handler do nothing then.
   */
  boolean animating;
  BookmarkListener bookmarkListener;
  
  private SoftReference activityRef;
  private MangaEngine controller;
  /**
   * Selects slide animations; setAutoHide keeps it false when there is no layout.
   */
  private boolean autoHide;
  /**
   * Receives error codes; setHandler also passes it to the layout.
   */
  private Handler handler;
  private BookmarkList bookmarks;
  SeekBarMeasuredLinearLayout seekBarLayout;
  private View overlayView;
  
  /**
   * Created together with the object, so it is bound to the looper of the thread that builds the
   * overlay; it only carries message 0.
   */
  private Handler hideHandler = new ControlsHideHandler(this);
 
  protected SeekBarOverlay(SoftReference a, 
    MangaEngine c, BookmarkList b)
  {
    activityRef = a;
    controller = c;
    bookmarks = b;
    
    visible = false;
    animating = false;
    autoHide = false;
    lastPage = 1;

    // Without this layout in the activity, none of the setup below runs, and show, hide and
    // refresh return early.
    seekBarLayout = (SeekBarMeasuredLinearLayout) 
      ((Activity) activityRef.get()).findViewById(ViewIds.seekBarLayout);
  
    if (seekBarLayout != null)
    {
      seekBarLayout.setOnTouchListener(new OverlayTouchListener(this));
      overlayView = ((Activity) activityRef.get()).findViewById(ViewIds.dismissArea);
      
      if (overlayView != null)
      {
        overlayView.setOnTouchListener(new OverlayDismissTouchListener(this));
      }
      
      // Runs before the bar exists, so it only stores maxPage 100; rebuildViews sets the real
      // range.
      seekBarLayout.setMax(100);
      seekBarLayout.inflateSeekBar(LayoutIds.seekBar, ((Activity) activityRef.get()).getResources()
          .getDrawable(DrawableIds.seekBarThumb));
      seekBarLayout.setVisibility(View.VISIBLE);
      seekBarLayout.setProgress(1);
      
      try
      {
        if (seekBarLayout != null)
        {
          // Existing page labels are cleared first, so each of types 1 to 3 exists once.
          seekBarLayout.removePageTextViews();
          
          LayoutInflater inflater = (LayoutInflater) ((Activity) activityRef.get()).
            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          
          int txtLayout = LayoutIds.pageText;
          int curTxtLayout = LayoutIds.currentPageText;
          
          // Page types: 2 initial, 3 final, 1 current.
          PageTextView v = (PageTextView) inflater.inflate(txtLayout, null);
          v.setPageType(2);
          v.setBookmark(false);
          seekBarLayout.addView(v);
          
          v = (PageTextView) inflater.inflate(txtLayout, null);
          v.setPageType(3);
          v.setBookmark(false);
          seekBarLayout.addView(v);
          
          v = (PageTextView) inflater.inflate(curTxtLayout, null);
          v.setPageType(1);
          v.setBookmark(false);
          seekBarLayout.addView(v);
        }
      }
      catch (InflateException ex)
      {
        this.reportError(ex, 1201);
      }
      catch (NullPointerException ex)
      {
        this.reportError(ex, 1202);
      }
      
      try
      {
        if (seekBarLayout != null)
        {
          // A hidden marker at page 1 with its bookmark flag false, so removeBookmarkViews never
          // removes it.
          BookmarkView v = new BookmarkView((Context) activityRef.get());
          v.setImageResource(DrawableIds.bookmark);
          v.setPage(1);
          v.setVisibility(View.INVISIBLE);
          v.setBookmark(false);
          seekBarLayout.addView(v);
        }
      }
      catch (NullPointerException ex)
      {
        this.reportError(ex, 1202);
      }
  
      // The change listener is installed last, after the bar, labels and marker exist.
      seekBarLayout.setSeekBarListener(new SeekBarChangeListener(this));
      // The overlay starts hidden, matching visible = false.
      seekBarLayout.setVisibility(View.INVISIBLE);
    }
  }
  
  /**
   * Reports the same way as the layout: it prints the exception, then sends the code if a handler
   * is set.
   */
  private void reportError(Exception e, int msg)
  {
    if (e != null) 
    {
      e.printStackTrace();
    }
    
    if (handler != null)
    {
      Message m = Message.obtain();
      m.what = msg;
      handler.sendMessage(m);
    }
  }
  
  private void rebuildViews()
  {
    // A left-to-right book switches the bar to the reversed axis once and re-inflates it from the
    // reversed layout; a later right-to-left book does not switch it back.
    if (this.controller.getBookSession().isLeftToRight() && 
        !seekBarLayout.isReversed())
    {
      seekBarLayout.setReversed();
      seekBarLayout.inflateSeekBar(LayoutIds.reversedSeekBar,
          ((Activity) activityRef.get()).getResources().getDrawable(
              DrawableIds.seekBarThumb));
    }
    
    // setMax must follow any re-inflation so the new bar receives the page range.
    seekBarLayout.setMax(this.controller.getPageCount());
    // lastPage is set before setProgress, so any page-change callback caused by this move sees an
    // unchanged page and reports nothing.
    lastPage = this.controller.getCurrentPageOrdinal();
    seekBarLayout.setProgress(lastPage);
      
    try
    {
      if (seekBarLayout != null)
      {
        // Old markers are dropped first, so repeated shows do not stack them.
        seekBarLayout.removeBookmarkViews();
        
        LayoutInflater inflater = (LayoutInflater) ((Activity) activityRef.get()).getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        
        for (int i = 0; i < bookmarks.count(); i++)
        {
          // The marker is placed at the bookmarked page.
          int page = ((BookmarkEntry) bookmarks.getBookmarks().get(
              i)).getPage();
  
          PageTextView v = (PageTextView) inflater.inflate(LayoutIds.pageText, null);
          v.setPage(page);
          v.setBookmark(true);
          // Inserted at index 0, ahead of the bar and the fixed labels in child order.
          seekBarLayout.addView(v, 0);
          
          BookmarkView b = new BookmarkView((Context) activityRef.get());
          b.setImageResource(DrawableIds.bookmark);
          b.setBookmark(true);
          b.setPage(page);
          // Touching the marker jumps to its page through BookmarkViewClickListener.
          b.setOnTouchListener(
            new BookmarkViewClickListener(this));
          seekBarLayout.addView(b, 0);
        }
      }
    }
    catch (InflateException ex)
    {
      this.reportError(ex, 1201);
    }
    catch (NullPointerException ex)
    {
      this.reportError(ex, 1202);
    }
    
    // On a first show this only cancels, since visible is still false; show schedules the hide
    // itself.
    this.restartHideTimer();
  }

  /**
   * Cancels the pending hide and, only while visible, posts a new one 5000 ms later; the
   * interaction listeners call this to keep the overlay open.
   */
  final void restartHideTimer()
  {
    this.hideHandler.removeMessages(0);

    if (this.visible)
    {
      this.hideHandler.sendEmptyMessageDelayed(0, 5000);
    }
  }
  
  /**
   * Posts the hide regardless of visible; show needs this because it runs before visible is set to
   * true.
   */
  final void scheduleHide()
  {
    this.hideHandler.removeMessages(0);
    this.hideHandler.sendEmptyMessageDelayed(0, 5000);
  }
  
  public final void hide()
  {
    if (seekBarLayout != null)
    {
      // A running slide is cut off so the hide slide replaces it.
      if (animating)
      {
        seekBarLayout.clearAnimation();
        animating = false;
      }
      
      if (autoHide)
      {
        // Slides the layout down by its own height over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 
          0, seekBarLayout.getHeight());

        animation.setDuration(300);
        animation.setAnimationListener(new HideAnimationListener(this));
        
        seekBarLayout.startAnimation(animation);
      }
      
      seekBarLayout.setVisibility(View.INVISIBLE);
      visible = false;
      // visible is false now, so this only cancels the pending hide.
      this.restartHideTimer();
    }
  }
  
  /**
   * Needs the layout, which receives the same handler, so both classes report errors to it.
   */
  protected final void setHandler(Handler h)
  {
    handler = h;
    seekBarLayout.setMessageHandler(handler);
  }

  public final void setBookmarkListener(BookmarkListener l)
  {
    bookmarkListener = l;
  }
  
  public final void setPageListener(PageListener l)
  {
    pageListener = l;
  }
  
  /**
   * s false adds a centred notice toast; s true shows the bar silently, as ReaderGestureHandler
   * does.
   */
  protected final void show(boolean s)
  {
    // Ignored during a slide, so repeated touches do not restart it.
    if (seekBarLayout != null && !animating)
    {
      this.rebuildViews();
 
      if (autoHide)
      {
        // Slides up from one layout height below; ShowAnimationListener schedules the hide when
        // the slide ends.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 
          seekBarLayout.getHeight(), 0);
        
        animation.setDuration(300);
        animation.setAnimationListener(new ShowAnimationListener(this));
        
        seekBarLayout.startAnimation(animation);
      }
      else
      {
        // Without a slide, the hide countdown starts now.
        this.scheduleHide();
      }
      
      if (!s)
      {
        toast = Toast.makeText(((Activity) activityRef.get()).getApplicationContext(), 
          ((Activity) activityRef.get()).getResources().getString(Strings.seekBarNotice), 
          Toast.LENGTH_SHORT);
        
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      }

      seekBarLayout.setVisibility(View.VISIBLE);
      visible = true;
    }
  }
  
  /**
   * Rebuilds only while shown; a hidden overlay is rebuilt on its next show.
   */
  public final void refresh()
  {
    if (seekBarLayout != null && visible)
    {
      this.rebuildViews();
    }
  }
  
  public final void setAutoHide(boolean v)
  {
    if (seekBarLayout != null)
    {
      autoHide = v;
    }
    else
    {
      autoHide = false;
    }
  }
  
  protected final boolean isVisible()
  {
    return visible;
  }
}
