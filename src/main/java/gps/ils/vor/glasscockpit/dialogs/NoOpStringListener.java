/*
 * Result callback tied to an AboutDialog that ignores every string it receives.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class NoOpStringListener implements ResultCallback {
    @Override
    public void onResult(String result) {}

    final AboutDialog outer;

    public NoOpStringListener(AboutDialog o) {
        outer = o;
    }
}
