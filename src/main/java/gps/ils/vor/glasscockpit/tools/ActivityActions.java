/*
 * Declares callbacks that report an activity's start, stop, pause and call-sign result, each
 * tagged with a request code, plus plain text messages.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;

public interface ActivityActions {
    void notifyResult(int requestCode, Activity activity, String callSign);

    void notifyStart(Activity activity, int requestCode);

    void notifyStop(Activity activity, int requestCode);

    void notifyPause(Activity activity, int requestCode);

    void notifyMessage(Activity activity, String message);
}
