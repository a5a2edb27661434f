/*
 * Handles taps on country and airport rows. A long press on either opens the item menu for that
 * position. A short press saves the current scroll state into the slot for the current level, then
 * calls setDirectory with level 1 and the country code, or level 2 and the airport code.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.util.Log;

import gps.ils.vor.glasscockpit.adapters.ScrollState;

public final class VhfListItemClickListener implements ItemClickCallback {
    final VhfList vhfList;

    public VhfListItemClickListener(VhfList vhfList) {
        this.vhfList = vhfList;
    }

    public void onCountryClick(CountryItem country, int position, boolean isLong) {
        Log.i("AAA", country.code + " " + country.name + ", " + position);
        if (isLong) {
            vhfList.showItemMenu(position);
        } else {
            // Slot 0 holds the country-level scroll position, and slot 1 holds the airport level.
            VhfList.getRecyclerViewStates(vhfList)[0] =
                    ScrollState.capture(VhfList.getRecyclerView(vhfList),
                            VhfList.getLayoutManager(vhfList));
            vhfList.setDirectory(1, country.code, "", null);
        }
    }

    public void onAirportClick(AirportItem airport, int position, boolean isLong) {
        if (isLong) {
            vhfList.showItemMenu(position);
        } else {
            // The current country filter is kept as the previous one before the airport level
            // replaces it.
            VhfList.setPrevFilterCountryCode(vhfList,
                    VhfList.getFilterCountryCode(vhfList));
            VhfList.getRecyclerViewStates(vhfList)[1] =
                    ScrollState.capture(VhfList.getRecyclerView(vhfList),
                            VhfList.getLayoutManager(vhfList));
            vhfList.setDirectory(2, "", airport.code, null);
        }
    }
}
