/*
 * Handles a long press on a country row: plays long-tap feedback, finds the row's position by code
 * and name, and reports the country with the flag true to the adapter's SelectionListener.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class FrameLongClickListener implements View.OnLongClickListener {
    final CountryViewHolder countryViewHolder;
    final AirspaceAdapter adapter;

    public FrameLongClickListener(CountryViewHolder countryViewHolder, AirspaceAdapter adapter) {
        this.countryViewHolder = countryViewHolder;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View v) {
        AirspaceAdapter holderAdapter = countryViewHolder.adapter;
        AppUtils.playLongTapFeedback(AirspaceAdapter.getContext(holderAdapter), 100);
        CountryViewHolder holder = countryViewHolder;
        int position = CountryViewHolder.findPosition(holder, (NamedCode) holder.item.data);
        AirspaceCallbacks callbacks = AirspaceAdapter.getClickListener(countryViewHolder.adapter);
        NamedCode data = (NamedCode) countryViewHolder.item.data;
        ((SelectionListener) callbacks).onSelected(data, position, true);
        // Returning true consumes the press, so the frame's normal click listener does not fire as
        // well.
        return true;
    }
}
