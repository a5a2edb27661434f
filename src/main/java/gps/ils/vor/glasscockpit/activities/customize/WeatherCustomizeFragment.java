/*
 * Builds the weather tab of the screen customize pager: it inflates the layout, attaches a
 * listener to each control, and refreshControls copies the pager's rainfallSet, windGridSet and
 * METAR/TAF settings into the views. Each seek bar stores its value minus the range minimum, so
 * the getters add the offset back and clamp, while refreshControls subtracts it and posts the
 * progress through ProgressUpdateRunnable. root is null until onCreateView; refreshControls
 * returns early in that case, but the getters and label updaters assume root exists. While resumed
 * with the wind grid on, a delayed wind info refresh is scheduled on the main thread, and onPause
 * cancels it.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.wind.WindManifest;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.opengl.RainfallRadarSettings;
import gps.ils.vor.glasscockpit.opengl.NearbyObjects;
import gps.ils.vor.glasscockpit.opengl.WindGridSettings;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.views.WindForecastView;

/** Weather customize tab: rainfall radar, wind grid, METAR/TAF. */
public class WeatherCustomizeFragment extends BaseCustomizeFragment
{
	/**
	 * Set in onCreateView; every findViewById below goes through it.
	 */
	private View root = null;

	private static final long WIND_INFO_REFRESH_MS = 1000;
	/**
	 * Bound to the main looper so the refresh runs on the UI thread and can update views.
	 */
	private final Handler windInfoHandler = new Handler( Looper.getMainLooper() );
	/**
	 * A single instance is kept so removeCallbacks cancels exactly what postDelayed scheduled.
	 */
	private final Runnable windInfoRefresh = new WindInfoRefreshRunnable(this);

	/** Fill the wind forecast text row from {@link WindRepository}. */
	public static void populateWindInfo(View root)
	{
		TextView info = root.findViewById( R.id.windDataSourcesValue );
		TextView status = root.findViewById( R.id.windStatusValue );
		WindManifest m = WindRepository.getCurrentManifest();
		// With no manifest, the status is cleared rather than left showing an earlier run.
		if( m == null) {
			info.setText( R.string.screen_WindForecastNoData );
			status.setText( "" );
		} else {
			// A null attribution becomes empty. A leading "Data:" prefix in any letter case is
			// removed, so "data: ABC " becomes "ABC". regionMatches returns false for strings
			// shorter than five characters rather than throwing.
			String att = m.attribution == null ? "" : m.attribution.trim();
			if( att.regionMatches( true, 0, "Data:", 0, 5 ))
				att = att.substring( 5 ).trim();
			info.setText(att);
			// Shows the run label, followed by " - " and the notice only when a notice is present.
			status.setText(m.getRunLabel() + (m.notice != null ? " - " + m.notice : ""));
		}
	}

	/**
	 * Static accessor so other classes in the package can reach the private root; it returns null
	 * before onCreateView.
	 */
	public static View getRoot(WeatherCustomizeFragment f) { return f.root; }

	/**
	 * Exposes the main-thread handler so other classes can post to or cancel on the same queue.
	 */
	public static Handler getWindInfoHandler(WeatherCustomizeFragment f) { return f.windInfoHandler; }

	/**
	 * Progress 0–80 maps to 20–100%; for example, progress 30 gives 50. The clamps keep that range
	 * even if the bar's max differs from the 80 set in refreshControls.
	 */
	public final int getRainfallOpacity()
	{
		SeekBar bar = root.findViewById( R.id.ranfallOpacitySeekBar );
		int value = bar.getProgress() + 20;
		if(value > 100) value = 100;
		if(value < 20) value = 20;
		return value;
	}

	/**
	 * Progress 0–5 maps to 1–6 frames; for example, progress 2 gives 3.
	 */
	public final int getRainfallFrameCount()
	{
		SeekBar bar = root.findViewById( R.id.rainfallFrameCountSeekBar );
		int value = bar.getProgress() + 1;
		if(value > 6) value = 6;
		if(value < 1) value = 1;
		return value;
	}

	/**
	 * Progress 0–4 maps to 2–6 seconds, which updateLastImageTimeLabel shows with an " s" suffix.
	 */
	public final int getRainfallLastImageTime()
	{
		SeekBar bar = root.findViewById( R.id.rainfallLastImageTimeSeekBar );
		int value = bar.getProgress() + 2;
		if(value > 6) value = 6;
		if(value < 2) value = 2;
		return value;
	}

	/**
	 * Uses the same +20 offset as rainfall opacity, but leaves clamping to
	 * WindGridSettings.clampOpacity.
	 */
	public final int getPrecipOpacity()
	{
		SeekBar bar = root.findViewById( R.id.precipOpacitySeekBar );
		return WindGridSettings.clampOpacity(bar.getProgress() + 20);
	}

	/** SeekBar progress 0-150 -> 50-200 %. */
	public final int getSeekBarPercent(int viewId)
	{
		SeekBar bar = root.findViewById(viewId);
		// For example, progress 50 gives 100% and progress 150 gives 200%.
		int value = bar.getProgress() + 50;
		if (value < 50) value = 50;
		if (value > 200) value = 200;
		return value;
	}

