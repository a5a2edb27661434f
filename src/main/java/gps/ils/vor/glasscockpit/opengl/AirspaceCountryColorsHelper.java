/*
 * Chooses airspace colours per country code, but every switch here has only a default branch.
 * Every code, including unknown ones, therefore resolves to one AirspaceColorsHelper kept under
 * the country key "all". That helper is loaded for a master key in the first constructor and taken
 * from another wrapper in the copy constructor. saveToPreferences writes it back under the given
 * master key and "all".
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;

public class AirspaceCountryColorsHelper
{
    // **************************************************************************************************
    // Constants
    // **************************************************************************************************
    public static final String DEFAULT_MASTER_KEY = "FIFAllMaps3";
    public static final String DEFAULT_COUNTRY_KEY = "all";

    // **************************************************************************************************
    // Members
    // **************************************************************************************************
    private final AirspaceColorsHelper colorsHelperDefault;

    // **************************************************************************************************
    // Functions
    // **************************************************************************************************

    public AirspaceCountryColorsHelper(Context context, String masterKey)
    {
        colorsHelperDefault = new AirspaceColorsHelper(context, masterKey, DEFAULT_COUNTRY_KEY);
    }

    public AirspaceCountryColorsHelper(AirspaceCountryColorsHelper colorsHelper)
    {
        // Built from the other wrapper's helper through AirspaceColorsHelper.getInstance rather
        // than by reloading preferences.
        colorsHelperDefault = AirspaceColorsHelper.getInstance(colorsHelper.colorsHelperDefault);
    }

    static public String getCountryName(Context context, String countryCode)
    {
        String result;
        // Every code gets the localized default-button label; a null code throws
        // NullPointerException, as a switch on a null String does.
        switch (countryCode)
        {
            default:
                result = context.getString(R.string.dialogs_DefaultButton);
                break;
        }

        return result;
    }

    public AirspaceColorsHelper.AirspaceColorSet getAirspaceColorSet(AirspaceItem asi)
    {
        AirspaceColorsHelper.AirspaceColorSet result;
        AirspaceColorsHelper colorHelper;

        // asi.countryCode must be non-null for the same reason; the colour set itself always comes
        // from the default helper.
        switch (asi.countryCode)
        {
            default:
                colorHelper = colorsHelperDefault;
                break;
        }

        result = colorHelper.getAirspaceColorSet(asi);

        return result;
    }

    public AirspaceColorsHelper getColorHelper(String countryCode)
    {
        AirspaceColorsHelper result;

        switch (countryCode)
        {
            default:
                result = colorsHelperDefault;
                break;
        }

        return result;
    }

    public void saveToPreferences(Context context, String masterKey)
    {
        colorsHelperDefault.saveToPreferences(context, masterKey, DEFAULT_COUNTRY_KEY);
    }


}
