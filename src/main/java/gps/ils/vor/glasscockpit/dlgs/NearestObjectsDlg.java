/*
 * Shows the given list of objects in a dialog with a range slider, and closes the dialog by itself
 * once it has not been touched for a while. onCreate builds the list, links the slider to
 * MapHighlight's shared nearest-array constant, records the current time as the last use and
 * starts a timer that checks once a second whether more than dismissTime milliseconds have passed
 * since then. Touches on the list or slider move the last-use time forward. The timer, the cancel
 * button and the adapter's dismiss callback all close the dialog through finishDlg. The static
 * isOpened flag is set in onCreate and cleared on detach, so callers can check it before opening
 * another copy.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.adapters.NearestObjectsAdapter;
import gps.ils.vor.glasscockpit.tools.MapHighlight;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NearestObjectsDlg extends Dialog implements View.OnClickListener
{
    // Inactivity time in milliseconds before the dialog is dismissed
    private static long dismissTime = 15000;

    private boolean hideUi;                     // Hide Android UI while running
    private TextView rangeValue;                // Value of range
    private SeekBar rangeSeekBar;               // Range control
    private ArrayList<MapHighlight.NearestObject> nearestObjects;
                                                // Objects to display
    private Timer timer=null;                   // Timer for dismissing the dialog
    /**
     * Taken from SystemClock.elapsedRealtime, so it counts from boot and is not moved by
     * wall-clock changes. It is written on the UI thread and read by the timer thread.
     */
    private long lastUsedTime;                                      // Time of last use in milliseconds
    private RecyclerView recyclerView;                              // Recycler view of objects
    private LinearLayoutManager listLayoutManager;		            // Managing layout of object list
    private NearestObjectsAdapter adapter;                          // Adapter for recycler view
    private NearestObjectsAdapter.OnClickListener listener;         // Listener for touch

    /**
     * Static, so it is shared by every instance rather than tied to one dialog.
     */
    private static boolean isOpened;                                // Dialog is already opened

    /**********************************************************************************************/
    // Constructor

    public NearestObjectsDlg (Context context, boolean hideUi,
                              ArrayList<MapHighlight.NearestObject> nearestObjects,
                              NearestObjectsAdapter.OnClickListener listener)
    {
        super(context);

        this.hideUi=hideUi;
        this.nearestObjects=nearestObjects;
        this.listener=listener;
    }

    /*****************************************************************************************/
    // Opened state

    public static boolean isAlreadyOpened()
    {
        return(isOpened);
    }

    /**
     * Clears the shared flag without touching any dialog, so isAlreadyOpened returns false
     * afterwards even if an instance is still showing.
     */
    public static void resetOpened()
    {
        isOpened=false;
    }

    /*****************************************************************************************/
    // Set time of last use

    private void setLastUsedTime()
    {
        lastUsedTime=SystemClock.elapsedRealtime();
    }

    /**********************************************************************************************/
    // Set range text

    private void setTextRange(float range)
    {
        // The range is a fraction shown as a percent, rounded to the nearest whole number: 0.456
        // gives 45.6, which rounds to 46 and displays as "46%" ("%%" prints a literal percent
        // sign).
        int percent=Math.round(range*100.0F);
        rangeValue.setText(String.format("%d%%",percent));
    }

    /********************************************************************************************/
    // Set timer for dismissing the dialog, if not used

    private void setTimer()
    {
        // The first check runs after 1 s and then every 1 s on the Timer's own background thread.
        timer=new Timer();
        timer.schedule(new TimerTask()
        {
            // With dismissTime at 15000 and a 1 s period, the dialog closes between 15 and 16
            // seconds after the last touch. The timer is killed before the post so later ticks
            // cannot queue more dismissals, and the dismissal is posted to the main looper because
            // the dialog must be closed on the UI thread.
            @Override
            public void run()
            {
                // Dialog not used for too long
                if(SystemClock.elapsedRealtime()-lastUsedTime>dismissTime)
                {
                    // No longer need the timer
                    killTimer();

                    // Dismiss the dialog on the main thread
                    new Handler(Looper.getMainLooper()).post(() -> {
                        finishDlg();
                    });
                }
            }
        }, 1000, 1000);
    }

    /**********************************************************************************************/
    // Finish dialog

    public void finishDlg()
    {
        // The isShowing check means the timer, the cancel button and the adapter can all call
        // this, and only the first call dismisses. Any exception from dismiss is ignored.
        try {
            if(isShowing())
                dismiss();
        } catch(Exception e) {}
    }

    /*****************************************************************************************/
    // Kill timer for hiding the dialog

    public void killTimer()
    {
        try {
            // Nulling the field after cancel means a second call, such as the one from
            // onDetachedFromWindow after the timer task already called it, does nothing.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**********************************************************************************************/
    // On click

    @Override
    public void onClick(View v)
    {
        // The cancel button is the only view registered with this listener.
        if(v.getId()==R.id.cancelButton)
        {
            finishDlg();
        }
    }

    /**********************************************************************************************/
    // Create dialog

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set at creation, not in show, so the flag stays true from here until detach or
        // resetOpened.
        isOpened=true;

        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The no-title feature is requested before this call because window features must be
        // requested before content is added.
        setContentView(R.layout.dlg_nearest_objects);

        // Title cancel button
        findViewById(R.id.cancelButton).setOnClickListener(this);

        // Set on touch listener for the list, to postpone dismissing the dialog
        View.OnTouchListener touchListener=new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setLastUsedTime();
                // Returning false leaves the event unconsumed, so the list still scrolls and the
                // slider still drags; the listener only refreshes the last-use time.
                return(false);
            }
        };

        // Create objects recycler view
        recyclerView=findViewById(R.id.trafficList);
        listLayoutManager=new LinearLayoutManager(getContext());
        // The adapter gets the caller's list and click listener, and its DismissListener routes to
        // finishDlg so a choice in the list can close the dialog.
        adapter=new NearestObjectsAdapter(getContext(),nearestObjects,listener,new NearestObjectsAdapter.DismissListener()
        {
            public void onDismiss()
            {
                finishDlg();
            }
        });

        recyclerView.setLayoutManager(listLayoutManager);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration divider=new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);

        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider));

        recyclerView.addItemDecoration(divider);
        recyclerView.setOnTouchListener(touchListener);

        // Range

        rangeValue=findViewById(R.id.rangeValue);
        setTextRange(MapHighlight.getNearestArrayConst());

        rangeSeekBar=findViewById(R.id.rangeSeek);
        rangeSeekBar.setMax(80);
        // The slider value is the range minus 0.2, in hundredths: a constant of 0.5 gives progress
        // 30.
        rangeSeekBar.setProgress((int)((MapHighlight.getNearestArrayConst()-0.2f)*100.0F));
        // The listener is attached after the initial setProgress, so setting the starting position
        // does not write the constant back.
        rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // This reverses the mapping above: progress 30 gives 0.3 + 0.2 = 0.5. With a max
                // of 80, the range covers 0.2 to 1.0 in steps of 0.01.
                float range=(float)progress/100.0F+0.2f;
                setTextRange(range);
                // Each progress change, including every step of a drag, stores the new constant
                // through MapHighlight.
                MapHighlight.setNearestArrayConst(getContext(),range);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setLastUsedTime();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Each touch event on the slider refreshes the last-use time, so a long drag does not let
        // the timer expire partway through.
        rangeSeekBar.setOnTouchListener(touchListener);

        // The last-use time is set before the timer starts, so the first check measures from the
        // moment the dialog was created.
        setLastUsedTime();
        setTimer();
    }

    /*********************************************************************************************/
    // Detached from window

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Kill timer
        killTimer();

        // Runs however the dialog was closed, so the timer is cancelled and the flag is cleared in
        // every case.
        isOpened=false;
    }

    /**********************************************************************************************/
    // Show dialog

    @Override
    public void show()
    {
        if(hideUi)
        {
            // The dialog is shown while unable to take focus, the system UI is hidden on its own
            // decor view, and then focus is restored. This keeps the system bars hidden while the
            // dialog appears.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }

}
