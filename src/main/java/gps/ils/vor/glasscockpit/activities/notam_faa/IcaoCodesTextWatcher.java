/*
 * Watches an editable text field of the NOTAM query screen and reacts only once each change is
 * complete: the before and during hooks are empty, and afterTextChanged calls selectQueryType on
 * the captured NotamFaaQueryActivity.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Any edit to the query text switches the query type back to 0, which QueryThread treats as a
 * download by ICAO code.
 */
public final class IcaoCodesTextWatcher implements TextWatcher
{
    final NotamFaaQueryActivity queryActivity;

    public IcaoCodesTextWatcher( NotamFaaQueryActivity a )
    {
        queryActivity = a;
    }

    @Override
    public final void afterTextChanged( Editable s ) {
        // The second argument is false here; what it controls is decided inside selectQueryType.
        queryActivity.selectQueryType( 0, false );
    }

    /**
     * Left empty because only the finished text matters to this watcher.
     */
    @Override
    public final void beforeTextChanged( CharSequence s, int start, int count, int after )
    {
    }

    @Override
    public final void onTextChanged( CharSequence s, int start, int before, int count )
    {
    }
}
