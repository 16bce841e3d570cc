/*
 * Lays out a seek bar together with page-label and bookmark children placed along its track.
 * onMeasure reserves a band for labels above the bar (placement 1) and one below it (placement
 * -1). onLayout centres each PageView at the x position of its page between minPage and maxPage,
 * mirrored unless reversed. setMax and setProgress keep the bar and the label pages in step
 * through pageToProgress and updateChildPages. inflateSeekBar must run before the layout becomes
 * visible, because onLayout uses the bar and its thumb without a null check.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class SeekBarMeasuredLinearLayout extends LinearLayout
{
  /**
   * Height of the tallest above-bar label, margins included. onMeasure sets it, and onLayout uses
   * it as the bar's top.
   */
  private int topSpace;
  /**
   * Height of the tallest below-bar label; only the measured height uses it.
   */
  private int bottomSpace; 
  private int seekBarHeight;
  private Drawable thumb;
  /**
   * The inflated bar; it stays null until inflateSeekBar runs.
   */
  private SeekBar seekBar;
  /**
   * Attached to every inflated bar; setSeekBarListener changes only the listener it holds.
   */
  private SeekBarListenerHolder seekBarListener;
  /**
   * Usable track width in pixels from the last onLayout.
   */
  private int trackLength;
  private int maxPage;
  /**
   * Always 1, since it is private and only initDefaults assigns it.
   */
  private int minPage;
  /**
   * False places higher pages toward the left of the track; true places minPage at the left.
   */
  private boolean reversed;
  private int measuredWidth;
  private int measuredHeight;
  /**
   * Holds the current page number, not the bar's position.
   */
  int progress;
  private Handler messageHandler;

  public SeekBarMeasuredLinearLayout(Context context)
  {
    super(context);
    this.initDefaults();
  }

  public SeekBarMeasuredLinearLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.initDefaults();
  }
  
  /**
   * Prints the exception and, when a handler is set, sends a message whose what field is the code.
   * Each catch picks its code: 1201 for inflation, 1202 for null pointers and 1203 for arithmetic
   * errors.
   */
  private void reportError(Exception e, int msg)
  {
    if (e != null) 
    {
      e.printStackTrace();
    }
    
    if (messageHandler != null)
    {
      Message m = Message.obtain();
      m.what = msg;
      messageHandler.sendMessage(m);
    }
  }
  
  /**
   * Converts a page to a bar position. Reversed gives p - minPage; otherwise it is maxPage - p.
   * With pages 1..10, page 3 gives 2 reversed and 7 otherwise. A page outside the range, or a
   * range where maxPage is not above minPage, gives 0.
   */
  private int pageToProgress(int p)
  {
    int s = 0;
    
    try
    {
      if (p >= minPage && p <= maxPage && maxPage > minPage)
      {
        if (reversed)
        {
          s = p - minPage;
        }
        else
        {
          s = maxPage - p;  
        }
      }
    }
    catch (ArithmeticException ex)
    {
      this.reportError(ex, 1203);
    }
    
    return s;
  }
  
  /**
   * Inverse of pageToProgress, taken from maxPage rather than the bar's max, which setMax clamps
   * to at least 1.
   */
  final int progressToPage(int p)
  {
    int s = 1;
    
    try
    {
      if (reversed)
      {
        s = minPage + p;
      }
      else
      {
        // With pages 1..10, position 7 gives page 3, matching pageToProgress. Positions are not
        // clamped, so the result can fall outside the range.
        s = maxPage - p;
      }
    }
    catch (ArithmeticException ex)
    {
      this.reportError(ex, 1203);
    }
    
    return s;
  }
  
  /**
   * Both constructors run this before any setter can be called.
   */
  private void initDefaults()
  {
    this.reversed = false;
    this.minPage = 1;
    this.seekBarListener = new SeekBarListenerHolder(this);
  }
  
  /**
   * Pushes the current, first and last page numbers into the page-label children.
   */
  final void updateChildPages()
  {
    try
    {
      int count = this.getChildCount();
      
      for (int i = 0; i < count; i++)
      {
        View child = this.getChildAt(i);
        
        // PageView children of any other type keep their own page.
        if (child instanceof PageView)
        {
          // Page types: 1 current, 3 final, 2 initial.
          int type = ((PageView) child).getPageType();

          if (type == 1)
          {
            ((PageView) child).setPage(progress);
          }
          else
          {
            if (type == 3)
            {
              ((PageView) child).setPage(maxPage);
            }
            else
            {
              if (type == 2)
              {
                ((PageView) child).setPage(minPage);
              }
            }
          }
        }
      }
    }
    catch (NullPointerException ex)
    {
      this.reportError(ex, 1202);
    }
  }
  
  protected final void setReversed()
  {
    // Nothing in this class sets it back to false, so a reversed bar stays reversed.
    reversed = true;
  }
  
  protected final void setMax(int p)
  {
    maxPage = p;
    // The bar's max is the span maxPage - minPage, at least 1. With 20 pages the bar runs 0..19;
    // with one page it runs 0..1 instead of 0..0.
    int r = maxPage - minPage;
    if (r <= 0) r = 1;

    // Without a bar only maxPage is stored; the bar's max is set by the next setMax after
    // inflateSeekBar.
    if (seekBar != null)
    {
      seekBar.setMax(r);
    }
    
    this.updateChildPages();
  }
  
  protected final void inflateSeekBar(int layout, Drawable d)
  {
    try
    {
      // Any previous bar is removed first, so re-inflating replaces it instead of adding a second
      // one.
      if (seekBar != null)
      {
        this.removeView(seekBar);
        seekBar = null;
      }
      
      LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
      
      seekBar = (SeekBar) inflater.inflate(layout, null);
      thumb = d;
      seekBar.setThumb(thumb);
      // The thumb offset of 12 also enters the track arithmetic in onLayout.
      seekBar.setThumbOffset(12);
      
      // The same holder goes onto each new bar, so a listener set earlier through
      // setSeekBarListener stays in the holder.
      seekBar.setOnSeekBarChangeListener(seekBarListener);
      
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
               ViewGroup.LayoutParams.FILL_PARENT,
               ViewGroup.LayoutParams.WRAP_CONTENT);
      
      // The bar is appended after the existing children, so it comes last in child order.
      this.addView(seekBar, layoutParams);
    }
    catch (InflateException ex)
    {
      this.reportError(ex, 1201);
    }
    catch (NullPointerException ex)
    {
      this.reportError(ex, 1202);
    }
  }

  protected final void setMessageHandler(Handler h)
  {
    messageHandler = h;
  }

  protected final void setSeekBarListener(SeekBar.OnSeekBarChangeListener l)
  {
    this.seekBarListener.listener = l;
  }
  
  /**
   * Stores the page, moves the bar to its converted position and refreshes the page labels.
   */
  protected final void setProgress(int p)
  {
    progress = p;
    
    if (seekBar != null)
    {
      seekBar.setProgress(this.pageToProgress(p));
    }
    
    this.updateChildPages();
  }
  
  protected final boolean isReversed()
  {
    return reversed;
  }
  
  protected final void removeBookmarkViews()
  {
    try
    {
      int count = this.getChildCount();
      
      // Walks from the last index down, so removing a child does not shift the children still to
      // be visited.
      for (int i = count - 1; i >= 0; i--)
      {
        View child = this.getChildAt(i);
        
        if (child instanceof PageView)
        {
          // Only PageViews flagged as bookmarks are removed; the page labels stay.
          if (((PageView) child).isBookmark())
          {
            this.removeViewAt(i);
          }
        }
      }
    }
    catch (NullPointerException ex)
    {
      this.reportError(ex, 1202);
    }
  }
  
  /**
   * Removes the current, final and initial page labels (types 1, 3 and 2), scanning backwards for
   * the same reason as removeBookmarkViews.
   */
  protected final void removePageTextViews()
  {
    try
    {
      int count = this.getChildCount();
      
      for (int i = count - 1; i >= 0; i--)
      {
        View child = this.getChildAt(i);
  
        if (child instanceof PageView)
        {
          int type = ((PageView) child).getPageType();
  
          if (type == 1)
          {
            this.removeViewAt(i);
          }
          else
          {
            if (type == 3)
            {
              this.removeViewAt(i);
            }
            else
            {
              if (type == 2)
              {
                this.removeViewAt(i);
              }
            }
          }
        }
      }
    }
    catch (NullPointerException ex)
    {
      this.reportError(ex, 1202);
    }
  }
  
  /**
   * Returns the stored page number, which is what SeekBarChangeListener reports.
   */
  protected final int getProgress()
  {
    return progress;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    // Nothing is placed while the layout is not visible.
    if (this.getVisibility() == VISIBLE)
    {
      // The bar spans the full width, directly under the above-bar band reserved by onMeasure.
      seekBar.layout(0, topSpace, r - l, topSpace + seekBarHeight);
      
      int left = 0;
      int top = 0;
      int right = 0;
      int bottom = 0;
  
      int thumbWidth = thumb.getIntrinsicWidth();
      // Track length is the width minus horizontal padding and thumb width, plus twice the thumb
      // offset. With width 480, no padding, a 24-pixel thumb and offset 12, it is 480, and
      // trackStartX below is 0.
      trackLength = r - l - (seekBar.getPaddingLeft() + seekBar.getPaddingRight()) - thumbWidth
          + seekBar.getThumbOffset() * 2;
      int trackStartX = seekBar.getPaddingLeft() + thumbWidth / 2
          - seekBar.getThumbOffset();
      
      // A zero or negative track places no labels.
      if (trackLength > 0)
      {
        int count = this.getChildCount();
        
        for (int i = 0; i < count; i++)
        {
          View child = this.getChildAt(i);
          
          try
          {
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            
            if (child instanceof PageView)
            {
              int page = ((PageView) child).getPage();

              // Pages outside minPage..maxPage are not placed. When maxPage equals minPage, the
              // division below throws ArithmeticException, which is caught and reported as 1203.
              if (page >= minPage && page <= maxPage)
              {
                int centerX = 0;
      
                if (reversed)
                {
                  // Reversed puts minPage at the track start. With pages 1..11, a 480-pixel track
                  // and start 0, page 6 centres at 480*5/10 = 240.
                  centerX = trackStartX + (trackLength * (page - minPage) / (maxPage - minPage));
                }
                else
                {
                  // Otherwise the axis is mirrored, so maxPage sits at the track start and minPage
                  // at its end.
                  centerX = trackStartX + (trackLength * (maxPage - page) / (maxPage - minPage));
                }
      
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) child.getLayoutParams();
                
                // Placement 1 puts the view above the bar.
                if (((PageView) child).getPlacement() == 1)
                {
                  // Above-bar views start at their top margin, inside the band reserved by
                  // onMeasure.
                  top = p.topMargin;
                }
                else
                {
                  // Every other placement starts below the bar.
                  top = topSpace + seekBarHeight + p.topMargin;
                }
                
                // Centres the child on centerX; with an odd width, integer division loses one
                // pixel, so an 11-pixel view gets 10.
                left = centerX - (childWidth / 2);
                right = centerX + (childWidth / 2);
                bottom = top + childHeight;
      
                // Position the view along the track.
                child.layout(left, top, right, bottom);
              }
            }
          }
          catch (NullPointerException ex)
          {
            this.reportError(ex, 1202);
          }
          catch (ArithmeticException ex)
          {
            this.reportError(ex, 1203);
          }
        }
      }
    }
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int count = this.getChildCount();
    int maxWidth = 0;
    
    // Without a bar the layout measures 0 by 0, and its labels are not measured.
    if (seekBar != null)
    {
      int w = 0;
      int h = 0;
      
      int ab = 0;
      int bb = 0;
  
      // The bar is measured against its layout params (fill the width, wrap the height).
      measureChild(seekBar, widthMeasureSpec, heightMeasureSpec);
      seekBarHeight = seekBar.getMeasuredHeight();
      w = seekBar.getMeasuredWidth();
      
      for (int i = 0; i < count; i++)
      {
        View child = this.getChildAt(i);
        
        // Only PageViews that are not GONE are counted; GONE ones reserve no space.
        if (child != null &&
            child instanceof PageView && 
            child.getVisibility() != GONE)
        {
          LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) child.getLayoutParams();
          int t = ((PageView) child).getPlacement();
          
          measureChild(child, widthMeasureSpec, heightMeasureSpec);
          h = child.getMeasuredHeight();
          // Vertical margins count toward the band height.
          h = h + p.topMargin + p.bottomMargin;
          
          // Placement 1 is above the bar, -1 below it.
          if (t == 1)
          {
            ab = Math.max(ab, h);
          }
          else
          {
            if (t == -1)
            {
              // Placement values other than 1 and -1 add no height.
              bb = Math.max(bb, h);
            }
          }
        }
      }
  
      topSpace = ab;
      bottomSpace = bb;
      
      // Width comes from the bar alone, never from the labels, resolved against the parent's spec.
      maxWidth = Math.max(w, getSuggestedMinimumWidth());
      measuredWidth = resolveSize(maxWidth, widthMeasureSpec);
      // Height stacks the two bands and the bar: 24 above, a 30-pixel bar and 18 below give 72.
      measuredHeight = topSpace + seekBarHeight + bottomSpace;
      
      setMeasuredDimension(measuredWidth, measuredHeight);
    }
    else
    {
      setMeasuredDimension(0, 0);
    }
  }
}
