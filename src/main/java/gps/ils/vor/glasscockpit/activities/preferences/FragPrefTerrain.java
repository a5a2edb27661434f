/*
 * Shows the terrain-detail preferences and keeps the summary of the terrain-colors entry in step
 * with the current color settings. On creation it posts its page title on the default event bus,
 * loads the XML, and wires the colors entry to a dialog listener. It then writes the first
 * summary. The same summary method is called again through TerrainChangeCallback after the dialog
 * changes the settings, and it reads shared static fields in AirDataHelper.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.PreferenceFragmentCompat;

import org.greenrobot.eventbus.EventBus;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

// Fragment for preferences in the group "Terrain detail"
public class FragPrefTerrain extends PreferenceFragmentCompat
{

    /**
     * Builds a three-part summary from static fields, so it must run after those fields change in
     * order to show current values. It does nothing when the preference is absent.
     */
    public final void updateColorSummary() {
        Preference pref = findPreference("terrainColors");
        if (pref == null)
            return;
        // Only the value 1 selects the Garmin naming and black as the color above the upper
        // threshold; every other value selects the app name and green.
        boolean garmin = AirDataHelper.mSafeTerrainColor == 1;
        String unit = UnitConverter.getHeightUnitName();
        // Both thresholds are converted to the current height unit and rounded to whole numbers.
        // For example, converted values 1000 and 500 with unit "ft" give "..., ≥ 1000 ft, Red <
        // 500 ft".
        int heightOverGreen = Math.round(UnitConverter.convertHeight(AirDataHelper.mGreenHeightOverTerrain,
                1, UnitConverter.getHeightUnit()));
        int heightOverYellow = Math.round(UnitConverter.convertHeight(AirDataHelper.mYellowHeightOverTerrain,
                1, UnitConverter.getHeightUnit()));
        String garminName = getString(garmin ? R.string.Garmin_name : R.string.app_name);
        String higherColor = getString(garmin ? R.string.colors_Black : R.string.colors_Green);
        String higherLeft = getString(R.string.colors_Red);
        // The lines are joined with a newline so the scheme name and thresholds sit under the base
        // summary text.
        pref.setSummary(getString(R.string.prefs_s_terrainColors) + '\n' + garminName + ", " + higherColor
                + " \u2265 " + heightOverGreen + " " + unit + ", " + higherLeft + " < "
                + heightOverYellow + " " + unit);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        EventBus bus = EventBus.getDefault();
        // The title is posted before the view is built so the host can update its title bar as the
        // page appears.
        ListUtils.postPageTitle(R.string.prefs_t_terraindetail, false, bus);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_terrain, rootKey);
        Preference terrainColorsPref = getPreferenceManager().findPreference("terrainColors");
        if (terrainColorsPref != null)
            terrainColorsPref.setOnPreferenceClickListener(new TerrainDialogClickListener(this));
        // Sets the initial summary; later updates come only through the dialog callback.
        updateColorSummary();
    }

}
