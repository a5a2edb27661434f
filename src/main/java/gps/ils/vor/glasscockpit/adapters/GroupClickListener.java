/*
 * Click handler for a NOTAM group row of an NroNotamViewHolder. It casts the adapter's listener to
 * AirspaceItemListener and asks it to show the NOTAM list for the stored MapShape. It then casts
 * the dismiss listener to DialogControl and closes the dialog if it is showing.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import gps.ils.vor.glasscockpit.dialogs.DialogControl;
import gps.ils.vor.glasscockpit.opengl.MapShape;
import gps.ils.vor.glasscockpit.tools.AirspaceItemListener;

public final class GroupClickListener extends Object implements View.OnClickListener
    {
        final NroNotamViewHolder viewHolder;
        final MapShape noRwyObject;

        public GroupClickListener(NroNotamViewHolder viewHolder, MapShape noRwyObject) {
            this.viewHolder = viewHolder;
            this.noRwyObject = noRwyObject;
        }

        @Override
        public void onClick(View v) {
            ((AirspaceItemListener) NearestObjectsAdapter.getListener(viewHolder.adapter)).showNotamList(noRwyObject);

            ((DialogControl) NearestObjectsAdapter.getDismissListener(viewHolder.adapter)).dismissIfShowing();
        }
    }
