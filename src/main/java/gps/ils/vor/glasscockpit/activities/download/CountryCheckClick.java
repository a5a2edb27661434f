/*
 * Handles a country checkbox tap by copying the checkbox state into the matching entry of the
 * wizard's view model, then refreshing the wizard's selected-countries text.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

public final class CountryCheckClick implements View.OnClickListener {
    final CountryAdapter adapter;
    final WizardCountryViewHolder holder;

    public CountryCheckClick(CountryAdapter a, WizardCountryViewHolder h) {
        this.adapter = a;
        this.holder = h;
    }

    @Override
    public final void onClick(View view) {
        // Nothing happens when the adapter has no listener.
        if (CountryAdapter.getListener(adapter) != null) {
            CountryListener listener = CountryAdapter.getListener(adapter);
            int position = holder.getAdapterPosition();
            boolean checked = holder.countryCheckBox.isChecked();
            DownloadWizardStepListener dl = (DownloadWizardStepListener) listener;
            DownloadWizzard wizard = dl.wizard;
            // The adapter position indexes the view model's countryList, so that list must be in
            // the same order as the adapter's list.
            DownloadWizzard.CountryEntry country = DownloadWizzard.getViewModel(dl.wizard).countryList.get(position);
            country.isSelected = checked;
            wizard.updateSelectedCountriesText();
        }
    }
}
