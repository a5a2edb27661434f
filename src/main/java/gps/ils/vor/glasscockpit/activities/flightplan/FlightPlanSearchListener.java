/*
 * Applies search text to the flight plan list. Clearing resets the filter to an empty string and
 * refills the list. A search hides the keyboard, drops the search field's focus, stores the text
 * and refills.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import gps.ils.vor.glasscockpit.views.SearchListener;

public final class FlightPlanSearchListener implements SearchListener
{
	final FlightPlanListActivity activity;
	
	public FlightPlanSearchListener(FlightPlanListActivity fp_list)
	{
		activity=fp_list;
	}
	@Override
	public final void onSearchCleared()
	{
    	FlightPlanListActivity.setTextToFind(activity,"");
        activity.fillFplList();
	}
	@Override
	public final void onSearch(String text, boolean apply)
	{
        // Hide the soft keyboard
        try
        {
            ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
        }
        catch (Exception e) {}
        // The search field loses focus before the list is refilled with the new text.
        FlightPlanListActivity.getSearchView(activity).clearSearchFocus();
    	// The apply flag is not read; the text is stored and used either way.
    	FlightPlanListActivity.setTextToFind(activity,text);
        activity.fillFplList();
	}
}
