/*
 * Row holder for CountryStatusAdapter. The inflated row's root view must itself be a TextView, or
 * the cast fails.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

 public final class CountryViewHolder extends RecyclerView.ViewHolder {
     final TextView text;

     public CountryViewHolder(View itemView) {
         super(itemView);
         this.text = (TextView)itemView;
     }
 }
