/*
 * Dialog that shows and controls one StopWatch: a start, pause or resume button, a reset button, a
 * close button and a live time display. onCreate builds the view and starts a Timer whose ticks
 * reach ShowTime through a Handler, while button clicks change the stopwatch and recolour the
 * controls. A static flag records that such a dialog is open, so callers can check IsAlreadyOpened
 * before creating another; it is shared by all instances, not kept per stopwatch. The flag is set
 * at the end of onCreate and cleared by FinishDlg, by detachment from the window and by
 * ResetOpened.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class StopWatchSetDlg extends Dialog implements android.view.View.OnClickListener
{
    private StopWatch mStopWatch;
    private boolean mHideUI = false;  //hide or show Android UI
    private Timer mTimer;

    /**
     * Static, so it describes the whole process rather than one dialog instance.
     */
    private static boolean mIsOpened = false;

    public StopWatchSetDlg(Context context, StopWatch stopWatch, boolean hideUI)
    {
        super(context);

        mStopWatch = stopWatch;
        mHideUI = hideUI;
        setCanceledOnTouchOutside (false);  // prevent to cancel on touch outside of dialog
    }

    static public boolean IsAlreadyOpened()
    {
        return mIsOpened;
    }

    static public void ResetOpened()
    {
        mIsOpened = false;
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.stop_watch_set);

        TextView textView = (TextView) findViewById (R.id.stopWatchName);
        // Only the value 1 selects the first heading; any other order shows the second.
        if(mStopWatch.mOrderForName == 1)
            textView.setText(R.string.stopWatch_Heading1);
        else
            textView.setText(R.string.stopWatch_Heading2);

        SetStartStopColor ();

        Button btn = (Button) findViewById (R.id.reset);
        // Multiplies the reset button's background by a crimson tint.
        btn.getBackground ().setColorFilter (Color.argb (255, 220, 20, 60), PorterDuff.Mode.MULTIPLY);
        btn.setOnClickListener (this);

        btn = (Button) findViewById (R.id.startStop);
        btn.setOnClickListener (this);

        btn  = (Button) findViewById (R.id.closeDialog);
        btn.setOnClickListener (this);

        ShowTime();

        // The timer thread refreshes the display every 200 ms through the Handler, because views
        // may only be touched on the UI thread. The timer is cancelled in FinishDlg and on detach.
        mTimer = new Timer();
        mTimer.schedule (new TimerTask() {
            @Override
            public void run() {
                ShowTimeThread();
            }
        }, 0, 200);

        // Set only once the view and timer exist.
        mIsOpened = true;
    }

    /**
     * The system UI is hidden while the window cannot take focus, then focus is allowed again.
     */
    @Override
    public void show()
    {
        if (mHideUI)
        {
            // set the flag not focusable
            getWindow ().setFlags (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            super.show();

            FIFActivity.hideAndroidUI (getWindow().getDecorView());

            // make the dialog focusable again
            getWindow().clearFlags (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }

    /**
     * Covers dismissal paths that skip FinishDlg, so the timer stops and the flag clears however
     * the window goes away.
     */
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        mIsOpened = false;
        if (mTimer != null)
            mTimer.cancel ();
    }

    /**
     * Back goes through FinishDlg instead of the default cancel, so the timer is stopped before
     * dismissing.
     */
    @Override
    public void onBackPressed()
    {
        FinishDlg ();
    }

    private void FinishDlg ()
    {
        if (mTimer != null)
            mTimer.cancel ();
        mIsOpened=false;

        try
        {
            dismiss();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == findViewById(R.id.startStop))
        {
            // Label and colour are refreshed here because the periodic tick only updates the time
            // text.
            mStopWatch.StartStop ();
            SetStartStopColor ();
        }
        else if (v == findViewById(R.id.reset))
        {
            // Redraws the time at once instead of waiting up to 200 ms for the next tick.
            mStopWatch.Reset ();
            ShowTime();
            SetStartStopColor();
        }
        else if (v == findViewById(R.id.closeDialog))
        {
            FinishDlg();
        }
    }

    private void SetStartStopColor()
    {
        Button btn = (Button) findViewById (R.id.startStop);

        // Running shows a yellow Pause button; idle shows a green button reading Start when no
        // time is banked and Resume otherwise.
        if (mStopWatch.GetStatus () == StopWatch.RUNNING)
        {
            btn.getBackground ().setColorFilter (Color.argb (255, 255, 255, 0), PorterDuff.Mode.MULTIPLY);
            btn.setText(R.string.stopWatch_Pause);
        }
        else
        {
            btn.getBackground().setColorFilter (Color.GREEN, PorterDuff.Mode.MULTIPLY);
            if(mStopWatch.GetRest () == 0)
            {
                btn.setText(R.string.stopWatch_Start);
            }
            else
            {
                btn.setText(R.string.stopWatch_Resume);
            }
        }
    }

    /**
     * A Handler built without a Looper argument binds to the looper of the thread constructing the
     * dialog, which is how messages from the timer thread get ShowTime run there.
     */
    final Handler handler = new Handler ()
    {
        public void handleMessage (Message msg)
        {
            ShowTime ();
        }

    };

    /**
     * Runs on the Timer thread; it only posts an empty message and touches no views.
     */
    private void ShowTimeThread ()
    {
        handler.sendEmptyMessage (0);
    }

    /**
     * Each field is zero-padded to two digits; hours of three or more digits are kept whole, so
     * 123 hours shows as "123:00:00".
     */
    static public String getTimeString (int hours, int minutes, int seconds)
    {
        String hoursStr = String.valueOf (hours);

        String minutesStr = String.valueOf (minutes);

        String secondsStr = String.valueOf (seconds);

        // hours padded to at least two digits
        String timeString = hoursStr;
        if (hoursStr.length () == 1)
        {
            hoursStr = "0" + hoursStr;

            timeString = hoursStr;
        }

        // minutes possible values: 00, 01 .. 59
        if (minutesStr.length () == 1)
        {
            minutesStr = "0" + minutesStr;
            timeString = timeString + ":" + minutesStr;
        }
        else
        {
            timeString = timeString + ":" + minutesStr;
        }

        // seconds possible values: 00, 01 .. 59
        if (secondsStr.length () == 1)
        {
            secondsStr = "0" + secondsStr;
            timeString = timeString + ":" + secondsStr;
        }
        else
        {
            timeString = timeString + ":" + secondsStr;
        }

        return timeString;
    }

    /**
     * Splits milliseconds into whole seconds, minutes and hours, dropping the sub-second rest.
     * Example: 3725400 ms gives s 3725, seconds 5, m 62, minutes 2, hours 1, shown as "01:02:05".
     */
    static public String getTimeString(long t)
    {
        long s = t / 1000;
        int seconds = (int) (s % 60);
        long m = s / 60;
        int minutes = (int) m % 60;
        int hours = (int) m / 60;

        return getTimeString (hours, minutes, seconds);
    }

    private void ShowTime()
    {
        TextView t = (TextView) findViewById(R.id.swTime);

        t.setText (getTimeString (mStopWatch.GetTime()));

        // White while running, yellow while paused with time banked; idle with zero time leaves
        // the colour as it was.
        if(mStopWatch.GetStatus () == StopWatch.RUNNING)
            t.setTextColor (Color.WHITE);
        else if (mStopWatch.GetRest () != 0)
            t.setTextColor (Color.YELLOW);
    }
}
