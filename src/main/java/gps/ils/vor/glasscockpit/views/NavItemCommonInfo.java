/*
 * Fills a small info panel for a NavItem: issue-type letter, issue icon, distance and a direction
 * arrow. bind reads the current position and true track from NavigationState, computes the
 * distance in km and converts it to the current unit. It then rotates either a north arrow or a
 * plane icon to show the bearing to the item. When the position is not known, the distance and
 * arrow are hidden.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public class NavItemCommonInfo extends RelativeLayout {
    private TextView issueType;
    private TextView dme;
    private ImageView issueIcon;
    private ImageView directionIcon;

    /**
     * Read once when the view is created, so a later change to the preference only affects views
     * created after it.
     */
    private boolean northUpPrefs = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("directionNorthUp", false);

    public NavItemCommonInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_nav_commonn_info, this, true);
        issueType = findViewById(R.id.issueType);
        dme = findViewById(R.id.dme);
        issueIcon = findViewById(R.id.issueIcon);
        directionIcon = findViewById(R.id.directionIcon);
    }

    public final void bind(int colorBlack, NavItem navItem){
        NavItem.setIssueTypeLetter(issueType, navItem.issueType);
        NavItem.setIssueIcon(issueIcon, navItem.issueDate, colorBlack);

        float dme = NavigationState.NONE_FVALUE;
        float latitude = NavigationState.currLatitude;
        float longitude = NavigationState.currLongitude;
        // Without a known position dme keeps its NONE value, and the branch below hides both the
        // distance and the arrow.
        if(latitude != NavigationState.NONE_FVALUE && longitude != NavigationState.NONE_FVALUE) {
            // Value is calculated in kilometers, convert to current units
            dme = UnitConverter.convertToCurrentDistance(UnitConverter.calculateDistance(latitude, longitude, navItem.latitude, navItem.longitude)/1000.0, UnitConverter.KM);
        }

        if (dme == NavigationState.NONE_FVALUE){
            this.dme.setVisibility(GONE);
            this.directionIcon.setVisibility(GONE);
        } else {
            this.dme.setVisibility(VISIBLE);

            // Example: 12.34 shows as "12.3" and 150.6 as "151"; the format uses the device's
            // default locale for the decimal separator.
            if (dme < 100) this.dme.setText(String.format("%.1f", dme));
            else this.dme.setText(String.format("%.0f", dme));

            // Too small distance, assume still in the route
            if (dme < 0.05){
                this.directionIcon.setVisibility(GONE);
            } else {
                float trueTrack = NavigationState.trk_true;

                // North-up is used when the preference asks for it and also when no true track is
                // known, because track-up needs a track.
                boolean showNorthUp = northUpPrefs || trueTrack == NavigationState.NONE_FVALUE;
                double azimuth = UnitConverter.normalizeAngle360(UnitConverter.calculateBearing(latitude, longitude, navItem.latitude, navItem.longitude));
                if (showNorthUp) {
                    // The magnetic correction is applied only in north-up mode; in track-up mode
                    // the true bearing is compared with the true track.
                    if (UnitConverter.isDirMagnetic) azimuth = UnitConverter.normalizeBearing(azimuth - navItem.getMagVariation());
                }

                // Track-up rotation is the bearing relative to the track: a bearing of 90 with a
                // track of 60 gives 30.
                azimuth = showNorthUp ? azimuth :
                        (trueTrack != NavigationState.NONE_FVALUE) ? UnitConverter.normalizeBearing(azimuth - trueTrack) : NavigationState.NONE_FVALUE;

                if (azimuth == NavigationState.NONE_FVALUE)
                    this.directionIcon.setVisibility(GONE);
                else {
                    this.directionIcon.setVisibility(VISIBLE);
                    // Both modes set the same rotation; only the image differs, a north arrow for
                    // north-up and a plane icon for track-up.
                    if (showNorthUp) {
                        this.directionIcon.setImageResource(R.drawable.icon_north_white);
                        this.directionIcon.setRotation((float) azimuth);
                    } else {
                        this.directionIcon.setImageResource(R.drawable.icon_plane_cyan);
                        this.directionIcon.setRotation((float) azimuth);
                    }
                }
            }
        }
    }
}
