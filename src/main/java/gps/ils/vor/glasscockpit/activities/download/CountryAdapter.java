/*
 * Shows one RecyclerView row per country entry, filling in the name, the codes joined by spaces
 * and the checkbox state. Each bind attaches a CountryCheckClick, which later reaches the wizard
 * through the listener this adapter keeps. The list is stored by reference, so changes to it show
 * up on the next bind.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.StringUtils;
import gps.ils.vor.glasscockpit.tools.TextBuilder;
import gps.ils.vor.glasscockpit.tools.ListUtils;

import java.util.ArrayList;

public final class CountryAdapter extends RecyclerView.Adapter {
    private final ArrayList<DownloadWizzard.CountryEntry> list;
    private final CountryListener listener;

    public CountryAdapter(ArrayList<DownloadWizzard.CountryEntry> items, DownloadWizardStepListener listener) {
        this.list = items;
        this.listener = listener;
    }

    /**
     * Static accessor that lets CountryCheckClick reach the private listener.
     */
    public static CountryListener getListener(CountryAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public final int getItemCount() {
        return this.list.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        WizardCountryViewHolder holder = (WizardCountryViewHolder) viewHolder;
        DownloadWizzard.CountryEntry item = this.list.get(position);
        holder.countryName.setText(item.name);
        // Each code is joined onto the text built so far, with a space as separator; an empty
        // codes list leaves the text empty.
        String codesText = "";
        for (int i = 0; i < item.codes.size(); i++) {
            codesText = StringUtils.join(TextBuilder.of(codesText), item.codes.get(i), " ");
        }
        holder.countryCodes.setText(codesText);
        holder.countryCheckBox.setChecked(item.isSelected);
        // Holders are recycled, so a new listener is set on every bind; it reads the holder's
        // position when clicked, not when bound.
        holder.countryCheckBox.setOnClickListener(
            new CountryCheckClick(this, holder)
        );
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WizardCountryViewHolder(ListUtils.inflate(parent,
            R.layout.row_download_wizzard_country, parent, false));
    }
}
