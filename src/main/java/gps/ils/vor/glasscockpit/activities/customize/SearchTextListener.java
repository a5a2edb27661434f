/*
 * Filters the map overlays adapter from the search view. A submitted query becomes the adapter's
 * filter and clearing sets an empty filter; in both cases the search view then loses focus.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.views.SearchListener;
import gps.ils.vor.glasscockpit.views.SearchView;

public final class SearchTextListener implements SearchListener {
    final MapOverlaysFragment fragment;
    final SearchView searchView;

    public SearchTextListener(MapOverlaysFragment fragment, SearchView searchView) {
        this.fragment = fragment;
        this.searchView = searchView;
    }

    @Override
    public final void onSearchCleared() {
        // When the fragment has no adapter, filtering is skipped, but focus is still cleared
        // below.
        if (MapOverlaysFragment.getAdapter(this.fragment) != null) {
            MapOverlaysFragment.getAdapter(this.fragment).setFilterQuery("");
        }

        this.searchView.clearSearchFocus();
    }

    @Override
    public final void onSearch(String value, boolean isFocused) {
        // The query is passed as typed, without trimming; how it matches is up to setFilterQuery.
        if (MapOverlaysFragment.getAdapter(this.fragment) != null) {
            MapOverlaysFragment.getAdapter(this.fragment).setFilterQuery(value);
        }

        this.searchView.clearSearchFocus();
    }
}
