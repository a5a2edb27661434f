/*
 * Deletes an envelope point when its row's delete control is clicked, using the point index held
 * in the view's tag.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;

public final class ItemTagClickListener implements android.view.View.OnClickListener {
    /**
     * The clicked view's tag must be an Integer point index. A null or differently typed tag makes
     * the cast or unboxing throw.
     */
    final EnvelopeArmAdapter adapter;

    public ItemTagClickListener(EnvelopeArmAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // point index is stored in tags
        EnvelopeArmAdapter tempVar = adapter;
        // delete selected point
        tempVar.owner.removeEnvelopePoint((Integer)v.getTag());
    }
}
