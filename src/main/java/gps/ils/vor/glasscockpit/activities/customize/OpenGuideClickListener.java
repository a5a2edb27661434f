/*
 * On click, asks the system to open a fixed web guide page for the weather screen settings in a
 * viewing app.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

public final class OpenGuideClickListener implements View.OnClickListener {
    final WeatherCustomizeFragment owner;

    public OpenGuideClickListener(WeatherCustomizeFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ScreenCustomizePager act = (ScreenCustomizePager) owner.requireActivity();

        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://www.maker.example/downloads/helper_app_guides/metar_taf_screen_customize/")
        );
        // If starting the activity throws, for example when no app handles the view intent, a long
        // toast reports that no viewer is installed.
        try {
            act.startActivity(intent);
        } catch (Exception e) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, act, act.getString(R.string.error_NoViewerInstalled));
        }
    }
}
