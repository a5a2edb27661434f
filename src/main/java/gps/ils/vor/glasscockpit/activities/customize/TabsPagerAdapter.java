/*
 * Supplies one page fragment per entry of the pager's tabs array, choosing the fragment class from
 * that entry's tab constant. The page count is the array length, so the array's order sets the tab
 * order. The weather tab also depends on which screen the pager is customizing.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class TabsPagerAdapter
extends FragmentStateAdapter {
    /**
     * This activity supplies both the tab list and the screen number read during fragment
     * creation.
     */
    private final ScreenCustomizePager pager;

    public TabsPagerAdapter(ScreenCustomizePager screenCustomizePager) {
        super(screenCustomizePager);
        this.pager = screenCustomizePager;
    }

    @Override
    public final Fragment createFragment(int position) {
        // The position indexes the pager's tabs array, so it must stay below tabs.length.
        switch (this.pager.tabs[position]) {
            // Any tab value without a case gets the values page.
            default: {
                return new CustomizeValuesFragment();
            }
            case ScreenCustomizePager.TAB_AUTOZOOM: {
                return new AutozoomSettingsFragment();
            }
            case ScreenCustomizePager.TAB_MAP_OVERLAYS: {
                return new MapOverlaysFragment();
            }
            case ScreenCustomizePager.TAB_MAP: {
                return new MapZoomFragment();
            }
            // TAB_WEATHER gives a combined weather and terrain page when screen 1 is displayed, and a
            // weather-only page otherwise.
            case ScreenCustomizePager.TAB_WEATHER: {
                // The screen number is read when the page is created.
                if (this.pager.screenDisplaying == 1) {
                    return new WeatherTerrainFragment();
                }
                return new WeatherCustomizeFragment();
            }
            case ScreenCustomizePager.TAB_TERRAIN: {
                return new TerrainFragment();
            }
            case ScreenCustomizePager.TAB_COLORS: {
                return new CustomizeLinesFragment();
            }
            case ScreenCustomizePager.TAB_AIRSPACES: {
                return new AirspaceSettingsFragment();
            }
            case ScreenCustomizePager.TAB_OBJECTS: {
                return new ObjectsCustomizeFragment();
            }
            // The values tab has no body and exits the switch to the return below.
            case ScreenCustomizePager.TAB_VALUES: 
        }
        return new CustomizeValuesFragment();
    }

    @Override
    public final int getItemCount() {
        // Must match the tabs array indexed in createFragment.
        return this.pager.tabs.length;
    }
}
