/*
 * Back-button handler for the nav item list. It is created enabled, so it receives back presses
 * while registered.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import androidx.activity.OnBackPressedCallback;

public final class NavItemListBackCallback extends OnBackPressedCallback
{
    final NavItemList list;

    public NavItemListBackCallback(NavItemList list)
    {
        super(true);
        this.list = list;
    }

    @Override
    public final void handleOnBackPressed()
    {
        // With no pending import path, no copied item and no selection, back finishes the activity
        // at directory level 0 or below; otherwise it goes up to the parent folder.
        if (NavItemList.getSettings(list).fileImportPath.isEmpty() && NavItemList.getCopiedItemId(list) < 0 && NavItemList.getAdapter(list).countSelected() <= 0)
            if (NavItemList.getSettings(list).getVisibleDirectoryLevel() <= 0)
                list.finish();
            else
            if (NavItemList.getAdapter(list).countSelected() > 0)
                NavItemList.getAdapter(list).clearSelection();
            else
            if (NavItemList.getSettings(list).getVisibleDirectoryLevel() > 0)
                list.goBackToParent(false);
            else
                list.finish();
        else
        {
            // If any of those is pending, one back press drops the import path, clipboard and
            // selection together and refreshes the layout without leaving the screen.
            NavItemList.getSettings(list).fileImportPath = "";
            list.clearClipboard();
            NavItemList.getAdapter(list).clearSelection();
            list.refreshSelectionLayout();
        }
    }
}
