/*
 * Tap handler for a file row. When the adapter has a listener, it passes the holder's current
 * adapter position to onFileIndexSelected. That position can be RecyclerView.NO_POSITION (-1) if
 * the row is no longer bound, and it is passed on unchanged.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import gps.ils.vor.glasscockpit.activities.FileOpenItemListener;

public final class ItemClickListener extends Object implements View.OnClickListener
    {
        final FileListAdapter adapter;
        final FileViewHolder holder;

        public ItemClickListener(FileListAdapter adapter, FileViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (FileListAdapter.getListener(adapter) != null) {
                ((FileOpenItemListener) FileListAdapter.getListener(adapter)).onFileIndexSelected(holder.getAdapterPosition());
            }
        }
    }
