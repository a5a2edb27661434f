/*
 * Sets the turns button label of a HoldingPatternEdit when a range choice changes: item 1 gives
 * the left term, item 2 the right term, and any other value shows "?". The dialogId argument is
 * not read.
 */
package gps.ils.vor.glasscockpit.activities;

import android.content.Context;
import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import geo.NavItem;

public final class HoldingTurnsListener implements RangeListener {
    final HoldingPatternEdit holdingPatternEdit;

    public HoldingTurnsListener( HoldingPatternEdit holdingPatternEdit ) {
        this.holdingPatternEdit = holdingPatternEdit;
    }

    @Override
    public void onRangeChanged( int item, int dialogId ) {
        Button turnsBtn = (Button)holdingPatternEdit.findViewById( R.id.turnsBtn );
        // HoldingPatternEdit is assigned to a Context with no cast, so the string lookups use that
        // screen's resources.
        Context c = this.holdingPatternEdit;
        String name;
        switch( item ) {
            case 1:  name = c.getString( R.string.term_Left ); break;
            case 2: name = c.getString( R.string.term_Right ); break;
            default: name = "?";
        }
        turnsBtn.setText( name );
    }
}
