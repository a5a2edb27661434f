/*
 * Handles the IME action of the search field. On the search action, it passes the field's current
 * text to the SearchView listener with false as the second argument and consumes the event. Every
 * other action returns false, so default editor handling runs.
 */
package gps.ils.vor.glasscockpit.views;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchView searchView;

    public SearchEditorActionListener(SearchView searchView) {

        this.searchView = searchView;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        Log.d("AAA", "onEditorAction " + actionId);

        // Only the search action triggers a search and consumes the event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The search event is consumed even when no listener is set. The searchEdit child must
            // be an EditTextWithDelete.
            if (this.searchView.getListener() != null)
                this.searchView.getListener().onSearch(((EditTextWithDelete) this.searchView.findViewById(R.id.searchEdit)).getText().toString(), false);
            return true;
        }
        return false;
    }
}
