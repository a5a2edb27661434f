package gps.ils.vor.glasscockpit.activities.customize;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class TabsPagerAdapter
extends FragmentStateAdapter {
    private final ScreenCustomizePager pager;

    public TabsPagerAdapter(ScreenCustomizePager screenCustomizePager) {
        super(screenCustomizePager);
        this.pager = screenCustomizePager;
    }

    /**
     * Maps the tab code at this position to a new fragment. Unknown codes and code 0 both fall
     * back to the values page.
     */
    @Override
    public final Fragment createFragment(int position) {
        switch (this.pager.tabs[position]) {
            default: {
                return new CustomizeValuesFragment();
            }
            case 8: {
                return new AutozoomSettingsFragment();
            }
            case 7: {
                return new MapOverlaysFragment();
            }
            case 6: {
                return new MapZoomFragment();
            }
            // Code 5 gives a combined weather and terrain page when screen 1 is displayed, and a
            // weather-only page otherwise.
            case 5: {
                if (this.pager.screenDisplaying == 1) {
                    return new WeatherTerrainFragment();
                }
                return new WeatherCustomizeFragment();
            }
            case 4: {
                return new TerrainFragment();
            }
            case 3: {
                return new CustomizeLinesFragment();
            }
            case 2: {
                return new AirspaceSettingsFragment();
            }
            case 1: {
                return new ObjectsCustomizeFragment();
            }
            case 0: 
        }
        return new CustomizeValuesFragment();
    }

    /**
     * One page per entry in the pager's tabs array, so an empty array shows no pages.
     */
    @Override
    public final int getItemCount() {
        return this.pager.tabs.length;
    }
}
