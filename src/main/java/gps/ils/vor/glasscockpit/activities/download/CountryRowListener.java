package gps.ils.vor.glasscockpit.activities.download;

/**
 * Country row callbacks of the nav database list: a row check box changed.
 */
public interface CountryRowListener {
    void onCountryChecked(int position, boolean checked);
}
