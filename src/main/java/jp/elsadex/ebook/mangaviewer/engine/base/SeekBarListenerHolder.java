/*
 * Wraps a seek bar listener for SeekBarMeasuredLinearLayout. Each progress change first updates
 * the layout's page and its child views, then passes the event on to an optional delegate.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.widget.SeekBar;

final class SeekBarListenerHolder
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    private SeekBarMeasuredLinearLayout layout;
    android.widget.SeekBar.OnSeekBarChangeListener listener;

    SeekBarListenerHolder(SeekBarMeasuredLinearLayout layout)
    {
        this.layout = layout;
    }

    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // The layout is updated before delegating, so the delegate sees the new page; a null
        // listener only skips the forwarding.
        layout.progress = layout.progressToPage(progress);
        layout.updateChildPages();
        layout.requestLayout();
        if(listener != null)
            listener.onProgressChanged(seekbar, progress, fromUser);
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
