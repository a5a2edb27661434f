/*
 * A long press submits the SearchView's query only when long click is enabled and a listener
 * exists, and only then is the press consumed.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.View;

public final class SearchLongClickListener implements View.OnLongClickListener {

    private final SearchView V;

    public SearchLongClickListener(SearchView v) { V = v; }

    @Override
    public boolean onLongClick(View view) {
        if (V.isLongClickEnabled() && V.getListener() != null) {
            V.submitQuery();
            return true;
        }
        return false;
    }
}
