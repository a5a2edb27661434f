/*
 * Holds the check box, name, codes text and delete button of one nav database country row. They
 * are looked up once per inflated row, so NavDatabaseAdapter can rebind them directly.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

public final class CountryViewHolder extends RecyclerView.ViewHolder {

	final CheckBox countryCheckBox;
	final TextView countryName;
	final TextView countryCodes;
	final ImageButton deleteButton;

	public CountryViewHolder(View itemView) {
		super(itemView);
		countryCheckBox = itemView.findViewById(R.id.countryCheckBox);
		countryName = itemView.findViewById(R.id.countryName);
		countryCodes = itemView.findViewById(R.id.countryCodes);
		deleteButton = itemView.findViewById(R.id.deleteButton);
	}

}
