/*
 * Long-tap handler for a file row. When the adapter has a listener, it passes the holder's current
 * adapter position to onFileOpenRequested.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import gps.ils.vor.glasscockpit.activities.FileOpenItemListener;

public final class ItemLongClickListener extends Object implements View.OnLongClickListener
    {
        final FileListAdapter adapter;
        final FileViewHolder holder;

        public ItemLongClickListener(FileListAdapter adapter, FileViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public boolean onLongClick(View v) {
            if (FileListAdapter.getListener(adapter) != null) {
                ((FileOpenItemListener) FileListAdapter.getListener(adapter)).onFileOpenRequested(holder.getAdapterPosition());
            }
            // Returns true even without a listener, so the long press is always consumed and no
            // ordinary click follows.
            return true;
        }
    }
