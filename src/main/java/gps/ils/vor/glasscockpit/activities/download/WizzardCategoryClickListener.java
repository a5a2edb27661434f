/*
 * Click handler shared by two per-item actions of the download wizard, chosen by kind. Kind 0
 * retries the item at index, and any other kind calls launchSelection for that index.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;

public final class WizzardCategoryClickListener implements View.OnClickListener {
    public final int index;
    public final DownloadWizzard owner;
    public final int kind;

    public WizzardCategoryClickListener(DownloadWizzard owner, int index, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DownloadWizzard.retryItem(this.owner, this.index);
                break;
            default:
                DownloadWizzard.launchSelection(this.owner, this.index);
                break;
        }

    }
}
