package gps.ils.vor.glasscockpit.activities.aircraft;

import android.app.Activity;

import java.util.TimerTask;

// Timer task that removes the aircraft item highlight on the UI thread
public final class HighlightTimerTask extends TimerTask
{
   final AircraftListAdapter adapter;
   final int position;

   /**
    * The position is fixed when the task is made and is read later by ClearHighlightRunnable.
    */
   public HighlightTimerTask(AircraftListAdapter owner, int position)
   {
      super();
      this.adapter = owner;
      this.position = position;
   }

   @Override
   public void run()
   {
      // The timer runs on a background thread, so the adapter change is posted to the UI thread.
      // The adapter's context must be an Activity.
      Activity activity = (Activity) AircraftListAdapter.getContext(adapter);
      activity.runOnUiThread(new ClearHighlightRunnable(this));
   }
}
