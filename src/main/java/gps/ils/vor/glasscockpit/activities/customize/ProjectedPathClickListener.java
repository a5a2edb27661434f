/*
 * Copies a switch's checked state into the pager's displayProjectedPath flag on each click.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class ProjectedPathClickListener implements View.OnClickListener {

    final CustomizeLinesFragment fragment;

    public ProjectedPathClickListener(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The casts assume the view is a SwitchCompat and the host activity is a ScreenCustomizePager.
     */
    @Override
    public void onClick(View v) {
        ((ScreenCustomizePager) fragment.requireActivity()).displayProjectedPath = ((SwitchCompat) v).isChecked();
    }
}
