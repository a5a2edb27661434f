/*
 * Builds the weather and terrain customize page, binding the forecast mode button, gust switch and
 * two wind arrow seekbars to listeners and filling them from the pager's windGridSet. While
 * resumed, it marks the wind repository as foreground and posts a one-second poll on the main
 * looper; pause and view destruction remove that poll. The mode button text depends on both the
 * wind mode and the flight state. The seekbars run from 0 to 150 and map to 50 to 200 percent.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.opengl.AutoZoomController;

/**
 * "Weather & Terrain" customize page: wind forecast mode, gust switch and the wind
 * arrow length / spacing seekbars.
 */
public class WeatherTerrainFragment extends BaseCustomizeFragment {

    /** Interval at which the in-flight state is polled while resumed. */
    private static final long POLL_MS = 1000;

    /**
     * Null outside the view's lifetime; refreshControls returns early then, but
     * readClampedProgress, setPercentText and updateForecastModeButton assume it is set.
     */
    @androidx.annotation.Nullable private View root = null;
    /**
     * Flight state captured at the last updateForecastModeButton call, readable through
     * isShownInFlight.
     */
    private boolean shownInFlight = false;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread and may touch views.
     */
    @androidx.annotation.NonNull private final Handler handler = new Handler(Looper.getMainLooper());
    @androidx.annotation.NonNull private final Runnable poll = new LiveRefreshRunnable(this);

    public static Handler getHandler(WeatherTerrainFragment fragment) {
        return fragment.handler;
    }

    public static View getRoot(WeatherTerrainFragment fragment) {
        return fragment.root;
    }

    public static boolean isShownInFlight(WeatherTerrainFragment fragment) {
        return fragment.shownInFlight;
    }

    /** Read a seekbar progress (0..150) mapped to a percent (50..200), clamped. */
    public int readClampedProgress(int seekBarId) {
        // Example: progress 100 gives 150; progress past 150 is capped at 200.
        int percent = ((SeekBar) root.findViewById(seekBarId)).getProgress() + 50;
        if (percent < 50) return 50;
        if (percent > 200) return 200;
        return percent;
    }

    /** Set a percent label to "N%" for a seekbar's progress (progress+50). */
    public void setPercentText(int seekBarId, int textId) {
        ((TextView) root.findViewById(textId)).setText(readClampedProgress(seekBarId) + "%");
    }

    public void updateForecastModeButton() {
        // The flight state is recorded before the text is chosen: mode 0 shows the off label,
        // otherwise the auto label in flight and the now label on the ground.
        shownInFlight = AutoZoomController.isInFlight();
        Button b = root.findViewById(R.id.terrainWindForecastMode);
        b.setText(((ScreenCustomizePager) requireActivity()).windGridSet.mode == 0 ? getString(R.string.screen_RainfallModeOff) : getString(AutoZoomController.isInFlight() ? R.string.screen_WindTimeAuto : R.string.screen_WindTimeNow));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frag_screen_customize_weather_terrain, container, false);
        Button modeButton = root.findViewById(R.id.terrainWindForecastMode);
        // Index 0 and 1 tell the shared click listener which wind option it handles; a long press
        // goes to WindGridResetListener.
        modeButton.setOnClickListener(new WindOptionsClickListener(this, 0));
        modeButton.setOnLongClickListener(new WindGridResetListener(this));
        root.findViewById(R.id.showWindGusts).setOnClickListener(new WindOptionsClickListener(this, 1));
        ((SeekBar) root.findViewById(R.id.windArrowLengthSeekBar)).setOnSeekBarChangeListener(new WindArrowSeekBarListener(this, R.id.windArrowLengthSeekBar, R.id.windArrowLengthValue, true));
        ((SeekBar) root.findViewById(R.id.windArrowSpacingSeekBar)).setOnSeekBarChangeListener(new WindArrowSeekBarListener(this, R.id.windArrowSpacingSeekBar, R.id.windArrowSpacingValue, false));
        refreshControls();
        return root;
    }

    @Override
    public final void onDestroyView() {
        // Polling stops before root is cleared, so a queued poll does not run after the view is
        // gone.
        handler.removeCallbacks(poll);
        root = null;
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // While the page is paused, polling stops and the wind repository is told the app is in
        // the background.
        handler.removeCallbacks(poll);
        WindRepository.setAppForeground(false);
    }

    /** Marks the app as foreground, starts the wind repository when wind is on, and starts polling. */
    @Override
    public final void onResume() {
        super.onResume();
        WindRepository.setAppForeground(true);
        // The repository is started only when the wind mode is not 0, the mode the button labels
        // as off.
        if (((ScreenCustomizePager) requireActivity()).windGridSet.mode != 0) {
            WindRepository windRepository = WindRepository.getInstance((ScreenCustomizePager) requireActivity());
            windRepository.onForegroundChanged(true);
            windRepository.start();
            windRepository.requestManifestCheck();
        }
        // Removing first leaves a single pending poll if onResume runs again without a pause.
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, POLL_MS);
    }

    @Override
    public final void refreshControls() {
        // Safe to call before or after the view exists; it does nothing then.
        if (root == null) return;
        ScreenCustomizePager pager = (ScreenCustomizePager) requireActivity();
        updateForecastModeButton();
        WeatherCustomizeFragment.populateWindInfo(root);
        ((SwitchCompat) root.findViewById(R.id.showWindGusts)).setChecked(pager.windGridSet.showGusts);
        SeekBar lengthSeek = root.findViewById(R.id.windArrowLengthSeekBar);
        lengthSeek.setMax(150);
        // Stored percent minus 50 gives progress, so 100% becomes 50 on the 0..150 bar; setMax
        // runs first so the value is not limited by an older max, and the value is applied later
        // through post.
        final int lengthProg = pager.windGridSet.arrowLengthPct - 50;
        lengthSeek.post(new SeekBarUpdateRunnable(this, lengthSeek, lengthProg, 0));
        SeekBar spacingSeek = root.findViewById(R.id.windArrowSpacingSeekBar);
        spacingSeek.setMax(150);
        final int spProg = pager.windGridSet.arrowSpacingPct - 50;
        spacingSeek.post(new SeekBarUpdateRunnable(this, spacingSeek, spProg, 1));
    }
}
