/*
 * Reports seek-bar moves to the overlay's page listener, skipping repeats of overlay.lastPage, and
 * keeps the overlay open while the bar is in use.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

import android.widget.SeekBar;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{
  final SeekBarOverlay overlay;

  protected SeekBarChangeListener(SeekBarOverlay o)
  {
    overlay = o;
  }

  /**
   * Reads the page stored in the layout, not the bar's raw position, and reports it only when it
   * changed. With lastPage 5, a move to 6 calls onPageSelected(6) and stores 6, and a second 6 is
   * skipped. Without a page listener, lastPage is left unchanged.
   */
  private void syncPage()
  {
    if (overlay.seekBarLayout != null && overlay.visible)
    {
      overlay.restartHideTimer();

      int p = overlay.seekBarLayout.getProgress();

      if (overlay.pageListener != null)
      {
        if (p != overlay.lastPage)
        {
          overlay.pageListener.onPageSelected(p);
          overlay.lastPage = p;
        }
      }
    }
  }
  
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser)
  {
    this.syncPage();
  }

  /**
   * Starting a drag restarts the hide timer and cancels any notice toast, but reports no page.
   */
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
    if (overlay.seekBarLayout != null && overlay.visible)
    {
      overlay.restartHideTimer();
      
      if (overlay.toast != null)
      {
        overlay.toast.cancel();
      }
    }
  }
 
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
    this.syncPage();
  }
}
