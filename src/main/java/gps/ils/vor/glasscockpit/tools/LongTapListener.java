/*
 * One-method callback run on a long tap, with a flag from the caller.
 */
package gps.ils.vor.glasscockpit.tools;

/** Listener of the map's long tap; the touch handler passes whether the finger was lifted. */

public interface LongTapListener
  {
  void onLongTap(boolean tapAllowed);
  }
