package jp.elsadex.ebook.mangaviewer.engine.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Hosts one MangaImageView and five overlay views, and turns touch gestures into PageActions for
 * the gesture handler. setGestureHandler must run before gestures arrive, because the handlers
 * dereference it.
 */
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
        android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams(-1, -1);
        setFocusable(true);
        requestFocus();
        gestureDetector = new GestureDetector(this);
        scrolling = false;
        imageView = new MangaImageView(getContext());
        imageView.setLayoutParams(layoutparams);
        imageView.setFocusable(false);
        addView(imageView);
        gestureMapper = new SwipeDetector();
        // The slots are used by MangaImageView: 0 is the current page, 1 and 3 are the left page
        // and its follower, 2 and 4 are the right page and its follower. Visibility 8 is
        // View.GONE.
        overlayViews = new View[5];
        for(int i = 0; i < 5; i++)
        {
            overlayViews[i] = new FrameLayout(getContext());
            overlayViews[i].setFocusable(false);
            overlayViews[i].setVisibility(8);
            addView(overlayViews[i]);
        }

        imageView.setOverlayViews(overlayViews);
    }

    protected final MangaImageView getImageView()
    {
        return imageView;
    }

    /**
     * Each slot gets its own inflated copy. A layout id of 0 removes the old overlays and leaves
     * all five slots null.
     */
    protected final void setOverlayLayout(int i)
    {
        LayoutInflater layoutinflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
        for(int j = 0; j < 5; j++)
            removeView(overlayViews[j]);

        overlayViews = new View[5];
        for(int k = 0; k < 5; k++)
            if(i != 0)
            {
                overlayViews[k] = layoutinflater.inflate(i, null);
                overlayViews[k].setFocusable(false);
                overlayViews[k].setVisibility(8);
                addView(overlayViews[k]);
            }

        imageView.setOverlayViews(overlayViews);
        setFocusable(true);
        requestFocus();
    }

    private boolean canHandleGesture()
    {
        // Gestures are accepted only while attached and drawing, and then only when halted or when
        // isEffectReady is true.
        return !imageView.isAttached() || !imageView.isDrawing() ? false : imageView.getState() == ScrollState.HALT || imageView.isEffectReady();
    }

    public boolean onDoubleTap(MotionEvent motionevent)
    {
        if(!canHandleGesture())
            return false;
        TouchGesture gesture = TouchGesture.FLING;
        Offset event = new Offset();
        return gestureHandler.handleAction(event, PageAction.SWITCH);
    }

    public boolean onDoubleTapEvent(MotionEvent motionevent)
    {
        return false;
    }

    public boolean onDown(MotionEvent motionevent)
    {
        return false;
    }

    public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        if(!canHandleGesture())
            return false;
        TouchGesture gesture = TouchGesture.FLING;
        Offset event = new Offset();
        event.setX(f);
        event.setY(f1);
        // The reversed flag lets the mapper flip the swipe direction to match the page order.
        return gestureHandler.handleAction(event, gestureMapper.classifySwipe(f, f1, imageView.isReversed()));
    }

    protected final void setGestureHandler(PageNavigator pagenavigator)
    {
        gestureHandler = pagenavigator;
    }

    protected final void setGestureMapper(SwipeDetector swipedetector)
    {
        gestureMapper = swipedetector;
    }

    /**
     * Every touch is intercepted, so children never receive touches and all input goes through
     * onTouchEvent.
     */
    public boolean onInterceptTouchEvent(MotionEvent motionevent)
    {
        return true;
    }

    public void onLongPress(MotionEvent motionevent)
    {
        if(canHandleGesture())
        {
            TouchGesture gesture = TouchGesture.LONGTAP;
            Offset event = new Offset();
            gestureHandler.handleAction(event, gestureMapper.classifyTouch(motionevent));
        }
    }

    public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        if(!canHandleGesture())
            return false;
        scrolling = true;
        // Distances are truncated to int, so fractional pixels are dropped on each event.
        imageView.scrollBy((int)f, (int)f1);
        return true;
    }

    public void onShowPress(MotionEvent motionevent)
    {
    }

    public boolean onSingleTapConfirmed(MotionEvent motionevent)
    {
        if(!canHandleGesture())
            return false;
        TouchGesture gesture = TouchGesture.TAP;
        Offset event = new Offset();
        return gestureHandler.handleAction(event, PageAction.NEXT);
    }

    public boolean onSingleTapUp(MotionEvent motionevent)
    {
        return false;
    }

    public boolean onTouchEvent(MotionEvent motionevent)
    {
        // Masking with 0xff strips the pointer index. Action 1 is ACTION_UP.
        int i = motionevent.getAction() & 0xff;
        boolean flag = gestureDetector.onTouchEvent(motionevent);
        if(i == 1)
        {
            // PROP is sent only when a scroll ends without the detector consuming the up event,
            // such as a fling. scrolling is cleared on every up.
            if(!flag && scrolling && canHandleGesture())
            {
                TouchGesture gesture = TouchGesture.NONE;
                Offset event = new Offset();
                gestureHandler.handleAction(event, PageAction.PROP);
            }
            scrolling = false;
        }
        return true;
    }

    public GTMangaFrameLayout(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        init();
    }

    public GTMangaFrameLayout(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        init();
    }
}
