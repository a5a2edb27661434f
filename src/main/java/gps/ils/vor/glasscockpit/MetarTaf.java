/*
 * Downloads METAR and TAF weather reports from the aviationweather.gov data server into XML files
 * in the weather directory, then parses those files into lists of Metar and Taf objects. Each
 * download method fetches the METAR file first and requests the TAF file only if that step was
 * kept. The range and route downloads write the same "Nearest" files, while favorites use separate
 * files, so a fill call must pass the same Favorites flag as the download it reads. Parsing keeps
 * a stack of open tag names so each text node goes to its innermost element, and numeric fields
 * are converted to metric units as they are read.
 */
package gps.ils.vor.glasscockpit;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MetarTaf {

    public static final int TYPE_RANGE = 1;
    public static final int TYPE_ROUTE = 2;
    public static final int TYPE_LIST = 3;

    /**
     * Picks one of four file names: favorites or nearest, and the backup copy or the live one.
     * Every call in this class passes false for Backup.
     */
    public static String GetMetarFileName(boolean Favorites, boolean Backup) {
        if (Backup)
            return Favorites ? "METARFavoriteBackup.xml" : "METARNearestBackup.xml";
        else
            return Favorites ? "METARFavorite.xml" : "METARNearest.xml";
    }

    public static String GetTafFileName(boolean Favorites, boolean Backup) {
        if (Backup)
            return Favorites ? "TAFFavoriteBackup.xml" : "TAFNearestBackup.xml";
        else
            return Favorites ? "TAFFavorite.xml" : "TAFNearest.xml";
    }

    /**
     * Codes written into outError[0] by the fill methods. ERROR_FILE covers both a missing file
     * and a read failure, and ERROR_XML covers a malformed document.
     */
    public static final int ERROR_NO = 0;
    public static final int ERROR_FILE = 1;
    public static final int ERROR_XML = 2;

    /**
     * Removes a file from the weather directory if it exists; the result of delete is ignored.
     */
    private static void DeleteFile(String name) {
        File file = new File(DataFolderDlg.GetWeatherDirectory() + "/" + name);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Fetches METARs and then TAFs for stations within range of a point. If the METAR step fails,
     * the old TAF file is left untouched. If the TAF step fails, the new METAR file stays in
     * place.
     */
    public static boolean DownloadMetarTafRange(float latitude, float longitude, float range, int[] outError) {
        boolean ok = true;

        // Converts kilometres to statute miles for the server query; for example, 50 becomes about
        // 31.07.
        range *= 0.6214f;
        // radialDistance takes the distance first, then longitude, then latitude. The METAR query
        // looks back 2 hours and asks for the latest report per station.
        String strURL = "https://aviationweather.gov/adds/dataserver_current/httpparam?" +
                "dataSource=metars&requestType=retrieve&format=xml&" +
                "radialDistance=" + range + ";" + longitude + "," + latitude+
                "&" +
                "hoursBeforeNow=2&mostRecentForEachStation=constraint";

        // A true return from downloadFile is handled as a failure here: the METAR file is deleted
        // and the TAF request is skipped.
        if (ImportNavDatabase.downloadFile(DataFolderDlg.GetWeatherDirectory(), GetMetarFileName(false, false),
                strURL, null, 0, 0, null, false, true, null)) {
            DeleteFile(GetMetarFileName(false, false));
            ok = false;
        }
        if (ok) {
            strURL = "https://aviationweather.gov/adds/dataserver_current/httpparam?" +
                    "dataSource=tafs&requestType=retrieve&format=xml&" +
                    "radialDistance=" + range + ";" + longitude + "," + latitude+
                    "&" +
                    "hoursBeforeNow=24&mostRecentForEachStation=true";

            // Same failure handling as the METAR step. The TAF query uses a 24-hour window instead
            // of 2 hours.
            if (ImportNavDatabase.downloadFile(DataFolderDlg.GetWeatherDirectory(), GetTafFileName(false, false),
                    strURL, null, 0, 0, null, false, true, null)) {
                DeleteFile(GetTafFileName(false, false));
                ok = false;
            }
        }

        return ok;
    }

    /**
     * Same flow as the range download, but stations are selected along a flight path. The
     * converted range is placed directly in front of route_param with no separator, so route_param
     * must supply its own leading delimiter and coordinate list.
     */
    public static boolean DownloadMetarTafRoute(String route_param, float range, int[] outError) {
        boolean ok = true;
        range *= 0.6214f;

        String strURL = "https://aviationweather.gov/adds/dataserver_current/httpparam?" +
                "dataSource=metars&requestType=retrieve&format=xml&" +
                "flightPath=" + range + route_param+
                "&" +
                "hoursBeforeNow=3&mostRecentForEachStation=true";

        if (ImportNavDatabase.downloadFile(DataFolderDlg.GetWeatherDirectory(), GetMetarFileName(false, false),
                strURL, null, 0, 0, null, false, true, null)) {
            DeleteFile(GetMetarFileName(false, false));
            ok = false;
        }
        // Only reached when the METAR file was kept.
        if (ok) {
            strURL = "https://aviationweather.gov/adds/dataserver_current/httpparam?" +
                    "dataSource=tafs&requestType=retrieve&format=xml&" +
                    "flightPath=" + range + route_param+
                    "&" +
                    "hoursBeforeNow=3&mostRecentForEachStation=postfilter";

            if (ImportNavDatabase.downloadFile(DataFolderDlg.GetWeatherDirectory(), GetTafFileName(false, false),
                    strURL, null, 0, 0, null, false, true, null)) {
                DeleteFile(GetTafFileName(false, false));
                ok = false;
            }
        }

        return ok;
    }

    /**
     * With an empty list, both favorite files are deleted and the method returns true without any
     * network request. Otherwise the station ids are joined and METAR then TAF are fetched into
     * the favorite file names.
     */
    public static boolean DownloadMetarTafFavorites(ArrayList<String> favorites_list, int[] outError) {
        boolean ok = true;
        if (favorites_list.size() == 0)  {
            DeleteFile(GetMetarFileName(true, false));
            DeleteFile(GetTafFileName(true, false));
        }
        else {
            // Builds a comma-separated list with no trailing comma; for example, A, B and C give
            // "A,B,C".
            String ids = "";

            for (int i = 0; i < favorites_list.size(); i++) {
                if (i == (favorites_list.size() - 1))
                    ids += favorites_list.get(i);
                else
                    ids += favorites_list.get(i) + ",";
            }


            String strURL = "https://aviationweather.gov/adds/dataserver_current/httpparam?" +
                    "dataSource=metars&requestType=retrieve&format=xml&" +
                    "stationString=" + ids +
                    "&" +
                    "hoursBeforeNow=2&mostRecentForEachStation=constraint";

            if (ImportNavDatabase.downloadFile(DataFolderDlg.GetWeatherDirectory(), GetMetarFileName(true, false),
                    strURL, null, 0, 0, null, false, true, null)) {
                DeleteFile(GetMetarFileName(true, false));
                ok = false;
            }
            if (ok) {
                strURL = "https://aviationweather.gov/adds/dataserver_current/httpparam?" +
                        "datasource=tafs&" +
                        "requestType=retrieve&" +
                        "format=xml&" +
                        "mostRecentForEachStation=true&" +
                        "hoursBeforeNow=24&" +
                        "stationString=" + ids;

                if (ImportNavDatabase.downloadFile(DataFolderDlg.GetWeatherDirectory(), GetTafFileName(true, false),
                        strURL, null, 0, 0, null, false, true, null)) {
                    DeleteFile(GetTafFileName(true, false));
                    ok = false;
                }
            }
        }

        return ok;
    }

    /**
     * Looks up each station's airport name by its ICAO code and stores an empty string when none
     * is found. Returns false without touching the list if the database cannot be opened.
     */
    private static boolean GetAirpotsNames(ArrayList<Metar> outList) {
        FIFDatabase db = new FIFDatabase();
        if (!db.OpenForReadOnly())
            return false;

        for (int i = 0; i < outList.size(); i++) {
            Metar metar = outList.get(i);
            metar.mAirportName = db.GetAirportNameFromICAO(metar.mICAO, true);
            if (metar.mAirportName == null)
                metar.mAirportName = "";
        }

        db.Close();
        return true;
    }

    /**
     * Clears outList and then parses the live METAR file for the chosen set. The result of the
     * name lookup is ignored, so reports are still returned without airport names when the
     * database will not open.
     */
    public static boolean FillMetarArray(ArrayList<Metar> outList, boolean Favorites, int[] outError) {

        outList.clear();
        if (!FillMetarArrayFromKML(outList, GetMetarFileName(Favorites, false), outError))
            return false;

        GetAirpotsNames(outList);

        return true;
    }

    /**
     * Creates a new Metar at each METAR start tag, fills it from child text nodes and appends it
     * at the matching end tag. On an exception, outError[0] is set and false is returned, and
     * outList keeps the reports parsed up to that point.
     */
    private static boolean FillMetarArrayFromKML(ArrayList<Metar> outList, String fileName, int[] outError) {
        InputStream is = null;
        File fileKML = new File(DataFolderDlg.GetWeatherDirectory() + "/" + fileName );
        // Stack of currently open element names; its top is the element that owns each TEXT event.
        ArrayList<String> tagsList = new ArrayList<String>();
        String tag = null;
        String value = null;
        boolean hasMetar = false;
        Metar metar = null;

        if (!fileKML.exists()) {
            outError[0] = ERROR_FILE;
            return false;
        }

        try {
            is = new FileInputStream(fileKML);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, null);

            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT)  {
                switch(event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;


                    // Tag names are compared case-insensitively throughout.
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        tagsList.add(tag);
                        if (tag.compareToIgnoreCase("METAR") == 0) {
                            hasMetar = true;
                            metar = new Metar();
                             metar.mLayers = 0;
                            // Resets all four cloud-layer slots; -1000000 marks a layer height as
                            // not given.
                            for (int i = 0; i < 4; i++) {
                                metar.mLayerStrings[i] = "";
                                metar.mLayerValues[i] = -1000000;
                            }
                        }
                        // Cloud layers arrive as attributes of sky_condition, so they are read at
                        // the start tag instead of from text.
                        if (tag.compareToIgnoreCase("sky_condition") == 0)
                            ReadSkyCondition(metar, parser);
                        break;

                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        if (tag.compareToIgnoreCase("METAR") == 0) {
                            hasMetar = false;
                            outList.add(metar);
                        }
                        // Pops the stack on every end tag, so its top stays the innermost open
                        // element.
                        tagsList.remove(tagsList.size()-1);
                        break;

                    case XmlPullParser.TEXT:
                        value = parser.getText();
                        // Text, including whitespace between elements, is assigned to the
                        // innermost open tag. hasMetar limits the assignments to content inside a
                        // METAR element.
                        tag = tagsList.get(tagsList.size()-1);
                        if (hasMetar) {
                            if (metar == null) break;

                            if (tag.compareToIgnoreCase("raw_text") == 0) {
                                metar.mRAW = value;
                            }
                            if (tag.compareToIgnoreCase("station_id") == 0) {
                                metar.mICAO = value;
                            }
                            if (tag.compareToIgnoreCase("altim_in_hg") == 0) {
                                // Converts inches of mercury to hectopascals; for example, 29.92
                                // gives about 1013.2.
                                metar.mQNH = GetFloat(value, 33.863888f);
                            }
                            if (tag.compareToIgnoreCase("observation_time") == 0) {
                                metar.mTime = GetTime(value);
                            }
                            if (tag.compareToIgnoreCase("latitude") == 0) {
                                metar.mLatitude = GetFloat(value, 1.0f);
                            }
                            if (tag.compareToIgnoreCase("longitude") == 0) {
                                metar.mLongitude = GetFloat(value, 1.0f);
                            }
                            if (tag.compareToIgnoreCase("temp_c") == 0) {
                                metar.mTemperature = GetFloat(value, 1.0f);
                            }
                            if (tag.compareToIgnoreCase("dewpoint_c") == 0) {
                                metar.mDewPoint = GetFloat(value, 1.0f);
                            }
                            if (tag.compareToIgnoreCase("wind_dir_degrees") == 0) {
                                metar.mWindDirection = GetFloat(value, 1.0f);
                            }
                            if (tag.compareToIgnoreCase("wind_speed_kt") == 0) {
                                // Converts knots to metres per second; for example, 10 gives
                                // 5.1444.
                                metar.mWindSpeed = GetFloat(value, 0.51444f);
                            }
                            if (tag.compareToIgnoreCase("wind_gust_kt") == 0) {
                                metar.mWindGustSpeed = GetFloat(value, 0.51444f);
                            }
                            if (tag.compareToIgnoreCase("visibility_statute_mi") == 0) {
                                // Converts statute miles to kilometres; for example, 10 gives
                                // about 16.09.
                                metar.mVisibility = GetFloat(value, 1.6092694f);
                            }
                            if (tag.compareToIgnoreCase("wx_string") == 0) {
                                metar.mWXString = value;
                            }
                            if (tag.compareToIgnoreCase("flight_category") == 0) {
                                metar.mFlightCathegory = value;
                            }
                            // SPECI reports map to 1 and every other value maps to 0.
                            if (tag.compareToIgnoreCase("metar_type") == 0) {
                                if (value.equalsIgnoreCase("SPECI"))
                                    metar.mMetarType = 1;
                                else
                                    metar.mMetarType = 0;
                            }
                        }
                        break;

                    default:
                        break;
                }

                event = parser.next();
            }

            is.close();
            return true;

        } catch (IOException ex) {
            outError[0] = ERROR_FILE;
            ex.printStackTrace();
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } catch (XmlPullParserException ex) {
            outError[0] = ERROR_XML;
            ex.printStackTrace();
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Clears outList and parses the live TAF file for the chosen set. Unlike the METAR fill, it
     * looks up no airport names.
     */
    public static boolean FillTafArray(ArrayList<Taf> outList, boolean Favorites, int[] outError) {

        outList.clear();
        if (!FillTafArrayFromKML(outList, GetTafFileName(Favorites, false), outError))
            return false;

        return true;
    }

    /**
     * Uses the same tag-stack parsing as the METAR reader, but keeps only raw_text and station_id
     * for each TAF.
     */
    private static boolean FillTafArrayFromKML(ArrayList<Taf> outList, String fileName, int[] outError) {
        InputStream is = null;
        File fileKML = new File(DataFolderDlg.GetWeatherDirectory() + "/" + fileName );
        ArrayList<String> tagsList = new ArrayList<String>();
        String tag = null;
        String value = null;
        boolean hasTAF = false;
        Taf taf = null;

        if (!fileKML.exists()) {
            outError[0] = ERROR_FILE;
            return false;
        }

        try {
            is = new FileInputStream(fileKML);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, null);

            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT)  {
                switch(event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;


                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        tagsList.add(tag);
                        if (tag.compareToIgnoreCase("TAF") == 0) {
                            hasTAF = true;
                            taf = new Taf();
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        if (tag.compareToIgnoreCase("TAF") == 0) {
                            hasTAF = false;
                            outList.add(taf);
                        }
                        tagsList.remove(tagsList.size()-1);
                        break;

                    case XmlPullParser.TEXT:
                        value = parser.getText();
                        tag = tagsList.get(tagsList.size()-1);
                        if (hasTAF) {
                            if (taf == null) break;

                            if (tag.compareToIgnoreCase("raw_text") == 0) {
                                taf.mRAW = value;
                            }
                            if (tag.compareToIgnoreCase("station_id") == 0) {
                                taf.mICAO = value;
                            }
                        }
                        break;

                    default:
                        break;
                }

                event = parser.next();
            }

            is.close();
            return true;

        } catch (IOException ex) {
            outError[0] = ERROR_FILE;
            ex.printStackTrace();
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } catch (XmlPullParserException ex) {
            outError[0] = ERROR_XML;
            ex.printStackTrace();
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Parses the text and multiplies it by the factor. Returns -1000000, the same marker used for
     * a missing layer height, when the text is not a number.
     */
    public static float GetFloat(String text, float convertionFactor) {
        float value = -1000000;
        try {
            value = Float.valueOf(text) * convertionFactor;
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        return value;
    }

    /**
     * Parses a UTC timestamp of the form yyyy-MM-ddTHH:mm:ssZ into epoch milliseconds, and returns
     * -1 when the text does not match.
     */
    public static long GetTime(String s) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date myDate = null;
        long t = -1;
        try {
            myDate = dateFormat.parse(s);
            t = myDate.getTime();
        } catch (ParseException e) {
        }
        return t;
    }

    /**
     * Adds one cloud layer from a sky_condition tag, keeping at most four, and sky_cover must be
     * the first attribute. Clear-sky codes are stored with the -1000000 height marker. FEW, SCT,
     * BKN and OVC also need cloud_base_ft_agl as the second attribute, and that height is kept in
     * feet. If it is missing, the cover string is written into the next slot but mLayers is not
     * advanced, so a later layer overwrites it. Returns true only when a layer was counted.
     */
    private static boolean ReadSkyCondition(Metar metar, XmlPullParser parser) {
        if (metar.mLayers == 4) return false;

        int AttrNum = parser.getAttributeCount();
        if (AttrNum < 1)
            return false;

        String attr = parser.getAttributeName(0);
        String value = parser.getAttributeValue(0);

        if (!attr.equalsIgnoreCase("sky_cover"))
            return false;

        if (value.equalsIgnoreCase("SKC") || value.equalsIgnoreCase("CLR") || value.equalsIgnoreCase("CAVOK") || value.equalsIgnoreCase("OVX")) {
            metar.mLayerStrings[metar.mLayers] = value;
            metar.mLayerValues[metar.mLayers] = -1000000;
            metar.mLayers++;
            return true;
        } else if (value.equalsIgnoreCase("FEW") || value.equalsIgnoreCase("SCT") || value.equalsIgnoreCase("BKN") || value.equalsIgnoreCase("OVC")) {
            metar.mLayerStrings[metar.mLayers] = value;
            if (AttrNum >= 2) {
                attr = parser.getAttributeName(1);
                value = parser.getAttributeValue(1);
                if (attr.equalsIgnoreCase("cloud_base_ft_agl")) {
                    metar.mLayerValues[metar.mLayers] = GetFloat(value, 1.0f);
                    metar.mLayers++;
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Reads the stored range as text, defaulting to "50", and clamps it to the range 20 to 400;
     * for example, "10" gives 20 and "500" gives 400.
     */
    public static float GetDefaultRange(SharedPreferences preferences) {
        String str = preferences.getString("metarrange", "50");
        float rangeCurrent = Float.valueOf(str);

        if (rangeCurrent < 20)
            rangeCurrent = 20;
        if (rangeCurrent > 400)
            rangeCurrent = 400;

        return rangeCurrent;
    }


}
