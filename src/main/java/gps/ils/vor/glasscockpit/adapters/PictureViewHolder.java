/*
 * Holds and binds one row of the map overlay picture list and supplies its swipe actions. The
 * constructor caches the views, saves each text view's default colors and attaches the frame,
 * switch, icon and long-press listeners once. bind stores the picture in holderPic, which those
 * listeners and the swipe callbacks read later. Displayed values prefer the fragment's per-picture
 * override over the picture's defaults. Selection state chooses between showing the switch or the
 * select icon, and decides which swipe lists apply.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.content.res.ColorStateList;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.overlay.OverrideStore;
import app.overlay.PictureLoader;
import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.customize.MapOverlaysFragment;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Represents one picture row, buffers inflater views
 */
public final class PictureViewHolder extends RecyclerView.ViewHolder
        implements MultiSwipe {
    final MapOverlayAdapter adapter;      // point to the adapter, having context, listener etc.
    final View frame;
    final View selectIcon;
    final AppCompatTextView icao, name, airport, info;
    /**
     * Default color lists are captured before bind ever recolors the text, so rows recycled out of
     * the in-area state can be restored.
     */
    final ColorStateList icaoDefColors, nameDefColors, airportDefColors, infoDefColors;
    final SwitchCompat sw;

    /**
     * Null until the first bind. onSwipeDone and the frame-click, switch and icon listeners return
     * early while it is null.
     */
    PictureLoader.PictureEntry holderPic;         // set after bind
    public PictureViewHolder(MapOverlayAdapter adapter, @NonNull View itemView) {
        super(itemView);

        this.adapter = adapter;
        frame = itemView.findViewById(R.id.frame);
        selectIcon = itemView.findViewById(R.id.selectIcon);
        icao = itemView.findViewById(R.id.icaoCode);
        name = itemView.findViewById(R.id.pictureName);
        airport = itemView.findViewById(R.id.pictureAirport);
        info = itemView.findViewById(R.id.pictureInfo);
        sw = itemView.findViewById(R.id.pictureSwitch);

        icaoDefColors = icao.getTextColors();
        nameDefColors = name.getTextColors();
        airportDefColors = airport.getTextColors();
        infoDefColors = info.getTextColors();

        // Click handlers of frame, switch and picture icon
        frame.setOnClickListener(new PictureFrameClickListener(this, adapter));
        sw.setOnClickListener(new ShowToggleListener(this, adapter));
        itemView.findViewById(R.id.pictureIcon).setOnClickListener(new PictureClickListener(this, adapter));
        frame.setOnLongClickListener(new PictureFrameLongClickListener(this, adapter));
    }

    // **********************************************************
    // Swipe interface and Bind

    @Override
    public final Object onSwipeDone(int actionId) {
        // Action 1 toggles selection and refreshes the whole list so bind re-runs with the new
        // state. Action 2 hands the picture to the fragment via DelayedSelectRunnable. Any other
        // id is ignored.
        if (holderPic == null) return null;
        if (actionId == 1) {
            holderPic.isSelected = !holderPic.isSelected;
            adapter.notifyDataSetChanged();
            return null;
        }
        if (actionId == 2) {
            // Posting through the frame runs the hand-off on the UI thread 100 ms later, outside
            // the swipe callback.
            frame.postDelayed(new DelayedSelectRunnable(this, holderPic), 100);
            return null;
        }
        return null;
    }

    @Override
    public final RightSwipeList getRightSwipeList() {
        // Selected rows get the adapter's selected right-swipe list; all other rows get the normal
        // one.
        if (holderPic != null && holderPic.isSelected)
            return MapOverlayAdapter.getRightSwipeSelected(adapter);
        else
            return MapOverlayAdapter.getRightSwipe(adapter);
    }
    @Override
    public final LeftSwipeList getLeftSwipeList() {
        // The selected left-swipe list applies only when the row is selected and the adapter
        // allows removing a selection by swiping from the left.
        if (holderPic != null && holderPic.isSelected &&
                MapOverlayAdapter.isRemoveSelectionBySwipeFromLeft(adapter))
            return MapOverlayAdapter.getLeftSwipeSelected(adapter);
        else
            return MapOverlayAdapter.getLeftSwipe(adapter);
    }

    /**
     * Sets data to the current record picture
     * @param picture       bind picture
     */
    public final void bind(PictureLoader.PictureEntry picture) {
        holderPic = picture;
        // The override may be null. In that case each value below falls back to the picture's
        // default.
        OverrideStore.Override override = ((MapOverlaysFragment) MapOverlayAdapter.getListener(adapter)).getMapOverlayOverride(holderPic.key);

        // Uses a three-step fallback: the override field, then the default, then an empty string.
        // For example, with no override and a null defIcao, an empty string goes to setTextOrHide.
        String icaoStr = override!=null && override.icaoCode!=null ? override.icaoCode :
                picture.defIcao!=null? picture.defIcao : "";
        AppUtils.setTextOrHide(icao, icaoStr);
        name.setText(picture.name);
        AppUtils.setTextOrHide(airport, picture.airportName);

        String minZoom = override!=null && override.minZoom!=null? override.minZoom :
                picture.defMinZoom!=null? picture.defMinZoom : "";
        String maxZoom = override!=null && override.maxZoom!=null? override.maxZoom :
                picture.defMaxZoom!=null? picture.defMaxZoom : "";
        // Opacity and show have no empty fallback; they fall back straight to the picture's
        // defaults.
        int opacity = override!=null && override.opacity!=null? override.opacity : picture.defOpacity;
        boolean show = override!=null && override.show!=null? override.show : picture.defShow;
        // For example, min zoom "8", max zoom "14" and opacity 70 give "8 – 14 · 70 %".
        info.setText(minZoom + " – " + maxZoom + " · " + opacity + " %");

        sw.setChecked(show);

        // INVISIBLE hides the switch on selected rows but keeps its space, while the select icon
        // is shown only for selected rows.
        sw.setVisibility(picture.isSelected? View.INVISIBLE : View.VISIBLE);
        selectIcon.setVisibility(picture.isSelected? View.VISIBLE : View.GONE);

        // Pictures whose key is in the adapter's in-area set color all four texts alike: the
        // selected-text color when shown, and the off-in-area color when hidden. All other rows
        // restore the saved defaults, which clears colors left from a previous bind.
        if (picture.key != null && MapOverlayAdapter.getInAreaKeys(adapter).contains(picture.key)) {
            int colorRes = show? R.color.textview_text_selected : R.color.mapOverlay_offInArea;
            int textColor = MapOverlayAdapter.getContext(adapter).getColor(colorRes);
            icao.setTextColor(textColor);
            name.setTextColor(textColor);
            airport.setTextColor(textColor);
            info.setTextColor(textColor);
        } else {
            icao.setTextColor(icaoDefColors);
            name.setTextColor(nameDefColors);
            airport.setTextColor(airportDefColors);
            info.setTextColor(infoDefColors);
        }
    }
}
