/*
 * RecyclerView adapter that shows one oval label per AUP country code. Its background reflects
 * that country's status for the status view's from/to window. reload() rebuilds the data. It gets
 * the codes from AupHelper, optionally narrows them to the view's only-codes list, and queries
 * each status. It orders every nonzero status before the zero ones, then tells RecyclerView to
 * rebind.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;

import java.util.ArrayList;

 public final class CountryStatusAdapter extends RecyclerView.Adapter {

     /**
      * codes and states are parallel lists with the same index and size. reload() replaces both
      * together.
      */
     private ArrayList<String> codes = new ArrayList<>();
     private ArrayList<Integer> states = new ArrayList<>();

     final AupCountryStatusView statusView;

     public CountryStatusAdapter(AupCountryStatusView statusView) {
         this.statusView = statusView;
     }

     @Override
     public final int getItemCount() {
         return codes.size();
     }

     @Override
     public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
         CountryViewHolder vh = (CountryViewHolder)viewHolder;
         vh.text.setText(codes.get(position));

         // A negative min width keeps the layout's own value. The same rule holds for the
         // horizontal padding below.
         if (AupCountryStatusView.getOvalMinWidth(statusView) >= 0)
             vh.text.setMinWidth(AupCountryStatusView.getOvalMinWidth(statusView));

         // Only the left and right padding change. The top and bottom padding are kept.
         if (AupCountryStatusView.getOvalPaddingH(statusView) >= 0)
             vh.text.setPadding(AupCountryStatusView.getOvalPaddingH(statusView),
                     vh.text.getPaddingTop(),
                     AupCountryStatusView.getOvalPaddingH(statusView),
                     vh.text.getPaddingBottom());

         // Status 0 gives the ok oval and 4 gives the stale oval. Every other value gives the
         // error oval.
         vh.text.setBackgroundResource(
                 states.get(position) == 0 ?
                         R.drawable.aup_country_oval_ok :
                         (
                          states.get(position) == 4 ?
                                  R.drawable.aup_country_oval_stale :
                                  R.drawable.aup_country_oval_error));
     }

     @Override
     public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return new CountryViewHolder(
                 gps.ils.vor.glasscockpit.tools.ListUtils.inflate(parent,
                         R.layout.row_aup_country, parent, false));
     }

     public final void reload() {
         ArrayList<String> allCodes = AupHelper.getCountryCodes();
         // With an only-codes list set, every code not in that list is dropped. With null, all
         // codes are kept.
         if (AupCountryStatusView.getOnlyCodes(statusView) != null)
             allCodes.retainAll(AupCountryStatusView.getOnlyCodes(statusView));

         // Two passes fill the new lists. Pass 0 takes nonzero statuses (stale included) and pass
         // 1 takes zeros, each keeping the source order. For example, codes A, B, C with statuses
         // 0, 2, 0 become B, A, C.
         ArrayList<String> newCodes = new ArrayList<>();
         ArrayList<Integer> newStates = new ArrayList<>();

         // errors first
         for (int pass=0; pass < 2; pass++) {
             for (String code: allCodes) {
                 int status = AupHelper.getCountryStatus(code, AupCountryStatusView.getFrom(statusView), AupCountryStatusView.getTo(statusView));
                 boolean isError = (status != 0);
                 boolean passError = (pass == 0);
                 // Each code matches exactly one pass, so it appears once.
                 if (isError == passError) {
                     newCodes.add(code);
                     newStates.add(status);
                 }
             }
         }

         // Both lists are swapped in before notifyDataSetChanged, so rebinding reads the new data.
         this.codes = newCodes;
         this.states = newStates;

         notifyDataSetChanged();
     }
 }
