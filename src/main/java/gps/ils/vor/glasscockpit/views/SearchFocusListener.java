/*
 * Focus listener bound to a SearchView whose onFocusChange ignores every event, so focus changes
 * trigger nothing here.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.View;

public final class SearchFocusListener implements View.OnFocusChangeListener {

    private final SearchView V;

    public SearchFocusListener(SearchView v) { V = v; }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus changes need no handling here.
    }
}
