package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import app.overlay.OverrideStore;
import app.overlay.PictureLoader;
import gps.ils.vor.glasscockpit.activities.customize.MapOverlaysFragment;

/**
 * Toggle show state action on click on switch
 */
public final class ShowToggleListener implements View.OnClickListener {
    final PictureViewHolder holder;
    final MapOverlayAdapter adapter;

    public ShowToggleListener(PictureViewHolder holder, MapOverlayAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    /**
     * Stores the show state override and refreshes the list
     * @param v     switch view
     */
    @Override
    public final void onClick(View v) {
        if (holder.holderPic == null)
            return;
        MapOverlaysFragment fragment = (MapOverlaysFragment) MapOverlayAdapter.getListener(holder.adapter);
        PictureLoader.PictureEntry picture = holder.holderPic;
        // Toggle show
        boolean check = ((SwitchCompat) v).isChecked();
        OverrideStore.Override override = fragment.getMapOverlayOverride(picture.key);
        // Creates an override when the picture has none yet.
        if (override == null)
            override = new OverrideStore.Override();
        // only a value differing from the default is kept
        override.show = check != picture.defShow ? Boolean.valueOf(check) : null;
        fragment.setMapOverlayOverride(picture.key, override);
        // Full refresh so the row colors reflect the new show state.
        holder.adapter.notifyDataSetChanged();
    }
}
