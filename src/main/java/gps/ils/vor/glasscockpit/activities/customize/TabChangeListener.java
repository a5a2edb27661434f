/*
 * When a page is selected, maps its position to a tab type through the pager's tabs array, makes
 * it current and saves it in default preferences.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

public final class TabChangeListener extends ViewPager2.OnPageChangeCallback {

    final ScreenCustomizePager owner;

    public TabChangeListener(ScreenCustomizePager owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageSelected(int position) {
        // The position indexes tabs, so tabs needs an entry for every page. apply() writes in the
        // background without blocking.
        ScreenCustomizePager.setCurrentTabType(this.owner, this.owner.tabs[position]);
        // Remember the last selected tab in preferences
        PreferenceManager.getDefaultSharedPreferences(this.owner)
                .edit().putInt("ScreenCustomizePager.lastTab", this.owner.tabs[position]).apply();
    }
}
