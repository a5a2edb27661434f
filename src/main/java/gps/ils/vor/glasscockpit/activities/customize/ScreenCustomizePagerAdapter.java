/*
 * Supplies ViewPager2 with the customize pages. The pager's tabs array lists page type codes in
 * display order, its length is the page count, and createFragment builds a new fragment for the
 * code at each position. For example, tabs {5, 0} gives the weather page followed by the values
 * page.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class ScreenCustomizePagerAdapter extends FragmentStateAdapter
{
    private final ScreenCustomizePager pager;

    public ScreenCustomizePagerAdapter(ScreenCustomizePager p)
    {
        super(p);
        pager = p;
    }

    @Override public Fragment createFragment(int position)
    {
        switch (pager.tabs[position])
        {
            case 0:
                return new ScreenCustomizeFragValues();
            case 1:
                return new ScreenCustomizeFragObjects();
            case 2:
                return new ScreenCustomizeFragAirspaces();
            case 3:
                return new ScreenCustomizeFragColors();
            case 4:
                return new ScreenCustomizeFragTerrain();
            case 5:
                return new ScreenCustomizeFragWeather();
            // Any code outside 0..5 falls back to the values page.
            default:
                return new ScreenCustomizeFragValues();
        }
    }

    @Override public int getItemCount()
    {
        return pager.tabs.length;
    }
}
