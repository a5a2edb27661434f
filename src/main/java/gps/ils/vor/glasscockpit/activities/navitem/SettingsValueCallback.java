/*
 * Applies a sort order chosen in settings. It stores the new Integer value and has the list
 * re-sort, and when the main content type is 1 it also pushes the stored order to the database
 * sort. The value must be an Integer.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import kotlin.jvm.functions.Function1;

public final class SettingsValueCallback implements Function1<Object, Object>
{
    final NavItemList list;

    public SettingsValueCallback(NavItemList list)
    {
        this.list = list;
    }

    @Override
    public final Object invoke(Object value)
    {
        Integer newSortBy = (Integer)value;
        // The old value is read before setSortBy so that applyNavSort receives the previous order.
        int oldSortBy = NavSettings.getSortBy(NavItemList.getSettings(list));
        NavSettings.setSortBy(NavItemList.getSettings(list), newSortBy);
        NavItemList.applyNavSort(list, oldSortBy);
        if (NavSettings.getMainContentType(NavItemList.getSettings(list)) == 1)
        {
            NavItemList navItemList = list;
            NavItemList.setDatabaseSortBy(navItemList, NavSettings.getSortBy(NavItemList.getSettings(navItemList)));
        }
        return null;
    }
}
