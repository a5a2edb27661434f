/*
 * Top-anchored, semi-transparent progress dialog that shows a percentage and a sector array in a
 * WindMeasureProgress view while work runs elsewhere. setProgressAsync and externalDismissDlgAsync
 * may be called off the UI thread, so they post their work through the owner activity. Cancel,
 * back press and the back callback all go through dismissDlg, which notifies OnCancelListener; the
 * external dismiss does not.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.LocaleHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.WindMeasureProgress;

public class CircleProgressDlg extends Dialog implements View.OnClickListener
{    
	public interface OnCancelListener
	{
		void cancelPressed();
	}
	
	private boolean hideUI;
	private OnCancelListener listener;
	private Activity ownerActivity;
	
	/**
	 * Static, so one setOwnerHeight call applies to every later dialog; onCreate offsets the
	 * window by a fortieth of it, e.g. 1500/40 = 37 px from the top.
	 */
	private static int ownerHeight=1500;

	public CircleProgressDlg(Activity ownerActivity, Context context, boolean hideUI, OnCancelListener listener)
	{
		super(context);
		this.hideUI=hideUI;
		this.listener=listener;
		this.ownerActivity=ownerActivity;
		setCanceledOnTouchOutside(false);
		
		Window window=getWindow();
		// NOT_TOUCH_MODAL passes touches outside the dialog to the window behind, and
		// NOT_FOCUSABLE leaves input focus with that window.
		window.addFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setGravity(Gravity.TOP);
		
		AppUtils.setBackCallback(this, ()->
				{
					dismissDlg();
				});
	}
	
	public static void setOwnerHeight(int _ownerHeight)
	{
		ownerHeight=_ownerHeight;
	}
	
	public void dismissDlg()
	{
		// The listener is notified before dismiss, even when dismiss then throws.
		listener.cancelPressed();
		try
		{
			dismiss();
		}
		catch(Exception e){}
	}
	
	public void externalDismissDlgAsync()
	{
		ownerActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					dismiss();
				}
				catch(Exception e){}
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		dismissDlg();
	}
	
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.cancelButton:
			dismissDlg();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{  
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_circle_progress);
		// Paired with setRequestOrientation in onDetachedFromWindow, which runs when the dialog
		// leaves the screen.
		LocaleHelper.fixCurrentOrientation(ownerActivity);

		Window window=getWindow();
		WindowManager.LayoutParams params=window.getAttributes();
		params.dimAmount=0;
		params.alpha=0.65f;
		params.y=ownerHeight/40;
		window.setAttributes(params);

		View view=findViewById(R.id.cancelButton);
		view.setOnClickListener(this);
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		LocaleHelper.setRequestOrientation(ownerActivity);
	}
	
	public void setProgressAsync(int donePoints, int totalPoints, boolean[] sectorsArr)
	{
		// donePoints is clamped to the range 0 to totalPoints; e.g. 7 of 9 gives 77.78, which
		// rounds to 78%. With totalPoints 0 the division is 0/0, which is NaN, and Math.round
		// turns that into 0%.
		if (donePoints<0)
			donePoints=0;
		if (donePoints>totalPoints)
			donePoints=totalPoints;
		int percent=Math.round(donePoints*100.0f/totalPoints);
		
		ownerActivity.runOnUiThread(new Runnable()
		{ 
		     @Override
		     public void run()
		     { 
		    	 ((TextView)findViewById(R.id.totalPointsText)).setText(Integer.toString(percent)+"%");
		    	 WindMeasureProgress progressView=(WindMeasureProgress)findViewById(R.id.progress);
		    	 progressView.setSectorsArr(sectorsArr);
		     }
		}); 
	}
	
	@Override
	public void show()
	{
		if (this.hideUI)
		{
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideSystemUi(getWindow().getDecorView());
			// This also removes the NOT_FOCUSABLE added in the constructor, so the dialog becomes
			// focusable only on the hideUI path.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
}
