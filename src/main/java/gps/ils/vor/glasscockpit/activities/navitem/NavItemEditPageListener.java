/*
 * Keeps the edit pager off its third page while NavItemEdit reports that tab as disabled.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import androidx.viewpager2.widget.ViewPager2;

public final class NavItemEditPageListener extends ViewPager2.OnPageChangeCallback {
    final NavItemEdit navItemEdit;
    final ViewPager2 viewPager;

    public NavItemEditPageListener(NavItemEdit navItemEdit, ViewPager2 viewPager2) {
        this.navItemEdit = navItemEdit;
        this.viewPager = viewPager2;
    }

    @Override
    public final void onPageSelected(int i) {
        // Selecting index 2 with that tab disabled posts a switch back to index 1, so the change
        // happens after this callback returns rather than inside it.
        if (i == 2) {
            if (!NavItemEdit.isRwyIlsTabEnabled(this.navItemEdit)) {
                this.viewPager.post(new PageSwitchRunnable(this.viewPager, 1));
            }
        }
    }
}
