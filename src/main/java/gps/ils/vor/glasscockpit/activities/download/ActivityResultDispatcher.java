/*
 * Routes an activity result to one of two screens by the kind fixed at construction. Kind 0 goes
 * to DownloadWizzard's selection handler, and any other kind goes to ElevDownload's map selection
 * handler.
 */
package gps.ils.vor.glasscockpit.activities.download;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import androidx.appcompat.app.AppCompatActivity;

public final class ActivityResultDispatcher implements ActivityResultCallback {
    public final int kind;
    public final AppCompatActivity owner;

    public ActivityResultDispatcher(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.kind) {
            case 0:
                // The owner is cast to the screen the kind implies, so a mismatched owner and kind
                // throws ClassCastException when the result arrives.
                DownloadWizzard.onSelectionResult((DownloadWizzard) this.owner, (ActivityResult) result);
                return;
            default:
                ElevDownload.onMapSelectResult((ElevDownload) this.owner, (ActivityResult) result);
                return;
        }
    }
}
