/*
 * Opens HelperActivity on page 5 with the guide heading as title and a guide link whose URL
 * fragment names the customize tab now shown. The tab type reported by the pager picks the section
 * anchor, so the guide opens at the part matching the current tab.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.content.Intent;
import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.helper.HelperActivity;

/**
 * Opens the guide page for the current tab of {@link ScreenCustomizePager}. */
public final class HelpLinkClickListener implements View.OnClickListener {
    final ScreenCustomizePager owner;

    public HelpLinkClickListener(ScreenCustomizePager owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ScreenCustomizePager p = owner;
        Intent oi = new Intent(p, HelperActivity.class);
        oi.putExtra("startingPage", 5);
        String title = p.getString(R.string.screen_Heading);
        oi.putExtra("advertismentTitle", title);
        String url = p.getString(R.string.screen_upgradeGuideUrl);
        // The '#' goes on before the section, making the section the URL fragment.
        url += '#';
        String section;
        // Types 1 to 8 map to named sections and any other value falls through to "values"; for
        // example type 4 yields the guide URL followed by "#terrain".
        switch (ScreenCustomizePager.getCurrentTabType(p)) {
            case 1:
                section = "objects";
                break;
            case 2:
                section = "airspaces";
                break;
            case 3:
                section = "lines";
                break;
            case 4:
                section = "terrain";
                break;
            case 5:
                section = "weather";
                break;
            case 6:
                section = "map";
                break;
            case 7:
                section = "overlays";
                break;
            case 8:
                section = "autozoom";
                break;
            default:
                section = "values";
                break;
        }
        url += section;
        oi.putExtra("advertismentLink", url);
        p.startActivity(oi);
    }
}
