package gps.ils.vor.glasscockpit.activities.route;

public final class RouteEditBackCallback extends androidx.activity.OnBackPressedCallback
{
    final RouteEdit routeEdit;

    public RouteEditBackCallback(RouteEdit rEdit)
    {
        super(true);
        routeEdit = rEdit;
    }

    /**
     * Back press order: first clear any selection, then finish if active, otherwise leave editing
     * mode. Each step consumes the press.
     */
    @Override
    public void handleOnBackPressed()
    {
        // 1. Check if there are any selected items.
        //    If there are, unselect all of them and get out.

        if (RouteEdit.getAdapter(routeEdit).getSelectedCount() > 0)
        {
            RouteEdit.getAdapter(routeEdit).clearSelection(false);
            RouteEdit.setSelectionLayoutVisibility(routeEdit, RouteEdit.getAdapter(routeEdit).getSelectedCount());
            return;
        }

        if (RouteEdit.isActive(routeEdit))
        {
            routeEdit.finishActivity();
            return;
        }

        RouteEdit.handleBackPressed(routeEdit);
    }
}
