/*
 * A result callback that ignores every code it receives; onResult has an empty body.
 */
package gps.ils.vor.glasscockpit.dialogs;

public class NullCodeListener
implements ResultCallback {
    @Override
    public final void onResult(String code) {
    }
}
