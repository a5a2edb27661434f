/*
 * Carries the display settings of one info message: priority, duration, info type, sound flag and
 * an optional navigate callback, plus a per-instance id. Static fields hold shared default
 * durations for particular message kinds and the counter that numbers instances in creation order.
 * The constructor sets the info type to IMPORTANT_INFORMATION and clears the other settings, so
 * callers set what they need afterwards.
 */
package gps.ils.vor.glasscockpit.tools;

public class InfoMessageHeader {

      /**
       * The field is public, so a direct assignment skips the range check that setPriority
       * applies.
       */
      public int priority = 5;  
      public long duration; public int infoType; public boolean sound;
      public gps.ils.vor.glasscockpit.tools.NavigateActionListener navigateListener;
      /**
       * These static durations can be changed at run time, and the new value is shared by every
       * reader from then on.
       */
      public static long mapTapObjectDuration = 5000L;

      private int id;
      public static int messageIdCount;

      /**
       * The id is fixed at construction and has no setter.
       */
      public final int getId() { return id;}

      public InfoMessageHeader() {
          duration=0; infoType=IMPORTANT_INFORMATION; sound=false; navigateListener=null;
          // Ids come from a shared static counter that is not synchronized, so they are unique
          // only when messages are built on one thread.
          id=messageIdCount++;
      }

      /**
       * Values outside 0..13 fall back to the default 5 rather than being rejected, so 14 or -1
       * both become 5.
       */
      public final void setPriority(int newPriority) { priority = newPriority; if (priority < PRIORITY_MIN || priority > PRIORITY_NOW_REMOVE_ALL) priority = 5; }

     
      public static long airspaceDuration = 20000L;
      public static long dmeAlertDuration = 20000L;
      public static long alarmClockDuration = 20000L;
      public static long gpsLossDuration = 20000L;
      public static long routeSwitchDuration = 20000L;
      public static long infoWithReminderDuration=60*60*1000L;
      
      /**
       * Priorities 0..10 are ordinary levels and 11..13 are the "now" variants; setPriority
       * accepts the whole 0..13 range.
       */
      public static final int PRIORITY_MIN=0; public static final int PRIORITY_MAX = 10; public static final int PRIORITY_NOW=11; public static final int PRIORITY_NOW_REMOVE_INFORMATION=12; public static final int PRIORITY_NOW_REMOVE_ALL=13;
      
      /**
       * NO_MSG lies outside the info type values 0 to 2, so it cannot be mistaken for a real type.
       */
      public static final int NO_MSG = -1;
      public static final int TAP_INFORMATION = 0; public static final int IMPORTANT_INFORMATION = 1; public static final int DANGER = 2; 
}
