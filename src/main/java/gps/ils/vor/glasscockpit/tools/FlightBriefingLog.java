/*
 * Accumulates briefing messages built from string resources, mirrors each one to the Android log,
 * and renders them as colored text. It also relays short progress strings and cancellation checks
 * to a listener. addEntry stores the text and level and raises maxLevel, and buildText and
 * getMaxLevel read them back under the same lock. copy returns an empty log that still sends its
 * progress to the same listener and context.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.route.FlightBriefing;
import gps.ils.vor.glasscockpit.activities.route.FlightBriefingProgressListener;

import java.util.ArrayList;

/**
 * Collects leveled briefing messages and forwards progress text to an optional listener; entry
 * methods are synchronized, while context and listener are volatile so the progress calls can read
 * them without the lock.
 */
public final class FlightBriefingLog
{
  /**
   * The levels are ordered, so all later tests use >=, and any level above ERROR is logged and
   * colored the same as ERROR.
   */
  public static final int NONE = 0;
  public static final int INFO = 1;
  public static final int WARNING = 2;
  public static final int ERROR = 3;

  private static final String TAG = "FlightBriefing";

  /**
   * entries and levels are parallel lists: index i of one always matches index i of the other.
   */
  private final ArrayList<String> entries;
  private final ArrayList<Integer> levels;
  /**
   * Highest level added so far; stays NONE until the first entry.
   */
  private int maxLevel;
  private volatile Context context;
  private volatile FlightBriefingProgressListener progressListener;

  public FlightBriefingLog(Context context) {
    entries = new ArrayList<String>();
    levels = new ArrayList<Integer>();
    maxLevel = NONE;
    this.context = context;
  }

  /**
   * type and id are string resource ids: type gives the prefix, and id gives the format that args
   * fill. The level is stored as given, without validation.
   */
  public synchronized void addEntry(Object[] args, int level, int type, int id) {
    String msg;
    try {
      // A failed resource lookup or format is still logged as "?: " plus the exception, so
      // addEntry never throws from formatting.
      msg = context.getString(type) + ": " + context.getString(id, args);
    }
    catch( Exception e )
      { msg = "?: " + e; }
    entries.add(msg);
    levels.add(level);
    // maxLevel only ever grows, so one ERROR entry keeps getMaxLevel at ERROR for the life of the
    // log.
    if( level > maxLevel )
      maxLevel = level;
    if( level >= ERROR )
      Log.e(TAG, msg);
    else if( level >= WARNING )
      Log.w(TAG, msg);
    else
      Log.i(TAG, msg);
  }

  /**
   * Both colors are looked up before the loop, so buildText needs a usable context even when the
   * log is empty.
   */
  public synchronized SpannableStringBuilder buildText() {
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    // Levels at or above ERROR are shown red, those at WARNING orange, and the rest uncolored.
    int errorColor = context.getColor(R.color.warning_red);
    int warningColor = context.getColor(R.color.warning_orange);
    for( int i=0; i<entries.size(); i++ ) {
      // Entries are separated by a blank line, with none before the first.
      if (i > 0)
        ssb.append("\n\n");
      int level = levels.get(i);
      if( level >= ERROR )
        ssb.append(AppUtils.colorText(errorColor, entries.get(i)));
      else if (level >= WARNING)
        ssb.append(AppUtils.colorText(warningColor, entries.get(i)));
      else
        ssb.append(entries.get(i));
    }
    return ssb;
  }

  /**
   * The copy shares context and listener but starts with no entries and maxLevel NONE.
   */
  public FlightBriefingLog copy() {
    FlightBriefingLog log = new FlightBriefingLog(context);
    log.progressListener = progressListener;
    return log;
  }

  /**
   * The throwable's string form is the only format argument, and the entry is always at ERROR
   * level, which raises maxLevel to ERROR.
   */
  public void logException(int type, Throwable t) {
    addEntry(new Object[] {String.valueOf(t)}, ERROR, type, R.string.flightBriefingLog_Unexpected);
  }

  public synchronized int getMaxLevel()
    { return maxLevel; }

  public boolean isStopRequested() {
    // Reads the volatile field once so a concurrent setProgressListener cannot null it between the
    // check and the call.
    FlightBriefingProgressListener listener = progressListener;
    return listener != null && listener.isCancelled();
  }

  public synchronized boolean isEmpty()
    { return entries.isEmpty(); }

  /**
   * Progress text is best effort: with no listener, or when formatting or the update throws, the
   * message is dropped.
   */
  public void sendMessage(int id, Object... args) {
    FlightBriefingProgressListener listener = progressListener;
    if( listener != null ) {
      try {
        listener.updateProgress(context.getString(id, args));
      }
      catch( Exception e )
        { }
    }
  }

  public void sendTitledMessage(int titleId, int messageId, Object... args) {
    FlightBriefingProgressListener listener = progressListener;
    if( listener != null ) {
      try {
        // Title and message are joined by a newline. If either lookup throws, the whole update is
        // dropped, not only the failing part.
        listener.updateProgress(context.getString(titleId) + "\n" +
            context.getString(messageId, args));
      }
      catch( Exception e )
        { }
    }
  }

  /**
   * Only the context is replaced. Entries already added keep the text formatted with the earlier
   * context.
   */
  public void setContext(FlightBriefing context)
    { this.context = context; }

  public void setProgressListener(FlightBriefingProgressListener listener)
    { progressListener = listener; }
}
