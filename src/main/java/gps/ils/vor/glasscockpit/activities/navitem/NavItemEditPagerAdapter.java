/*
 * Supplies a ViewPager2 with the three pages of the nav item edit screen: the general, position
 * and frag_nav_item_edit_rwy_ils layouts, each built as a NavItemEditFragment.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import gps.ils.vor.glasscockpit.R;

public final class NavItemEditPagerAdapter extends FragmentStateAdapter {
    public NavItemEditPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return NavItemEditFragment.newInstance(R.layout.frag_nav_item_edit_general);
            case 1:
                return NavItemEditFragment.newInstance(R.layout.frag_nav_item_edit_position);
            case 2:
                return NavItemEditFragment.newInstance(R.layout.frag_nav_item_edit_rwy_ils);
            // Positions outside 0 to 2 fall back to the general layout.
            default:
                return NavItemEditFragment.newInstance(R.layout.frag_nav_item_edit_general);
        }
    }

    @Override
    public int getItemCount() {
        // Must match the cases above, so the pager only requests positions 0 to 2.
        return 3; // Número de pestañas
    }
}
