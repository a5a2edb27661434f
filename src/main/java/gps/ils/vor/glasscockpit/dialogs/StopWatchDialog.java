/*
 * Dialog that displays one StopWatch and lets the user start or pause it, reset it and close the
 * dialog. onCreate builds the views and starts a Timer that fires every 200 ms, and both close and
 * onDetachedFromWindow cancel it. The static isOpened flag is shared by all instances: onCreate
 * sets it, and close, onDetachedFromWindow and clearOpened reset it. updateButtons and updateTime
 * redraw the views from the stopwatch's status, rest and elapsed time, and updateOnUiThread hands
 * work to the activity's UI thread.
 */
package gps.ils.vor.glasscockpit.dialogs;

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
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.StopWatch;

import java.util.Timer;

public final class StopWatchDialog
   extends Dialog
   implements View.OnClickListener
   {
   /**
    * Static, so it reports whether any stopwatch dialog is open, not a particular one.
    */
   private static boolean isOpened;
   private Activity activity;
   private Timer timer;
   private StopWatch stopWatch;
   private boolean hideUi;

   public StopWatchDialog( FIFActivity activity, StopWatch stopWatch,
            boolean fullscreenMode )
      {
      super(activity);
      this.activity = activity;
      this.stopWatch = stopWatch;
      hideUi = fullscreenMode;
      setCanceledOnTouchOutside(false);
      AppUtils.setBackCallback(StopWatchDialog.this,
         new DispatchRunnable(StopWatchDialog.this,0));
      }

   /**
    * Views may only be changed on the UI thread, so callers on other threads use this to hand work
    * to the activity.
    */
   public static void updateOnUiThread( StopWatchDialog dlg )
      {
      dlg.activity.runOnUiThread(
         new DispatchRunnable(dlg,1));
      }

   public static boolean isOpened()
      {
      return isOpened;
      }

   public static void clearOpened()
      {
      isOpened = false;
      }

   /**
    * Timer.cancel has no effect on a timer that is already cancelled, so close and
    * onDetachedFromWindow can both run without harm. Exceptions from dismiss are dropped.
    */
   public void close()
      {
      if ( timer != null ) timer.cancel();
      isOpened = false;
      try { dismiss(); } catch (Exception ignored) {}
      }

   public void updateButtons()
      {
      Button button = (Button)findViewById(R.id.startStop);
      // Status 1 shows a yellow-tinted Pause button. Any other status shows a green button
      // labelled Start when getRest() is zero and Resume otherwise.
      if ( stopWatch.getStatus() == 1 )
         {
         button.getBackground().setColorFilter(
            Color.argb(255, 255, 255, 0), PorterDuff.Mode.MULTIPLY);
         button.setText(R.string.stopWatch_Pause);
         }
      else
         {
         button.getBackground().setColorFilter(Color.GREEN,PorterDuff.Mode.MULTIPLY);
         if ( stopWatch.getRest() == 0 )
            button.setText(R.string.stopWatch_Start);
         else
            button.setText(R.string.stopWatch_Resume);
         }
      }

   public void updateTime()
      {
      TextView timeText = (TextView)findViewById(R.id.swTime);
      long elapsedMs = stopWatch.getElapsedTime();
      // For example, 3725000 ms gives 3725 s, so sec is 5, minutes is 62, min is 2 and hour is 1,
      // which displays as "01:02:05". Hours never wrap, so 100 hours displays as "100".
      long elapsedSec = elapsedMs/1000;
      int sec = (int)(elapsedSec%60);
      int minutes = (int)(elapsedSec/60);
      int min = minutes%60;
      int hour = minutes/60;
      String hhStr = String.valueOf(hour);
      if (hhStr.length()==1) {
        hhStr = "0"+hhStr;
        }
      String hStr = hhStr+":";
      String mmStr = String.valueOf(min);
      if (mmStr.length()==1) {
        hStr+="0" + mmStr;
      } else {
        hStr+=mmStr;
      }
      String ssStr = String.valueOf(sec);
      if (ssStr.length()==1) {
        hStr+=":0" + ssStr;
      } else {
        hStr+=":" + ssStr;
      }

      timeText.setText(hStr);
      // When the status is not 1 and getRest() is zero, the colour is left as it was.
      if ( stopWatch.getStatus() == 1 )
         timeText.setTextColor(Color.WHITE);
      else
         if ( stopWatch.getRest() != 0 ) timeText.setTextColor(Color.YELLOW);
      }

   public void onBackPressed()
      {
      close();
      }

   public void onClick( View view )
      {
      // The clicked view is matched by identity against each button found in the layout, not by
      // id.
      if ( view == findViewById(R.id.startStop) )
         {
         stopWatch.toggle();
         updateButtons();
         }
      else
      if ( view == findViewById(R.id.reset) )
         {
         // The time is redrawn at once so the reset shows before the next timer tick.
         stopWatch.reset();
         updateTime();
         updateButtons();
         }
      else
      if ( view == findViewById(R.id.closeDialog) )
         {
         close();
         }
      }

   public void onCreate( Bundle savedInstanceState )
      {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.dlg_stop_watch_set);
      TextView header = (TextView)findViewById(R.id.stopWatchName);
      if ( stopWatch.mOrderForName == 1 )
         header.setText(R.string.stopWatch_Heading1);
      else
         header.setText(R.string.stopWatch_Heading2);
      updateButtons();
      Button resetBtn = (Button)findViewById(R.id.reset);
      resetBtn.getBackground().setColorFilter(
         Color.argb(255, 220, 20, 60),PorterDuff.Mode.MULTIPLY);
      resetBtn.setOnClickListener(this);
      ((Button)findViewById(R.id.startStop)).setOnClickListener(this);
      ((Button)findViewById(R.id.closeDialog)).setOnClickListener(this);
      updateTime();
      // Refreshes every 200 ms starting immediately. The timer is created in onCreate and
      // cancelled in close and on detach.
      timer = new Timer();
      StopWatchTimerTask timerTask = new StopWatchTimerTask(this);
      timer.schedule(timerTask,0,200);
      // The flag is set only after the timer has been scheduled, so it means the dialog's views
      // exist and refresh is running.
      isOpened = true;
      }

   public void onDetachedFromWindow()
      {
      super.onDetachedFromWindow();
      // This covers a dialog that leaves the window without going through close, so the timer does
      // not keep firing after the views are gone.
      if ( timer != null ) timer.cancel();
      isOpened = false;
      }

   public void show()
      {
      // The window is shown while it cannot take focus, so hideSystemUi can be applied to its
      // decor view before the dialog is focused. The flag is then cleared so that the dialog's
      // buttons can receive input.
      if ( hideUi )
         {
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
         super.show();
         FIFActivity.hideSystemUi(getWindow().getDecorView());
         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
         }
      else super.show();
      }
   }
