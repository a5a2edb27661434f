/*
 * Holds a seek bar and a progress value and applies the progress to the bar when run. Every mode
 * value takes the same setProgress path.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;

/** Defers setting SeekBar progress until the view has been laid out. */
public final class SeekBarProgressRunnable implements Runnable
{
	public final int mode;
	public final SeekBar bar;
	public final int progress;

	/**
	 * Because it is a Runnable, it can be posted to the bar so the progress is applied later on
	 * the UI thread.
	 */
	public SeekBarProgressRunnable(SeekBar bar, int progress, int mode)
	{
		this.mode = mode;
		this.bar = bar;
		this.progress = progress;
	}

	@Override
	public final void run()
	{
		switch( mode ) {
			case 0:
				bar.setProgress(progress);
				break;
			case 1:
				bar.setProgress(progress);
				break;
			default:
				bar.setProgress(progress);
				break;
		}
	}
}
