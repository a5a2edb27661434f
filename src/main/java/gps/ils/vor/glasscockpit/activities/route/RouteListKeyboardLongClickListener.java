/*
 * Long press handler that plays haptic feedback, hides the soft keyboard and then calls goUp(true)
 * on the route list.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class RouteListKeyboardLongClickListener implements View.OnLongClickListener
{
	final RouteList routeList;

	public RouteListKeyboardLongClickListener(RouteList routeList)
	{
		this.routeList = routeList;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		AppUtils.playLongTapFeedback(routeList, 100);
		// hide the soft keyboard
		try
		{
			((InputMethodManager)routeList.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(routeList.getCurrentFocus().getWindowToken(), 2);
		}
		catch(Exception e)
		{
		}
		routeList.goUp(true);
		return(true);
	}
}
