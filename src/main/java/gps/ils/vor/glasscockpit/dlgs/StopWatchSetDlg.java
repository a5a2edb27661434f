/*
 * A dialog shows one StopWatch and drives it through start/pause, reset and close buttons. Once
 * created, a Timer refreshes the time text every 200 ms by posting to the activity's UI thread. A
 * static flag tells callers whether a copy is open. onCreate sets it, and closing, detaching or
 * resetOpened clear it. Closing by button, back key or back callback stops the timer before
 * dismissing.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.StopWatch;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class StopWatchSetDlg  extends Dialog implements View.OnClickListener
{
	private StopWatch mSW = null;
	private Activity mActivity = null;
	private Timer mTimer;
	private boolean hideUi = false;
	/**
	 * The flag is static, so it is shared by every instance.
	 */
	private static boolean isOpened = false;
	
	public StopWatchSetDlg(Activity activity, StopWatch sw, boolean hideAndroidUi) 
	{
		super(activity); 
		mActivity =activity;
		mSW = sw;
		hideUi = hideAndroidUi;
		setCanceledOnTouchOutside(false);
		// The back callback goes through FinishDlg so the refresh timer is cancelled.
		AppUtils.setBackCallback(this, () -> FinishDlg());
	}

	/**
	 * mTimer is still null if onCreate never ran. Cancelling first stops further UI updates from
	 * being posted.
	 */
	private void FinishDlg()
	{
		if (mTimer != null)
			mTimer.cancel();

		isOpened = false;
		try {
			dismiss();
		} catch (Exception e) {}
	}
	
	/**
	 * The tint is multiplied over the button background. Running (status 1) shows yellow with
	 * Pause. Otherwise the tint is green, with Start when GetRest() is 0 and Resume when it is
	 * not.
	 */
	private void SetStartStopColor()
	{
		Button btnStartStop = (Button)findViewById(R.id.startStop);

		// status 1 = running
		if (mSW.GetStatus() == 1)
		{
			btnStartStop.getBackground().setColorFilter(	//startStop background
					Color.argb(255,255, 255, 0), PorterDuff.Mode.MULTIPLY);
			btnStartStop.setText(R.string.stopWatch_Pause);
		}
		else
		{
			btnStartStop.getBackground().setColorFilter(	//startStop background
					Color.GREEN, PorterDuff.Mode.MULTIPLY);
			if (mSW.GetRest() == 0)
				btnStartStop.setText(R.string.stopWatch_Start);
			else
				btnStartStop.setText(R.string.stopWatch_Resume);
		}
	}
    
	/**
	 * Each part is zero-padded to two digits, so (5, 7, 30) gives "05:07:30". Longer values stay
	 * as they are, so 100 hours gives "100:…".
	 */
	public static String getTimeString(int hour, int minute, int second)
	{
		String s = String.valueOf(hour);
		if (s.length() == 1)
			s = "0" + s;

		String m;
		m = String.valueOf(minute);
		if (m.length() == 1)
			m = s + ":0" + m;
		else 
			m = s + ":" + m;
		
		m += ":";
		s = String.valueOf(second);
		if (s.length() == 1)
			m += "0" + s;
		else 
			m += s;

		return m;
	}

	/**
	 * Leftover milliseconds are dropped and hours do not wrap. Example: 3723456 ms gives 3723 s,
	 * so s = 3, m = 62 % 60 = 2, h = 1, giving "01:02:03".
	 */
	public static String getTimeString(long msec)
	{
		int h,m,s;
		
		long sec = msec / 1000;
		s = (int)(sec % 60);
		m = (int)(sec / 60) % 60;
		h = (int)(sec / 3600);

		return getTimeString(h, m, s);
	}
	
	public static boolean isAlreadyOpened()
	{
		return isOpened;
	}

	public static void resetOpened()
	{
		isOpened = false;
	}

	/**
	 * When the watch is stopped and GetRest() is 0, the text colour is left unchanged.
	 */
	private void showTime()
    {
		TextView tv = (TextView)findViewById(R.id.swTime);
		tv.setText(getTimeString(mSW.GetTime()));
		if (mSW.GetStatus() == 1)
			tv.setTextColor(Color.WHITE);
		else if (mSW.GetRest() != 0)
			tv.setTextColor(Color.YELLOW);
    }
    
	/**
	 * Timer tasks run on a background thread, but views must be touched on the UI thread.
	 */
	private void showTimeOnUiThread()
    {
		mActivity.runOnUiThread(() -> showTime());
    }

	@Override
	public void onBackPressed() 
	{
		FinishDlg();
	}
	
	@Override
	public void onClick(View v) 
	{
		if (v == findViewById(R.id.startStop))
		{
			mSW.StartStop();
			SetStartStopColor();
		}
		else if (v == findViewById(R.id.reset))
		{
			// The time is redrawn at once instead of waiting up to 200 ms for the next tick.
			mSW.Reset();
			showTime();
			SetStartStopColor();
		}
		else if (v == findViewById(R.id.closeDialog))
		{
			FinishDlg();
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_stop_watch_set);
        
        TextView nameView = (TextView)findViewById(R.id.stopWatchName);
        // mOrderForName 1 selects the first heading, and any other value selects the second.
        if (mSW.mOrderForName == 1) 
        	nameView.setText(R.string.stopWatch_Heading1);
        else
        	nameView.setText(R.string.stopWatch_Heading2);
        
		SetStartStopColor();
		Button btn = (Button)findViewById(R.id.reset);
		btn.getBackground().setColorFilter(	//reset background
				Color.argb(255, 220, 20, 60), PorterDuff.Mode.MULTIPLY);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.startStop);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.closeDialog);
		btn.setOnClickListener(this);
		
        showTime();
		mTimer = new Timer();
		// The first refresh runs immediately, then one every 200 ms.
		mTimer.schedule(new TimerTask() 
		{
			@Override
			public void run() 
			{
				showTimeOnUiThread();
			}
		}, 0, 200);

		isOpened = true;
    }

	/**
	 * Detaching also covers dismissals that skip FinishDlg. Calling cancel a second time on a
	 * Timer has no effect.
	 */
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (mTimer != null)
			mTimer.cancel();
		isOpened = false;
	}

	/**
	 * Works like SetValuesDlg.show(), but hides the UI through FIFActivity.hideSystemUi.
	 */
	@Override
	public void show()
	{
		if (hideUi) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideSystemUi(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
}
