/*
 * Selects query type 1 on the query screen after each change to a watched text field, without
 * reading the edited content.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.text.Editable;
import android.text.TextWatcher;

public final class QueryTextWatcher implements TextWatcher {
    final NotamFaaQueryActivity owner;

    public QueryTextWatcher(NotamFaaQueryActivity owner) {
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
        // Runs once per edit, after the text is updated. Because the Editable is not read, any
        // change, including clearing the field, triggers the selection.
        owner.selectQueryType(1, false);
    }
}
