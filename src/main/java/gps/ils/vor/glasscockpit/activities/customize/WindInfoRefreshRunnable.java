/*
 * Refreshes the wind info in the weather fragment's view. It reschedules itself every second on
 * the fragment's handler until a current wind manifest exists.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.data.wind.WindRepository;

public final class WindInfoRefreshRunnable implements Runnable {
    final WeatherCustomizeFragment fragment;

    public WindInfoRefreshRunnable(WeatherCustomizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Stops without rescheduling once the fragment has no root view.
        if (WeatherCustomizeFragment.getRoot(this.fragment) == null) {
            return;
        }

        WeatherCustomizeFragment.populateWindInfo(WeatherCustomizeFragment.getRoot(this.fragment));
        if (WindRepository.getCurrentManifest() == null) {
            WeatherCustomizeFragment.getWindInfoHandler(this.fragment).postDelayed(this, 1000L);
        }
    }
}
