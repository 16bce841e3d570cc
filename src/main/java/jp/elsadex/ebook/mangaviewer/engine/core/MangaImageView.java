/*
 * Draws the current cut of a manga page, scaled to fit and centered, with up to two neighbour
 * pages on each side when the cut reaches past a page edge. Page data comes from PageList and
 * bitmaps from PageCache. A page whose bitmap is still queued shows its overlay view instead,
 * scrolled to where the page would be. startEffect moves to a new cut through a PageTransition and
 * reloads the neighbours when the page changes. The scale computed in onDraw is reused by scrollBy
 * to turn drag pixels into page units. Nothing is drawn until attach and startEffect have run.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class MangaImageView
    extends View
{
    private boolean reversed;
    PageInfo leftPageFollow;
    PageInfo rightPageFollow;
    /**
     * Starts as HALT; startEffect sets it to MOVE_TO_DIFF_P or MOVE_IN_SAME_P.
     */
    ScrollState state;
    private boolean verticalScroll;
    PageInfo leftPage;
    PageInfo rightPage;
    PageInfo currentPage;
    PageTransition effect;
    Paint paint;
    /**
     * Set by startEffect and cleared by finishEffect; onDraw draws pages only while this is set.
     */
    private boolean drawing;
    private boolean attached;
    private PageList pageProvider;
    PageCache bitmapLoader;
    private Handler messageHandler;
    private int viewWidth;
    private int viewHeight;
    private Matrix primaryMatrix;
    private RectF visibleRect;
    private RectF canvasRect;
    private Matrix leftMatrix;
    private Matrix rightMatrix;
    /**
     * Screen pixels per page unit, recomputed on each drawn frame; it stays 1 until the first
     * frame.
     */
    private float scale;
    /**
     * The visible region in page coordinates, along with its page id and cut index; the page id is
     * -1 until a cut is set.
     */
    private CutFrame currentCut;
    /**
     * Shown in place of a page whose bitmap is queued but not yet available.
     */
    private View overlayViews[];
    RedrawHandler redrawHandler;
    private FilterToggleHandler filterToggleHandler;

    // Collects the ids of the current page and its neighbours and hands them to the cache for loading.
    static void requestPageBitmaps(MangaImageView view, Handler handler)
    {
        // The order is the current page, then right, left and their followers. Missing neighbours
        // are skipped, but currentPage must already be set.
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(Integer.valueOf(view.currentPage.getPageId()));
        if(view.rightPage != null)
            list.add(Integer.valueOf(view.rightPage.getPageId()));
        if(view.leftPage != null)
            list.add(Integer.valueOf(view.leftPage.getPageId()));
        if(view.rightPageFollow != null)
            list.add(Integer.valueOf(view.rightPageFollow.getPageId()));
        if(view.leftPageFollow != null)
            list.add(Integer.valueOf(view.leftPageFollow.getPageId()));
        view.bitmapLoader.startLoading(list, handler);
    }

    private void initialize()
    {
        state = ScrollState.HALT;
        bitmapLoader = null;
        effect = null;
        currentPage = null;
        rightPage = null;
        leftPage = null;
        rightPageFollow = null;
        leftPageFollow = null;
        viewWidth = 0;
        viewHeight = 0;
        currentCut = new CutFrame();
        currentCut.setPageId(-1);
        primaryMatrix = new Matrix();
        leftMatrix = new Matrix();
        rightMatrix = new Matrix();
        paint = new Paint();
        visibleRect = new RectF();
        canvasRect = new RectF();
        filterToggleHandler = new FilterToggleHandler(this);
        redrawHandler = new RedrawHandler(this);
        scale = 1.0F;
        drawing = false;
        attached = false;
        reversed = false;
    }

    protected final void attach()
    {
        attached = true;
    }

    protected final void detach()
    {
        attached = false;
    }

    protected final boolean isAttached()
    {
        return attached;
    }

    protected final void setMessageHandler(Handler handler)
    {
        messageHandler = handler;
    }

    protected final void setPageProvider(PageList pageList)
    {
        pageProvider = pageList;
    }

    protected final void startEffect(CutFrame cut, PageTransition transition)
    {
        // Ignored until attach. drawing is set even when the transition is null, and in that case
        // page, cut and state stay unchanged.
        if(!attached)
            return;
        drawing = true;
        effect = transition;
        if(effect == null)
            return;
        // The effect shares this view's paint and receives the old cut before the transition
        // starts.
        effect.paint = paint;
        effect.setCurrentCut(currentCut);
        // A true result reloads the current page and both neighbour pairs from the provider by the
        // new cut's page id; a false result keeps them as they were.
        if(effect.startTransition(currentCut, cut))
        {
            currentPage = pageProvider.getPageById(cut.getPageId());
            rightPage = pageProvider.getNextPage(cut.getPageId());
            leftPage = pageProvider.getPrevPage(cut.getPageId());
            if(rightPage != null)
                rightPageFollow = pageProvider.getNextPage(rightPage.getPageId());
            else
                rightPageFollow = null;
            if(leftPage != null)
                leftPageFollow = pageProvider.getPrevPage(leftPage.getPageId());
            else
                leftPageFollow = null;
            state = ScrollState.MOVE_TO_DIFF_P;
        } else {
            state = ScrollState.MOVE_IN_SAME_P;
        }
        // Only the index and page id are copied, and only after startTransition, so the effect
        // started from the previous cut.
        currentCut.setCutIndex(cut.getCutIndex());
        currentCut.setPageId(cut.getPageId());
        filterToggleHandler.sendEmptyMessage(0);
    }

    protected final void finishEffect()
    {
        // With drawing cleared, the next onDraw hides every overlay and draws no page; the effect
        // then draws.
        drawing = false;
        invalidate();
        if(effect != null)
            effect.draw();
    }

    protected final boolean isDrawing()
    {
        return drawing;
    }

    protected final ScrollState getState()
    {
        return state;
    }

    protected final CutFrame getCut()
    {
        return currentCut;
    }

    protected final float getScale()
    {
        return scale;
    }

    protected final boolean isEffectReady()
    {
        // Having no effect counts as ready; otherwise the effect's running flag decides.
        if(effect != null)
            return effect.running;
        else
            return true;
    }

    public void scrollBy(int x, int y)
    {
        // Drag pixels become page units by dividing by scale: 10 px at scale 2 moves the cut by 5.
        // The int cast drops remainders, so 1 px at scale 2 moves nothing.
        currentCut.setLeft(currentCut.getLeft() + (int)((float)x / scale));
        if(verticalScroll)
            currentCut.setTop(currentCut.getTop() + (int)((float)y / scale));
        invalidate();
    }

    private void drawLeftPages(PageInfo leftPage, PageInfo leftPageFollow, Canvas canvas, float xOffset, float yOffset)
    {
        // A page to the left is needed only when the cut starts left of the current page's origin
        // at x 0.
        if(visibleRect.left < 0.0F && leftPage != null)
        {
            Bitmap bitmap = bitmapLoader.getBitmap(leftPage.getPageId());
            if(bitmap != null)
            {
                leftMatrix.reset();
                // Puts the page's right edge at x 0 in page units, then scales. With width 800,
                // cut left -100 and xOffset 0, the page starts at -700, so its last 100 units
                // show.
                leftMatrix.postTranslate((int)((0.0F + xOffset) - visibleRect.left - (float)(leftPage.getWidth())), (int)(0.0F + yOffset - visibleRect.top));
                leftMatrix.postScale(scale, scale);
                canvas.drawBitmap(bitmap, leftMatrix, paint);
                overlayViews[1].setVisibility(View.GONE);
            } else
            if(bitmapLoader.isQueued(leftPage.getPageId()))
            {
                // While the bitmap is loading, the overlay is scrolled to follow the page's
                // on-screen position.
                overlayViews[1].scrollTo((int)((visibleRect.left + (float)(leftPage.getWidth())) * scale), 0);
                overlayViews[1].setVisibility(View.VISIBLE);
            } else
            {
                overlayViews[1].setVisibility(View.GONE);
            }
            // The follower is needed only once the cut reaches past the whole left page, as with a
            // cut left of -900 for a page 800 wide.
            if(visibleRect.left < (float)(-leftPage.getWidth()) && leftPageFollow != null)
            {
                Bitmap followBitmap = bitmapLoader.getBitmap(leftPageFollow.getPageId());
                if(followBitmap != null)
                {
                    // preTranslate shifts the follower one more page width to the left in page
                    // units, before the existing translation and scale apply.
                    leftMatrix.preTranslate(-leftPageFollow.getWidth(), 0.0F);
                    canvas.drawBitmap(followBitmap, leftMatrix, paint);
                    overlayViews[3].setVisibility(View.GONE);
                } else
                if(bitmapLoader.isQueued(leftPageFollow.getPageId()))
                {
                    overlayViews[3].scrollTo((int)((visibleRect.left + (float)(leftPage.getWidth()) + (float)(leftPageFollow.getWidth())) * scale), 0);
                    overlayViews[3].setVisibility(View.VISIBLE);
                } else
                {
                    overlayViews[3].setVisibility(View.GONE);
                }
            } else
            {
                overlayViews[3].setVisibility(View.GONE);
            }
        } else
        {
            overlayViews[1].setVisibility(View.GONE);
            overlayViews[3].setVisibility(View.GONE);
        }
    }

    private void drawRightPages(PageInfo rightPage, PageInfo rightPageFollow, Canvas canvas, float xOffset, float yOffset)
    {
        // Mirrors drawLeftPages: a right neighbour is drawn once the cut's right edge reaches the
        // current page's width.
        if(visibleRect.right >= (float)(currentPage.getWidth()) && rightPage != null)
        {
            Bitmap bitmap = bitmapLoader.getBitmap(rightPage.getPageId());
            if(bitmap != null)
            {
                rightMatrix.reset();
                // The neighbour starts where the current page ends, at the current page's width in
                // page units.
                rightMatrix.postTranslate((int)((0.0F + xOffset) - visibleRect.left + (float)(currentPage.getWidth())), (int)(0.0F + yOffset - visibleRect.top));
                rightMatrix.postScale(scale, scale);
                canvas.drawBitmap(bitmap, rightMatrix, paint);
                overlayViews[2].setVisibility(View.GONE);
            } else
            if(bitmapLoader.isQueued(rightPage.getPageId()))
            {
                overlayViews[2].scrollTo((int)((visibleRect.left - (float)(currentPage.getWidth())) * scale), 0);
                overlayViews[2].setVisibility(View.VISIBLE);
            } else
            {
                overlayViews[2].setVisibility(View.GONE);
            }
            // The follower is drawn only when the cut passes both the current page's width and the
            // right page's width.
            if(visibleRect.right >= (float)(currentPage.getWidth() + rightPage.getWidth()) && rightPageFollow != null)
            {
                Bitmap followBitmap = bitmapLoader.getBitmap(rightPageFollow.getPageId());
                if(followBitmap != null)
                {
                    rightMatrix.preTranslate(rightPage.getWidth(), 0.0F);
                    canvas.drawBitmap(followBitmap, rightMatrix, paint);
                    overlayViews[4].setVisibility(View.GONE);
                } else
                if(bitmapLoader.isQueued(rightPageFollow.getPageId()))
                {
                    overlayViews[4].scrollTo((int)((visibleRect.left - (float)(currentPage.getWidth()) - (float)(rightPage.getWidth())) * scale), 0);
                    overlayViews[4].setVisibility(View.VISIBLE);
                } else
                {
                    overlayViews[4].setVisibility(View.GONE);
                }
            } else
            {
                overlayViews[4].setVisibility(View.GONE);
            }
        } else
        {
            overlayViews[2].setVisibility(View.GONE);
            overlayViews[4].setVisibility(View.GONE);
        }
    }

    public void onDraw(Canvas canvas)
    {
        // Without attach, an active draw or a current page, no page is drawn and all five overlays
        // are hidden.
        if(!attached || !drawing || currentPage == null)
        {
            overlayViews[0].setVisibility(View.GONE);
            overlayViews[1].setVisibility(View.GONE);
            overlayViews[2].setVisibility(View.GONE);
            overlayViews[3].setVisibility(View.GONE);
            overlayViews[4].setVisibility(View.GONE);
            return;
        }
        visibleRect.set(currentCut.getLeft(), currentCut.getTop(), currentCut.getRight(), currentCut.getBottom());
        canvasRect.set(0.0F, 0.0F, viewWidth, viewHeight);
        float xOffset;
        float yOffset;
        // The smaller ratio is used so the whole cut fits. A 1080x1920 view and an 800x1000 cut
        // give ratios of 1.35 and 1.92, so scale is 1.35.
        float wScale = (float)viewWidth / (float)(currentCut.getWidth());
        float hScale = (float)viewHeight / (float)(currentCut.getHeight());
        // Fit the cut into the view and center it along the axis that has room left over
        if(wScale < hScale)
        {
            scale = wScale;
            // This is the spare height in page units, halved: (1920/1.35 - 1000)/2 is about 211,
            // so the canvas rect loses about 285 px at both top and bottom.
            yOffset = (((float)viewHeight / wScale) - (float)(currentCut.getHeight())) / 2.0F;
            canvasRect.top += yOffset * wScale;
            canvasRect.bottom -= wScale * yOffset;
            xOffset = 0.0F;
        } else
        {
            scale = hScale;
            xOffset = (((float)viewWidth / hScale) - (float)(currentCut.getWidth())) / 2.0F;
            canvasRect.left += xOffset * hScale;
            canvasRect.right -= hScale * xOffset;
            yOffset = 0.0F;
        }
        // The clip keeps neighbour pages out of the bands outside the fitted cut.
        canvas.clipRect(canvasRect);

        Bitmap currentBitmap = bitmapLoader.getBitmap(currentPage.getPageId());
        if(currentBitmap != null)
        {
            primaryMatrix.reset();
            // Translating before scaling keeps the offsets and the cut position in page units.
            primaryMatrix.postTranslate((int)((0.0F + xOffset) - visibleRect.left), 
                    (int)((0.0F + yOffset) - visibleRect.top));
            primaryMatrix.postScale(scale, scale);
            canvas.drawBitmap(currentBitmap, primaryMatrix, paint);
            overlayViews[0].setVisibility(View.GONE);
        } else
        if(bitmapLoader.isQueued(currentPage.getPageId()))
        {
            // When the bitmap is queued but not ready, the overlay stands in for the page and
            // shifts with the cut.
            overlayViews[0].setVisibility(View.VISIBLE);
            overlayViews[0].scrollTo((int)(visibleRect.left * scale), 0);
        } else
        {
            overlayViews[0].setVisibility(View.GONE);
        }
        
        // When reversed, rightPage is drawn on the right. Otherwise, the page from getNextPage is
        // drawn on the left and the previous page on the right, and overlay slots follow the
        // screen side.
        if(reversed) 
        {
            drawRightPages(rightPage, rightPageFollow, canvas, xOffset, yOffset);
            drawLeftPages(leftPage, leftPageFollow, canvas, xOffset, yOffset);
        } else
        {
            drawLeftPages(rightPage, rightPageFollow, canvas, xOffset, yOffset);
            drawRightPages(leftPage, leftPageFollow, canvas, xOffset, yOffset);
        }  
        return;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        int orientation = getContext().getResources().getConfiguration().orientation;
        // The size is saved here for the fit computed in onDraw.
        viewWidth = right - left;
        viewHeight = bottom - top;
        // Reports each layout as what 201, with arg1 holding the changed flag and arg2 the
        // orientation; messageHandler must be set before the first layout.
        Message message = Message.obtain();
        message.what = 201;
        message.arg1 = changed ? 1 : 0;
        message.arg2 = orientation;
        messageHandler.sendMessage(message);
    }

    protected final void setBitmapLoader(PageCache cache)
    {
        // Must be set before the first drawn frame, because onDraw and requestPageBitmaps rely on
        // it.
        bitmapLoader = cache;
    }

    protected final int getViewWidth()
    {
        return viewWidth;
    }

    protected final int getViewHeight()
    {
        return viewHeight;
    }

    protected final void setReversed(boolean reversed)
    {
        this.reversed = reversed;
    }

    protected final boolean isReversed()
    {
        return reversed;
    }

    protected final void setOverlayViews(View views[])
    {
        overlayViews = views;
    }

    protected final void setVerticalScroll(boolean verticalScroll)
    {
        this.verticalScroll = verticalScroll;
    }

    public MangaImageView(Context context)
    {
        super(context);
        initialize();
    }

    public MangaImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public MangaImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }
}
