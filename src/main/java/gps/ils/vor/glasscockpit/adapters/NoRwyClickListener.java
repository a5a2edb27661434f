package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import gps.ils.vor.glasscockpit.dialogs.DialogControl;
import gps.ils.vor.glasscockpit.opengl.MapItem2;
import gps.ils.vor.glasscockpit.tools.AirspaceItemListener;

public final class NoRwyClickListener extends Object implements View.OnClickListener
    {
        final NotamViewHolder viewHolder;
        final MapItem2 noRwyObject;

        public NoRwyClickListener(NotamViewHolder viewHolder, MapItem2 noRwyObject) {
            this.viewHolder = viewHolder;
            this.noRwyObject = noRwyObject;
        }

        @Override
        public void onClick(View v) {
            ((AirspaceItemListener) NearestObjectsAdapter.getListener(viewHolder.adapter)).showNotamList(noRwyObject);

            ((DialogControl) NearestObjectsAdapter.getDismissListener(viewHolder.adapter)).dismissIfShowing();
        }
    }
