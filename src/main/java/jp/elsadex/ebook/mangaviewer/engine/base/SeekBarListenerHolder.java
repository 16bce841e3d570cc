package jp.elsadex.ebook.mangaviewer.engine.base;

import android.widget.SeekBar;

/**
 * Updates the measured layout before forwarding seek bar events to an optional listener.
 */
final class SeekBarListenerHolder
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    private SeekBarMeasuredLinearLayout layout;
    android.widget.SeekBar.OnSeekBarChangeListener listener;

    private SeekBarListenerHolder(SeekBarMeasuredLinearLayout measuredlinearlayout)
    {
        layout = measuredlinearlayout;
    }

    SeekBarListenerHolder(SeekBarMeasuredLinearLayout measuredlinearlayout, byte marker)
    {
        this(measuredlinearlayout);
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        SeekBarMeasuredLinearLayout measuredlinearlayout = layout;
        // The page is set and laid out before the listener runs, so the listener sees the new
        // page.
        layout.progress = measuredlinearlayout.progressToPage(i);
        layout.updateChildPages();
        layout.requestLayout();
        // The listener may be null; progress then only updates the layout.
        if(listener != null)
            listener.onProgressChanged(seekbar, i, flag);
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
        if(listener != null)
            listener.onStartTrackingTouch(seekbar);
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
        if(listener != null)
            listener.onStopTrackingTouch(seekbar);
    }

}