	@Override
	public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		root = inflater.inflate( R.layout.frag_screen_customize_weather, container, false );
		root.findViewById(R.id.rainfallRadarMode).setOnClickListener( new RainfallModeDialogListener(this) );
		root.findViewById( R.id.rainfallRadarSourceLink ).setOnClickListener( new RainviewerUrlClickListener(this) );
		root.findViewById( R.id.rainfallRadarOverlap ).setOnClickListener( new OverlapClickListener(this) );
		root.findViewById(R.id.rainfallRadarSelect).setOnClickListener( new WeatherTileServerClickListener(this) );
		SeekBar opacity = root.findViewById( R.id.ranfallOpacitySeekBar );
		opacity.setOnSeekBarChangeListener( new OpacitySeekBarListener(this) );
		SeekBar precip = root.findViewById( R.id.precipOpacitySeekBar );
		precip.setOnSeekBarChangeListener( new PrecipOpacitySeekListener(this));
		SeekBar frames = root.findViewById( R.id.rainfallFrameCountSeekBar );
		frames.setOnSeekBarChangeListener( new FrameCountSeekListener(this));
		SeekBar dwell = root.findViewById( R.id.rainfallLastImageTimeSeekBar );
		dwell.setOnSeekBarChangeListener( new DwellSecSeekListener(this));
		root.findViewById( R.id.metarTafSwitch).setOnClickListener( new MetarTafSwitchListener(this) );
		root.findViewById( R.id.metarTafHelp).setOnClickListener( new OpenGuideClickListener(this) );
		( (CheckBox) root.findViewById( R.id.displayNaMetars)).setOnClickListener( new DisplayNaMetarsCheckListener(this) );
		( (SwitchCompat) root.findViewById(R.id.showWindGusts)).setOnClickListener( new WindShowGustsListener(this) );
		// The mode and METAR/TAF buttons each get a click listener and a separate long-click
		// listener that handles a reset.
		root.findViewById( R.id.rainfallRadarMode)
				.setOnLongClickListener( new RainfallResetListener(this) );
		root.findViewById( R.id.metarTafSwitch)
				.setOnLongClickListener( new MetarTafResetLongClickListener(this) );
		SeekBar windLen = root.findViewById( R.id.windArrowLengthSeekBar );
		windLen.setOnSeekBarChangeListener( new WindLengthSeekListener(this) );
		SeekBar windSpc = root.findViewById( R.id.windArrowSpacingSeekBar );
		windSpc.setOnSeekBarChangeListener( new WindSpacingSeekListener(this) );
		// root is already set at this point, so refreshControls passes its null check and fills
		// the controls before the view is returned.
		refreshControls();
		return root;
	}

	public final void updateRainfallOpacityLabel()
	{
		TextView txt = root.findViewById( R.id.rainfallOpacityValue );
		// The text comes from the bar, not the pager, so it shows the clamped slider value.
		txt.setText(getRainfallOpacity() + "%");
	}

	public final void updatePrecipOpacityLabel()
	{
		TextView txt = root.findViewById( R.id.precipOpacityValue );
		txt.setText(getPrecipOpacity() + "%");
	}

	public final void updateFrameCountLabel()
	{
		TextView txt = root.findViewById( R.id.rainfallFrameCountValue );
		txt.setText("" + getRainfallFrameCount());
	}

	public final void updateLastImageTimeLabel()
	{
		TextView txt = root.findViewById( R.id.rainfallLastImageTimeValue );
		txt.setText(getRainfallLastImageTime() + " s");
	}

	public final void updateRainfallModeLabel()
	{
		ScreenCustomizePager owner = (ScreenCustomizePager) requireActivity();
		Button tr = root.findViewById( R.id.rainfallRadarMode);
		int m = owner.rainfallSet.mode;
		String label;
		// Mode 1 shows "latest frame" and mode 2 shows "animation"; 0 and any other value show
		// "off".
		switch(m) {
			case 1:
				label = owner.getString( R.string.screen_RainfallModeLatestFrame );
				break;
			case 2:
				label = owner.getString( R.string.screen_RainfallModeAnimation );
				break;
			default:
				label = owner.getString( R.string.screen_RainfallModeOff );
				break;
		}
		tr.setText(label);
	}

	public final void updateMetarTafSwitch()
	{
		ScreenCustomizePager owner = (ScreenCustomizePager) requireActivity();
		// An out-of-range value is reset to 0 on the pager itself, which also corrects the stored
		// setting and not only the button text.
		if( owner.metarTafSwitcher < 0 || owner.metarTafSwitcher >= NearbyObjects.METAR_TAF_LOOP_STRINGS.length)
			owner.metarTafSwitcher = 0;
		Button btn = root.findViewById( R.id.metarTafSwitch );
		btn.setText(NearbyObjects.METAR_TAF_LOOP_STRINGS[owner.metarTafSwitcher]);
	}

	public final void updateSeekBarLabel(int barId, int labelId)
	{
		TextView txt = root.findViewById(labelId);
		// For example, a bar at progress 100 gives a label of 150%.
		txt.setText(getSeekBarPercent(barId) + "%");
	}

	/** Starts the wind repository and schedules the wind info refresh after {@link #WIND_INFO_REFRESH_MS}. */
	public final void startWindInfoRefresh()
	{
		ScreenCustomizePager owner = (ScreenCustomizePager) requireActivity();
		// The repository is marked foreground and started, and a manifest check is requested,
		// before the delayed UI refresh is queued.
		WindRepository repo = WindRepository.getInstance( owner );
		repo.onForegroundChanged(true);
		repo.start();
		repo.requestManifestCheck();
		// Removing first keeps repeated calls from queuing more than one pending refresh.
		windInfoHandler.removeCallbacks(windInfoRefresh);
		windInfoHandler.postDelayed(windInfoRefresh, WIND_INFO_REFRESH_MS);
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		// Cancels the pending refresh so it does not run while paused, then tells the repository
		// the app is in the background.
		windInfoHandler.removeCallbacks(windInfoRefresh);
		WindRepository.setAppForeground(false);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Foreground is set on every resume, but the repository start and the refresh run only
		// when the wind grid mode is not 0.
		WindRepository.setAppForeground(true);
		ScreenCustomizePager owner = (ScreenCustomizePager) requireActivity();
		if(owner.windGridSet.mode != 0)
			startWindInfoRefresh();
	}

	@Override
	public final void refreshControls()
	{
		// Before the layout is inflated there are no views to fill.
		if( root == null)	return;
		ScreenCustomizePager owner = (ScreenCustomizePager) requireActivity();

		updateRainfallModeLabel();
		Button overlap = root.findViewById( R.id.rainfallRadarOverlap );
		overlap.setText(RainfallRadarSettings.getOverlapLabel( owner, owner.rainfallSet.overlap));
		Button src = root.findViewById( R.id.rainfallRadarSelect );
		src.setText( owner.rainfallSet.source.getBaseName());
		SeekBar opacity = root.findViewById( R.id.ranfallOpacitySeekBar );
		// Each setMax runs before its progress is posted, so the later setProgress is limited by
		// the new max. Each bar's ProgressUpdateRunnable gets its own index from 0 to 5.
		opacity.setMax(80);
		// Opacity 20–100 becomes progress 0–80; for example, 60% gives 40.
		final int progressO = owner.rainfallSet.opacity - 20;
		opacity.post( new ProgressUpdateRunnable(this, opacity, progressO, 0) );
		SeekBar frames = root.findViewById( R.id.rainfallFrameCountSeekBar );
		frames.setMax(5);
		// frameCount 1–6 becomes progress 0–5.
		final int progress = owner.rainfallSet.frameCount - 1;
		frames.post( new ProgressUpdateRunnable(this, frames, progress, 1) );
		SeekBar dwell = root.findViewById( R.id.rainfallLastImageTimeSeekBar );
		dwell.setMax(4);
		// newestDwellSec 2–6 becomes progress 0–4.
		final int progressD = owner.rainfallSet.newestDwellSec - 2;
		dwell.post( new ProgressUpdateRunnable(this, dwell, progressD, 2) );

		// Also resets an out-of-range metarTafSwitcher on the pager.
		updateMetarTafSwitch();
		CheckBox disNA = root.findViewById( R.id.displayNaMetars);
		disNA.setChecked(owner.displayNaMetars);

		WindForecastView wf = root.findViewById( R.id.windForecastView );
		// The UTC display setting is read from the default shared preferences each time the
		// controls are refreshed.
		wf.bind(owner.windGridSet,
				TimeDisplayPrefs.loadUtcSetting(PreferenceManager.getDefaultSharedPreferences(owner)),
				owner.hideUi, new WeatherOverlayListener(this));
		// The radar state gets a separate WeatherOverlayListener instance from the one passed to
		// bind.
		wf.setRadarState( new WeatherOverlayListener(this) );
		populateWindInfo(root);

		SwitchCompat gusts = root.findViewById( R.id.showWindGusts);
		gusts.setChecked(owner.windGridSet.showGusts);
		SeekBar precip = root.findViewById( R.id.precipOpacitySeekBar );
		precip.setMax(80);
		// precipOpacity goes through clampOpacity, as in getPrecipOpacity, before the 20 offset is
		// removed.
		final int po = WindGridSettings.clampOpacity(owner.windGridSet.precipOpacity) - 20;
		precip.post( new ProgressUpdateRunnable(this, precip, po, 3) );
		SeekBar wal = root.findViewById( R.id.windArrowLengthSeekBar );
		wal.setMax(150);
		// arrowLengthPct 50–200 becomes progress 0–150; for example, 100% gives 50.
		final int al = owner.windGridSet.arrowLengthPct - 50;
		wal.post( new ProgressUpdateRunnable(this, wal, al, 4));
		SeekBar was = root.findViewById( R.id.windArrowSpacingSeekBar );
		was.setMax(150);
		// arrowSpacingPct uses the same mapping as the length; for example, 150% gives 100.
		final int as = owner.windGridSet.arrowSpacingPct - 50;
		was.post( new ProgressUpdateRunnable(this, was, as, 5));
	}
}
