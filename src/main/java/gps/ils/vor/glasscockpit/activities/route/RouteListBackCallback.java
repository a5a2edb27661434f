package gps.ils.vor.glasscockpit.activities.route;

import androidx.activity.OnBackPressedCallback;

/**
 * Handles back presses for the route list. It is registered enabled, so it always intercepts back.
 */
public final class RouteListBackCallback extends OnBackPressedCallback
{
    final RouteList routeList;
    public RouteListBackCallback(RouteList routeList)
    {
        super(true);
        this.routeList = routeList;
    }

    @Override
    public void handleOnBackPressed()
    {
        // If bottom buttons visible or some item is selected than hide bottom buttons and unselect items
        if (RouteList.hasCopiedRouteOrBottom(routeList) || RouteList.getAdapter(routeList).countSelected() > 0 || routeList.hasCopiedRoute())
        {
            RouteList.clearCopyRouteName(routeList);
            RouteList.clearCopyRouteCut(routeList);
            routeList.updateAdapterCopyState();
            RouteList.getAdapter(routeList).selectAll(false);
            routeList.setBottomButtonsState(0);
        }
        else
        if (RouteList.isCloseOnBackPressed(routeList))
        {
            RouteList.cancelAndFinish(routeList);

            return;
        }
            // Otherwise check the current directory.
        // If the current directory is the initial one (the list root) then close the list
        // If some subdirectory is currently displayed then change back to the parent directory
            else if (RouteList.getDirectoryLevel(routeList) == 0)
        {
            RouteList.cancelAndFinish(routeList);

            return;
        }
        else
        {
            routeList.goUp(false);
        }
    }
}
