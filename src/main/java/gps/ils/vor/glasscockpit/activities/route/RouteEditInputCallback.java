/*
 * Receives search input for RouteEdit and runs one of two searches, depending on the linked flag.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.views.SearchListener;

public final class RouteEditInputCallback implements SearchListener
{
    final RouteEdit routeEdit;
    public RouteEditInputCallback(RouteEdit routeEdit)
    {
        this.routeEdit = routeEdit;
    }
    @Override
    public void onSearchCleared()
    {
    }

    /**
     * @param query Query string
     * @param linkedQuery Selects which of the two searches is run
     */
    @Override
    public void onSearch(String query, boolean linkedQuery)
    {
        // Focus is cleared and the keyboard hidden before either search starts.
        routeEdit.clearFocusAll();
        routeEdit.hideKeyboard();
        // true calls searchAndShow on the editor, and false calls the static searchNavItems.
        if (linkedQuery)
            routeEdit.searchAndShow(query);
        else
            RouteEdit.searchNavItems(routeEdit, query);
    }
}
