/*
 * Selection callback for SunriseSunsetDialog written as a Kotlin Function1; it switches the
 * dialog's UTC mode, stores the choice in the default SharedPreferences and recomputes the times.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import kotlin.jvm.functions.Function1;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;

public final class SunUtcToggleListener implements Function1<Object, Object> {

    final SunriseSunsetDialog owner;

    public SunUtcToggleListener(SunriseSunsetDialog dialog) {
        owner = dialog;
    }

    @Override
    public final Object invoke(Object checkedId) {
        // Index 0 selects UTC
        boolean newUtcValue = ((Integer) checkedId).intValue() == 0;
        // Reselecting the option already in effect skips the save and the recompute.
        if (newUtcValue != SunriseSunsetDialog.isShowingUtc(owner)) {
            owner.setUtcMode(newUtcValue);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner.getContext());
            TimeDisplayPrefs.saveUtcSetting(prefs, newUtcValue);
            owner.updateSunTimes();
        }
        // The Function1 result is always null.
        return null;
    }
}
