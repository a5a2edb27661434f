/*
 * Forwards a tap on a country row's checkbox to the adapter's listener as onCountryChecked, with
 * the holder's current adapter position and the checkbox state after the click. Nothing happens
 * when the adapter has no listener.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

public final class CountryCheckClickListener implements View.OnClickListener {

    final NavDatabaseAdapter adapter;
    final CountryViewHolder holder;

    public CountryCheckClickListener(NavDatabaseAdapter adapter, CountryViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (NavDatabaseAdapter.getListener(this.adapter) != null)
            NavDatabaseAdapter.getListener(this.adapter).onCountryChecked(
                    this.holder.getAdapterPosition(),
                    this.holder.countryCheckBox.isChecked());
    }
}
