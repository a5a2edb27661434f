/*
 * Handles the file picker's result for the VHF list. Only a RESULT_OK result starts a background
 * import, which uses the Directory and FileName extras of the returned intent.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

// Implements ActivityResultCallback for file picker.
//
public final class VhfListResultCallback implements ActivityResultCallback {
    final VhfList list;

    public VhfListResultCallback(VhfList list) {
        super();
        this.list = list;
    }

    @Override
    public final void onActivityResult(Object bindingWrapper) {
        ActivityResult result = (ActivityResult) bindingWrapper;
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            // Only the presence of the Overwrite extra matters; its value is never read.
            boolean overwriteAll = intent.hasExtra("Overwrite");
            VhfList.importVhfsInBackground(list, intent.getExtras().getString("Directory"),
                    intent.getExtras().getString("FileName"), overwriteAll);
        }
    }
}
