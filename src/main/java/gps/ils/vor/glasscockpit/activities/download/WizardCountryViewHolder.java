/*
 * Keeps one country row of the list: a checkbox plus the country's name and codes text, each view
 * looked up once in the constructor.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

/**
 * Caches the country row views so binding needs no repeated lookups.
 */
public final class WizardCountryViewHolder extends RecyclerView.ViewHolder {
    final CheckBox countryCheckBox;
    final TextView countryName;
    final TextView countryCodes;

    public WizardCountryViewHolder(View itemView) {
        super(itemView);
        // A view missing from the row layout leaves its field null.
        this.countryCheckBox = itemView.findViewById(R.id.countryCheckBox);
        this.countryName = itemView.findViewById(R.id.countryName);
        this.countryCodes = itemView.findViewById(R.id.countryCodes);
    }
}
