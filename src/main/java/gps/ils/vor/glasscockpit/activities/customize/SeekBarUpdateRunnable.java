/*
 * Builds a deferred action in one of two ways. With a WeatherTerrainFragment and a SeekBar, mode 0
 * or 1 sets the bar's progress and refreshes the wind arrow length or spacing percent label. With
 * an ActivityResultRegistry, mode is fixed at 2 and run dispatches progress as the request code
 * with extra as the result.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;

import gps.ils.vor.glasscockpit.R;

/** Defers SeekBar updates until the views are attached. */
public final class SeekBarUpdateRunnable implements Runnable
{
	public final int mode;
	/**
	 * Typed as Object because it holds either the fragment or the registry; run casts it according
	 * to mode.
	 */
	public final Object target;
	public final int progress;
	public final Object extra;

	/**
	 * mode must be 0 or 1 here; any other value reaches the default branch, where the cast to
	 * ActivityResultRegistry throws ClassCastException.
	 */
	public SeekBarUpdateRunnable(WeatherTerrainFragment target, SeekBar extra,
			int progress, int mode)
	{
		this.mode = mode;
		this.target = target;
		this.extra = extra;
		this.progress = progress;
	}

	public SeekBarUpdateRunnable(androidx.activity.result.ActivityResultRegistry target, int progress,
			Object extra)
	{
		this.mode = 2;
		this.target = target;
		this.progress = progress;
		this.extra = extra;
	}

	@Override
	public final void run()
	{
		switch( mode ) {
			case 0: {
				WeatherTerrainFragment f = (WeatherTerrainFragment)
						target;
				SeekBar bar = (SeekBar) extra;
				bar.setProgress(progress);
				// The label is refreshed after setProgress so it shows the value just applied.
				f.setPercentText(R.id.windArrowLengthSeekBar,
						R.id.windArrowLengthValue);
				break;
			}
			case 1:
				WeatherTerrainFragment f = (WeatherTerrainFragment) target;
				SeekBar bar = (SeekBar) extra;
				bar.setProgress(progress);
				f.setPercentText(R.id.windArrowSpacingSeekBar,
						R.id.windArrowSpacingValue);
				break;
			default:
				androidx.activity.result.ActivityResultRegistry registry = (androidx.activity.result.ActivityResultRegistry) target;
				registry.dispatchResult(progress, extra);
				break;
		}
	}
}
