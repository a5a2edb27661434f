package gps.ils.vor.glasscockpit.activities.metar_taf;

import android.view.View;

import androidx.recyclerview.widget.u1_2;

/**
 * Row holder for the METAR list; adds nothing to its base.
 */
public final class MetarViewHolder extends u1_2 {


    public MetarViewHolder(View view) {
        super(view);
    }
}
