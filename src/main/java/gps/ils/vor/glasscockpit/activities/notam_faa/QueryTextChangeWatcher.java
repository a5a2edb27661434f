/*
 * Watches a text field on the query screen and, after each edit, selects query type 1 on the owner
 * with false as the second argument. The before-change and during-change hooks do nothing.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.text.Editable;
import android.text.TextWatcher;

public final class QueryTextChangeWatcher implements TextWatcher {
    final NotamFaaQueryActivity owner;

    public QueryTextChangeWatcher(NotamFaaQueryActivity owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Interface callback - no implementation required.
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Interface callback - no implementation required.
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // afterTextChanged also fires when the text is set from code, so filling the field
        // programmatically switches the query type too.
        owner.selectQueryType(1, false);
    }
}
