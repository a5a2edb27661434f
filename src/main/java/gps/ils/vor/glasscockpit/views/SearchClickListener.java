/*
 * On click, passes the current text of the searchEdit field to the SearchView's listener as a
 * non-final query; without a listener it does nothing.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.View;

import gps.ils.vor.glasscockpit.R;

public final class SearchClickListener implements View.OnClickListener {

    private final SearchView V;

    public SearchClickListener(SearchView v) { V = v; }

    @Override
    public void onClick(View view) {
        if (V.getListener() != null) {
            EditTextWithDelete editText = V.findViewById(R.id.searchEdit);
            V.getListener().onSearch(editText.getText().toString(), false);
        }
    }
}
