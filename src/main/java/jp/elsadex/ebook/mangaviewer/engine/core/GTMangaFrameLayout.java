/*
 * Stacks a MangaImageView under five overlay views and turns every touch into either image
 * scrolling or a page action. All touches are intercepted and passed to a GestureDetector. Its
 * callbacks act only when the image view is ready, then either scroll the image or hand an Offset
 * and a PageAction to the PageNavigator. Flings and long presses are classified by the
 * SwipeDetector. setGestureHandler must be called before the first accepted gesture.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class GTMangaFrameLayout
    extends FrameLayout
    implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
{
	private MangaImageView imageView;
    private PageNavigator gestureHandler;
    private boolean scrolling;
    private SwipeDetector gestureMapper;
    private View overlayViews[];
    private GestureDetector gestureDetector;

    private void init()
    {
        imageView = null;
        overlayViews = null;
        gestureHandler = null;
        gestureDetector = null;
        scrolling = false;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setFocusable(true);
        requestFocus();
        // This layout is both the gesture listener and the double-tap listener, so all of the
        // detector's callbacks below arrive here.
        gestureDetector = new GestureDetector(this);
        scrolling = false;
        imageView = new MangaImageView(getContext());
        imageView.setLayoutParams(layoutParams);
        imageView.setFocusable(false);
        addView(imageView);
        gestureMapper = new SwipeDetector();
        // The slots are used by MangaImageView: 0 is the current page, 1 and 3 are the left page
        // and its follower, 2 and 4 are the right page and its follower.
        overlayViews = new View[5];
        for(int i = 0; i < 5; i++)
        {
            overlayViews[i] = new FrameLayout(getContext());
            overlayViews[i].setFocusable(false);
            overlayViews[i].setVisibility(View.GONE);
            addView(overlayViews[i]);
        }

        // The overlays are added after the image view, so they are drawn above it in the frame's
        // child order.
        imageView.setOverlayViews(overlayViews);
    }

    protected final MangaImageView getImageView()
    {
        return imageView;
    }

    /**
     * Replaces all five overlay slots with fresh inflations of layoutId; with 0, the old views are
     * removed and every slot is left null.
     */
    protected final void setOverlayLayout(int layoutId)
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int j = 0; j < 5; j++)
            removeView(overlayViews[j]);

        overlayViews = new View[5];
        for(int k = 0; k < 5; k++)
            if(layoutId != 0)
            {
                overlayViews[k] = inflater.inflate(layoutId, null);
                overlayViews[k].setFocusable(false);
                overlayViews[k].setVisibility(View.GONE);
                addView(overlayViews[k]);
            }

        imageView.setOverlayViews(overlayViews);
        setFocusable(true);
        requestFocus();
    }

    /**
     * Gestures are accepted only while the image view is attached and drawing, and is either
     * halted or has an effect that reports ready; with no effect at all, it counts as ready.
     */
    private boolean canHandleGesture()
    {
        return imageView.isAttached() && imageView.isDrawing() && (imageView.getState() == ScrollState.HALT || imageView.isEffectReady());
    }

    public boolean onDoubleTap(MotionEvent e)
    {
        if(!canHandleGesture())
            return false;
        Offset event = new Offset();
        // A double tap carries no coordinates, so an empty Offset is sent with SWITCH.
        return gestureHandler.handleAction(event, PageAction.SWITCH);
    }

    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return false;
    }

    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if(!canHandleGesture())
            return false;
        Offset event = new Offset();
        event.setX(velocityX);
        event.setY(velocityY);
        // The fling velocities go into the Offset, and the mapper picks the action from them and
        // from isReversed().
        return gestureHandler.handleAction(event, gestureMapper.classifySwipe(velocityX, velocityY, imageView.isReversed()));
    }

    protected final void setGestureHandler(PageNavigator handler)
    {
        gestureHandler = handler;
    }

    protected final void setGestureMapper(SwipeDetector mapper)
    {
        gestureMapper = mapper;
    }

    public boolean onInterceptTouchEvent(MotionEvent e)
    {
        // Returning true routes every touch to this layout's onTouchEvent, so the overlay children
        // never receive touches.
        return true;
    }

    public void onLongPress(MotionEvent e)
    {
        if(canHandleGesture())
        {
            Offset event = new Offset();
            // The mapper chooses the action from the press event; the result is dropped because
            // onLongPress returns nothing.
            gestureHandler.handleAction(event, gestureMapper.classifyTouch(e));
        }
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        if(!canHandleGesture())
            return false;
        // Records that a drag happened, so the lift in onTouchEvent can finish it.
        scrolling = true;
        // The distances are screen pixels, and scrollBy divides them by the current scale; any
        // fraction is dropped by the int cast.
        imageView.scrollBy((int)distanceX, (int)distanceY);
        return true;
    }

    public void onShowPress(MotionEvent e)
    {
    }

    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        if(!canHandleGesture())
            return false;
        Offset event = new Offset();
        return gestureHandler.handleAction(event, PageAction.NEXT);
    }

    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    public boolean onTouchEvent(MotionEvent e)
    {
        // Masking strips the pointer index.
        int action = e.getAction() & MotionEvent.ACTION_MASK;
        boolean handled = gestureDetector.onTouchEvent(e);
        // On lift, a drag that the detector did not consume (for example, one that was not a
        // fling) ends with PROP. The flag is reset whether or not PROP was sent.
        if(action == MotionEvent.ACTION_UP)
        {
            if(!handled && scrolling && canHandleGesture())
            {
                Offset event = new Offset();
                gestureHandler.handleAction(event, PageAction.PROP);
            }
            scrolling = false;
        }
        return true;
    }

    public GTMangaFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public GTMangaFrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
}
