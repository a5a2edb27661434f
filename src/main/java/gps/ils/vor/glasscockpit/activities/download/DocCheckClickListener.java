/*
 * Reports a tap on a document row's checkbox to the DocListAdapter listener through onDocChecked.
 * It passes the row item's mapInfoPos rather than the adapter position, together with the
 * checkbox's checked state; without a listener the tap is ignored.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

public final class DocCheckClickListener implements View.OnClickListener {

    final DocListAdapter adapter;
    final DownloadDocs.DocRow item;
    final DocFileViewHolder holder;

    public DocCheckClickListener(DocListAdapter adapter, DownloadDocs.DocRow item, DocFileViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (DocListAdapter.getListener(this.adapter) != null)
            DocListAdapter.getListener(this.adapter).onDocChecked(
                    this.item.mapInfoPos,
                    this.holder.checkBox.isChecked());
    }
}
