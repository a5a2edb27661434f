/*
 * Shows a dialog listing nearby objects in a RecyclerView, with a seek bar and a percentage label
 * for the range fraction kept by MapTapHighlight. onCreate builds the list, label and bar, stamps
 * the last-used time and starts a timer task that repeats every second. The same
 * LastUsedTouchListener is attached to both the list and the seek bar. The static isOpened flag is
 * set in onCreate and cleared on detach or by clearOpenedFlag. The timer is cancelled on detach.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AirspaceItemListener;
import gps.ils.vor.glasscockpit.adapters.NearestObjectsAdapter;
import gps.ils.vor.glasscockpit.tools.DistanceEntry;
import gps.ils.vor.glasscockpit.tools.MapTapHighlight;

import java.util.ArrayList;
import java.util.Timer;

public final class NearestObjectsDialog extends Dialog implements View.OnClickListener {
    private static long dismissTime = 15000L;
    private static boolean isOpened = false;
    private boolean hideUi;
    private AirspaceItemListener listener;
    private RecyclerView recyclerView;
    private LinearLayoutManager listLayoutManager;
    private NearestObjectsAdapter adapter;
    private ArrayList<DistanceEntry> nearestObjects;
    private SeekBar rangeSeekBar;
    private TextView rangeValue;
    private Timer timer = null;
    /**
     * Milliseconds from SystemClock.elapsedRealtime, written by updateLastUsedTime; it stays zero
     * until onCreate runs.
     */
    private long lastUsedTime;

    public NearestObjectsDialog(Context context, boolean hideUi, ArrayList nearestObjects, AirspaceItemListener listener) {
        super(context);
        this.hideUi = hideUi;
        this.nearestObjects = nearestObjects;
        this.listener = listener;
    }

    public static long getLastUsedTime(NearestObjectsDialog dialog) {
        return dialog.lastUsedTime;
    }

    public static long getDismissTime() {
        return dismissTime;
    }

    public static void clearOpenedFlag() {
        isOpened = false;
    }

    /**
     * Does nothing when no timer is set. Nulling the field after cancelling lets a later call,
     * such as the one from onDetachedFromWindow, skip the cancel.
     */
    public final void cancelTimer() {
        try {
            Timer timer = this.timer;
            if (timer != null) {
                timer.cancel();
                int unusedFlags = 3 & 0;
                this.timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateLastUsedTime() {
        this.lastUsedTime = SystemClock.elapsedRealtime();
    }

    /**
     * Converts a fraction to a whole percent: 0.35 gives Math.round(35.0) = 35 and the text "35%".
     * This needs rangeValue, which onCreate assigns.
     */
    public final void showRangeValue(float fraction) {
        this.rangeValue.setText(String.format("%d%%", Integer.valueOf(Math.round(fraction * 100.0F))));
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.cancelButton) {
            try {
                // Failures while dismissing are swallowed, so the cancel button never throws.
                if (this.isShowing()) {
                    this.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isOpened = true;
        // It must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dlg_nearest_objects);
        this.findViewById(R.id.cancelButton).setOnClickListener(this);
        NearestObjectsDialog dialog = this;
        // A single touch listener instance is shared by the list and the seek bar, so both report
        // to the same dialog.
        LastUsedTouchListener touchListener = new LastUsedTouchListener(this);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.trafficList);
        this.getContext();
        this.listLayoutManager = new LinearLayoutManager(this.getContext());
        Context context = dialog.getContext();
        ArrayList<DistanceEntry> objects = dialog.nearestObjects;
        AirspaceItemListener itemListener = dialog.listener;
        DialogControl control = new DialogControl(this);
        dialog.adapter = new NearestObjectsAdapter(context, objects, itemListener, control);
        dialog.recyclerView.setLayoutManager(dialog.listLayoutManager);
        dialog.recyclerView.setAdapter(dialog.adapter);
        DividerItemDecoration divider = new DividerItemDecoration(dialog.recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(dialog.getContext().getDrawable(R.drawable.horizontal_divider));
        dialog.recyclerView.addItemDecoration(divider);
        dialog.recyclerView.setOnTouchListener(touchListener);
        TextView rangeView = (TextView) dialog.findViewById(R.id.rangeValue);
        int unusedFlags = 1 | 7;
        dialog.rangeValue = rangeView;
        // The label starts from the stored nearest-range fraction, before the bar is set up.
        dialog.showRangeValue(MapTapHighlight.getNearestArrayConst());
        dialog.rangeSeekBar = (SeekBar) dialog.findViewById(R.id.rangeSeek);
        // The bar runs from 0 to 80. Its progress is the stored fraction minus 0.2, expressed in
        // hundredths: 0.5 gives about (0.5 - 0.2) * 100 = 30, and the int cast truncates any float
        // remainder.
        dialog.rangeSeekBar.setMax(80);
        dialog.rangeSeekBar.setProgress((int) ((MapTapHighlight.getNearestArrayConst() - 0.2F) * 100.0F));
        dialog.rangeSeekBar.setOnSeekBarChangeListener(new NearestRangeSeekListener(this));
        dialog.rangeSeekBar.setOnTouchListener(touchListener);
        // The time is stamped before scheduling, so it is already set when ElapsedTimerTask first
        // runs after 1000 ms. The task then repeats every 1000 ms on the Timer's own background
        // thread.
        this.updateLastUsedTime();
        this.timer = new Timer();
        this.timer.schedule(new ElapsedTimerTask(this), 1000L, 1000L);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the timer and clears isOpened, however the dialog was closed.
        this.cancelTimer();
        isOpened = false;
    }

    @Override
    public final void show() {
        boolean hideUi = this.hideUi;
        int unusedFlags = 6 ^ 3;
        // With hideUi, the window stays non-focusable during super.show(). hideSystemUi is applied
        // to the decor view next, and only then is the window made focusable.
        if (hideUi) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(this.getWindow().getDecorView());
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            super.show();
        }
    }
}
