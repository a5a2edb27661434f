/*
 * Values 0 and 1 each select a fixed PDF address, and any other value returns without doing
 * anything. The chosen address is opened with an ACTION_VIEW intent. If no installed app can
 * handle it, ActivityNotFoundException is caught and a long toast reports that no PDF viewer is
 * present.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.MessageHelper;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * StarterGuideOpener - opens the selected starter guide PDF
 */
public final class StarterGuideOpener implements RangeListener {
    final FIFActivity fifActivity;

    public StarterGuideOpener(FIFActivity context) {
        this.fifActivity = context;
    }

    @Override
    public final void onRangeChanged(int value, int selected) {
        String url = switch (value) {
            case 0 -> "https://www.flightguide.example/downloads/manuals/Starter_Guide.pdf";
            case 1 -> "https://www.flightguide.example/downloads/manuals/Guide_de_demarage.pdf";
            default -> null;
        };

        if (null == url) {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            fifActivity.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            MessageHelper.showMessage(Toast.LENGTH_LONG,
                    fifActivity,
                    fifActivity.getString(R.string.FIFPrefs_NoPDFViever)
            );
        }
    }
}
