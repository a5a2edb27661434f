package gps.ils.vor.glasscockpit.dialogs;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;

/** RangeListener that puts the first word of the chosen country entry on the {@code countryCode} button. */
public final class CountrySelectListener implements RangeListener {
    final VhfEditDialog owner;
    final String[] allCountries;
    public CountrySelectListener(VhfEditDialog owner, String[] allCountries) {
        this.owner = owner; this.allCountries = allCountries;
    }
    @Override public void onRangeChanged(int position, int unused) {
        // Assumes the position is a valid index into allCountries; a bad index throws.
        String cc = allCountries[position];
        // Split on single spaces; "DE Germany" puts "DE" on the button.
        String[] parts = cc.split("[ ]");
        if (parts.length >= 1) ((Button)owner.findViewById(R.id.countryCode)).setText(parts[0]);
    }
}
