/*
 * Downloads METAR and TAF weather reports as XML from a weather server, saves each response to a
 * file in the weather folder, parses it into Metar or TafReport objects and inserts them into
 * MetarTafDatabase. The fetch* methods build the request URL from the static serverUrl, which
 * holds its built-in default until loadPreferences copies the stored setting into it. They then
 * hand off to downloadAndStoreMetars or downloadAndStoreTafs, which call downloadFile, run a
 * pull-parser pass over the saved file and report the outcome as an OperationResult. Several parse
 * helpers are shared by both passes: they convert units, times, visibility and cloud layers.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import android.content.SharedPreferences;
import android.util.Log;

import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import gps.ils.vor.glasscockpit.tools.StringBuilders;
import gps.ils.vor.glasscockpit.tools.StringUtils;
import gps.ils.vor.glasscockpit.tools.Substrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static, so every caller shares serverUrl and the two date formats.
 */
public class MetarTafHelper {
    private static final String METAR_DATA_URL = "https://aviationweather.gov/api/data/metar";
    private static final String TAF_DATA_URL = "https://aviationweather.gov/api/data/taf";
    private static final String METAR_TEMP_FILE_NAME_RANGE = "METAR_range.xml";
    private static final String METAR_TEMP_FILE_NAME_LIST = "METAR_list.xml";
    private static final String METAR_TEMP_FILE_NAME_ROUTE = "METAR_route.xml";
    private static final String TAF_TEMP_FILE_NAME_COORDS = "TAF_coords.xml";
    private static final String TAF_TEMP_FILE_NAME_LIST = "TAF_list.xml";
    private static final float ADDITIONAL_RANGE_KM = 10.0F;
    /**
     * These two formats are shared by every parseTime call, and parseTime sets their time zone to
     * GMT each time it uses them.
     */
    private static final SimpleDateFormat TIME_FORMAT_1;
    private static final SimpleDateFormat TIME_FORMAT_2;
    /**
     * Same value as the fallback that getMetarRange uses when no range is stored.
     */
    public static final float DEFAULT_RANGE = 50.0F;

    /**
     * Streams the body of a GET request to fileName and returns true only when the server answered
     * 200 and the whole body was copied without an IOException. Any other status code, or any I/O
     * failure, gives false. Callers stop on false, so a file left over from an earlier download,
     * or a partly written one, is never parsed.
     */
    public static boolean downloadFile(String urlString, String fileName) {
        java.net.HttpURLConnection connection = null;   // https, or http for a server set in the settings
        InputStream inputStream = null;
        FileOutputStream fixOutputStream = null;

        boolean success;
        boolean result;
        try {
            URL url = new URL(urlString);
            connection = (java.net.HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            // Both the connect and the read wait are limited to 20 seconds, so an unresponsive
            // server ends the call with an IOException and false instead of blocking the caller.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            // Only status 200 writes a file; redirects and error statuses fall through to the
            // false result and leave any existing file untouched.
            if (responseCode == 200) {
                inputStream = connection.getInputStream();
                new java.io.File(fileName).getParentFile().mkdirs();   // the weather folder may not exist yet
                fixOutputStream = new FileOutputStream(fileName);
                byte[] buffer = new byte[4096];

                int bytesRead;
                while((bytesRead = inputStream.read(buffer)) != -1) {
                    fixOutputStream.write(buffer, 0, bytesRead);
                }

                // The buffered data is flushed before reporting success; the finally block then
                // closes the stream either way.
                fixOutputStream.flush();
                success = true;
                return success;
            }

            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit path, including the early return on success, and closes the file,
            // then the network stream, then the connection. A close failure is only logged and
            // does not change the returned value.
            try {
                if (fixOutputStream != null) {
                    fixOutputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Asks for every METAR inside the box that was issued within the last hoursBeforeNow hours,
     * for example "?format=xml&bbox=...&hours=3". The response is stored in its own file so that
     * it does not overwrite the file of a list request.
     */
    public static OperationResult fetchMetarsByRange(BoundingBox bbox, int hoursBeforeNow) {
        StringBuilder urlBuilder = new StringBuilder(serverUrl + "/api/data/metar");
        urlBuilder.append("?format=xml");
        urlBuilder.append("&");
        String bboxParams = buildBboxParam(bbox);
        urlBuilder.append(bboxParams);
        urlBuilder.append("&hours=");
        urlBuilder.append(hoursBeforeNow);
        return downloadAndStoreMetars(urlBuilder.toString(), "METAR_range.xml");
    }

    /**
     * Builds one request for all stations at once as a comma-separated ids parameter. An empty
     * list returns an OK result without any network call, because joinIcaos gives null.
     */
    public static OperationResult fetchMetarsByIds(ArrayList<String> icaoList) {
        String icaos = joinIcaos(icaoList);
        if (icaos == null) {
            return new OperationResult("Icao list is empty", OperationResult.OK);
        } else {
            StringBuilder url = new StringBuilder(serverUrl + "/api/data/metar");
            url.append("?format=xml");
            url.append("&");
            url.append("ids=");
            url.append(icaos);
            url.append("&hours=");
            // The look-back window for a list request is fixed at 5 hours, unlike the range
            // request, which takes it as an argument.
            url.append(5);
            return downloadAndStoreMetars(url.toString(), "METAR_list.xml");
        }
    }

    /**
     * Downloads the XML to fileName and then parses it in a single pull pass. A stack of open tag
     * names tells which element a text node belongs to, and depth1 marks whether the parser is
     * inside a METAR element. Each completed report is collected and the whole list is inserted
     * into the database in one call. Parse failures, a missing file and database failures each
     * give an ERROR result with their own message.
     */
    public static OperationResult downloadAndStoreMetars(String url, String fileName) {
        ArrayList<Metar> metars = null;
        String errorText = null;
        // Parsing starts only after a successful download, so a stale file from an earlier run is
        // never read in its place.
        if (!downloadFile(url, DataFolders.getWeatherDir() + "/" + fileName)) {
            return new OperationResult("Error when downloading METARs list", 5);
        } else {
            Metar metar = null;
            short depth1 = 0;
            metars = new ArrayList(20);
            // Index of the top of the frames stack; -1 means no element is open yet.
            int framesIndex = -1;
            File metarFile = new File(DataFolders.getWeatherDir() + "/" + fileName);
            ArrayList<String> frames = new ArrayList();
            // The current time is read once per download, so every Metar built from this file gets
            // the same reference time.
            long utcNowMillis = AppUtils.getUtcNowMillis();
            if (metarFile.exists()) {
                FileInputStream inFile = null;

                try {
                    inFile = new FileInputStream(metarFile);
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = factory.newPullParser();
                    parser.setInput(inFile, (String)null);
                    int eventType = parser.getEventType();
                    String lastTag = null;

                    // Each event is handled once and then parser.next() advances. The loop ends at
                    // END_DOCUMENT or when any exception jumps to the catch block.
                    while(eventType != XmlPullParser.END_DOCUMENT) {
                        String text;
                        String tagName;
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                lastTag = parser.getName();
                                // Pushes the opening tag so that later TEXT events can find their
                                // enclosing element at frames.get(framesIndex).
                                ++framesIndex;
                                frames.add(lastTag);
                                tagName = frames.get(framesIndex);
                                // Each METAR start tag begins a new report. The fields read
                                // afterwards go to this object until its end tag adds it to the
                                // list.
                                if (tagName.compareToIgnoreCase("METAR") == 0) {
                                    metar = new Metar(utcNowMillis);
                                    depth1 = 1;
                                }

                                // Sky layers come as attributes of an empty element, so they must
                                // be read here at the start tag, while the parser still exposes
                                // those attributes.
                                if (tagName.compareToIgnoreCase("sky_condition") == 0) {
                                    parseSkyCondition(metar, parser);
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                // Only at the closing tag are all child fields known. That is why
                                // parseRawFields runs here, just before the report is added, and
                                // depth1 is cleared so that text outside a report is ignored.
                                if (parser.getName().compareToIgnoreCase("METAR") == 0) {
                                    metar.parseRawFields();
                                    metars.add(metar);
                                    depth1 = 0;
                                }

                                // Pops the closing tag. Every END_TAG pops exactly one entry,
                                // which keeps the stack matched with the START_TAG pushes.
                                frames.remove(framesIndex);
                                --framesIndex;
                                break;
                            case XmlPullParser.TEXT:
                                text = parser.getText();
                                // The text node belongs to the innermost open element. Whitespace
                                // between child elements also arrives here, tagged with the
                                // parent's name such as "METAR", and so matches none of the field
                                // names below.
                                tagName = frames.get(framesIndex);
                                // Fields are filled only while inside a METAR element and after a
                                // report object exists, so matching tags elsewhere in the response
                                // are skipped.
                                if (depth1 != 0 && metar != null) {
                                    if (tagName.compareToIgnoreCase("raw_text") == 0) {
                                        metar.raw = text;
                                    }

                                    if (tagName.compareToIgnoreCase("station_id") == 0) {
                                        metar.icao = text;
                                    }

                                    if (tagName.compareToIgnoreCase("altim_in_hg") == 0) {
                                        // Converts inches of mercury to hectopascals; for example
                                        // "29.92" becomes about 1013.2. A value that does not
                                        // parse stays at -1000000.
                                        metar.qnh = parseScaledFloat(text, 33.863888F);
                                    }

                                    if (tagName.compareToIgnoreCase("observation_time") == 0) {
                                        metar.observationTime = parseTime(text);
                                    }

                                    if (tagName.compareToIgnoreCase("latitude") == 0) {
                                        metar.latitude = parseScaledFloat(text, 1.0F);
                                    }

                                    if (tagName.compareToIgnoreCase("longitude") == 0) {
                                        metar.longitude = parseScaledFloat(text, 1.0F);
                                    }

                                    if (tagName.compareToIgnoreCase("temp_c") == 0) {
                                        metar.temperature = parseScaledFloat(text, 1.0F);
                                    }

                                    if (tagName.compareToIgnoreCase("dewpoint_c") == 0) {
                                        metar.dewPoint = parseScaledFloat(text, 1.0F);
                                    }

                                    if (tagName.compareToIgnoreCase("wind_dir_degrees") == 0) {
                                        // A variable wind, "VRB", is stored as 0.001 instead of a
                                        // bearing. Any other text is parsed as degrees.
                                        metar.windDir = text.equalsIgnoreCase("VRB") ? 0.001F : parseScaledFloat(text, 1.0F);
                                    }

                                    if (tagName.compareToIgnoreCase("wind_speed_kt") == 0) {
                                        // Knots are converted to metres per second; for example
                                        // "10" becomes 5.1444.
                                        metar.windSpeed = parseScaledFloat(text, 0.51444F);
                                    }

                                    if (tagName.compareToIgnoreCase("wind_gust_kt") == 0) {
                                        metar.windGustSpeed = parseScaledFloat(text, 0.51444F);
                                    }

                                    if (tagName.compareToIgnoreCase("visibility_statute_mi") == 0) {
                                        // Statute miles become kilometres, including the
                                        // open-ended "N+" forms that parseVisibilityMi handles.
                                        metar.visibility = parseVisibilityMi(text);
                                    }

                                    if (tagName.compareToIgnoreCase("elevation_m") == 0) {
                                        metar.elev_m = parseScaledFloat(text, 1.0F);
                                    }

                                    if (tagName.compareToIgnoreCase("wx_string") == 0) {
                                        metar.wxString = text;
                                    }

                                    if (tagName.compareToIgnoreCase("flight_category") == 0) {
                                        metar.flightCategory = text;
                                    }

                                    if (tagName.compareToIgnoreCase("metar_type") == 0) {
                                        // Only the text "SPECI" sets type 1; every other value,
                                        // including an unknown one, sets 0.
                                        if (text.equalsIgnoreCase("SPECI")) {
                                            metar.metarType = 1;
                                        } else {
                                            metar.metarType = 0;
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        eventType = parser.next();
                    }

                    inFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    metars = null;

                    try {
                        inFile.close();
                    } catch (IOException closeException) {
                    }
                }
            } else {
                metars = null;
            }

            // A null list means either that the file was missing or that parsing failed. A valid
            // response with no reports still reaches the database step, with an empty list.
            if (metars == null) {
                return new OperationResult("METAR parse error", OperationResult.ERROR);
            } else {
                MetarTafDatabase db = new MetarTafDatabase();
                int resultCode;
                // The database is closed after an insert attempt whether or not it succeeds. If it
                // cannot be opened at all, no close is attempted.
                if (db.openAndUpgrade()) {
                    if (db.insertMetars(metars)) {
                        db.close();
                        errorText = "MATARS successfuly stored into the database";
                        resultCode = OperationResult.OK;
                    } else {
                        db.close();
                        errorText = "METAR save to database error";
                        resultCode = OperationResult.ERROR;
                    }
                } else {
                    errorText = "Impossible to open METAR database";
                    resultCode = OperationResult.ERROR;
                }

                return resultCode != OperationResult.OK ? new OperationResult(errorText, resultCode) : new OperationResult("METARs downloaded successfuly", OperationResult.OK);
            }
        }
    }

    /**
     * Unlike the METAR range request, no hours parameter is sent, so the server decides which TAFs
     * to return for the box.
     */
    public static OperationResult fetchTafsByRange(BoundingBox bbox) {
        StringBuilder patUrl = new StringBuilder(serverUrl + "/api/data/taf");
        patUrl.append("?format=xml");
        patUrl.append("&");
        String bboxParams = buildBboxParam(bbox);
        patUrl.append(bboxParams);
        return downloadAndStoreTafs(patUrl.toString(), "TAF_coords.xml");
    }

    /**
     * Same empty-list rule as fetchMetarsByIds: no ids means an OK result and no request.
     */
    public static OperationResult fetchTafsByIds(ArrayList<String> icaoList) {
        String icaos = joinIcaos(icaoList);
        if (icaos == null) {
            return new OperationResult("Icao list is empty", OperationResult.OK);
        } else {
            StringBuilder patUrl = new StringBuilder(serverUrl + "/api/data/taf");
            patUrl.append("?format=xml").append("&").append("ids=").append(icaos);
            return downloadAndStoreTafs(patUrl.toString(), "TAF_list.xml");
        }
    }

    /**
     * Parses the saved TAF XML in one pull pass. depth1 and depth2 decide whether a text node
     * fills the TafReport itself or its current Forecast. Each forecast is appended to its report
     * when the forecast closes, and each report is collected when the TAF closes; the list then
     * goes to the database in one insert. Failure handling matches downloadAndStoreMetars.
     */
    public static OperationResult downloadAndStoreTafs(String url, String fileName) {
        ArrayList<TafReport> tafs = null;
        String errorText = null;
        if (!downloadFile(url, DataFolders.getWeatherDir() + "/" + fileName)) {
            return new OperationResult("Error when downloading METARs list", 5);
        } else {
            // depth1: inside a TAF element, depth2: inside a forecast element
            short depth1 = 0;
            byte depth2 = 0;
            tafs = new ArrayList(20);
            File tafFile = new File(DataFolders.getWeatherDir() + "/" + fileName);
            ArrayList<String> frames = new ArrayList();
            long utcNowMillis = AppUtils.getUtcNowMillis();
            if (tafFile.exists()) {
                FileInputStream inFile = null;

                try {
                    inFile = new FileInputStream(tafFile);
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = factory.newPullParser();
                    parser.setInput(inFile, (String)null);
                    int eventType = parser.getEventType();
                    TafReport taf = null;
                    Forecast forecast = null;
                    String lastTag = null;

                    while(eventType != XmlPullParser.END_DOCUMENT) {
                        String tagName;
                        String text;
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                lastTag = parser.getName();
                                frames.add(lastTag);
                                // The tag just pushed is the top of the stack; here the size is
                                // used instead of a separate index counter.
                                tagName = frames.get(frames.size() - 1);
                                // A new TAF start replaces the current report object. The previous
                                // one was already added at its end tag.
                                if (tagName.equalsIgnoreCase("TAF")) {
                                    taf = new TafReport(utcNowMillis);
                                    depth1 = 1;
                                }

                                // A forecast element only counts inside a TAF, and each one gets a
                                // fresh Forecast that collects its fields until its end tag.
                                if (depth1 != 0) {
                                    if (tagName.equalsIgnoreCase("forecast")) {
                                        forecast = new Forecast();
                                        depth2 = 1;
                                    }
                                }

                                // The layer is written into the next free slot of the forecast,
                                // and the count grows only when parseSkyLayer accepts it. A
                                // rejected layer leaves its slot to be overwritten by the next
                                // sky_condition.
                                if (tagName.equalsIgnoreCase("sky_condition") && parseSkyLayer(forecast.skyConditionArr[forecast.skyConditionsNum], forecast.skyConditionsNum, parser)) {
                                    ++forecast.skyConditionsNum;
                                }

                                // Reads the turbulence band from attributes in any order. The
                                // heights are in feet above ground level, and the intensity is
                                // kept as the raw attribute text.
                                if (tagName.equalsIgnoreCase("turbulence_condition")) {
                                    WxIntensityRange range = forecast.turbulenceArr[forecast.turbulenceNum];
                                    int count = parser.getAttributeCount();

                                    for(int i = 0; i < count; ++i) {
                                        String attName = parser.getAttributeName(i);
                                        String attValue = parser.getAttributeValue(i);
                                        switch (attName) {
                                            case "turbulence_min_alt_ft_agl":
                                                range.minAgl_ft = parseScaledFloat(attValue, 1.0F);
                                                break;
                                            case "turbulence_max_alt_ft_agl":
                                                range.maxAgl_ft = parseScaledFloat(attValue, 1.0F);
                                                break;
                                            case "turbulence_intensity":
                                                range.intensity = attValue;
                                        }
                                    }

                                    // Any element that has at least one attribute advances the
                                    // count, even if none of its attribute names matched. An
                                    // element without attributes reuses the same slot.
                                    if (count > 0) {
                                        ++forecast.turbulenceNum;
                                    }
                                }

                                // Icing bands are read the same way as turbulence, into their own
                                // array and counter.
                                if (tagName.equalsIgnoreCase("icing_condition")) {
                                    WxIntensityRange range = forecast.icingArr[forecast.icingNum];
                                    int count = parser.getAttributeCount();

                                    for(int i = 0; i < count; ++i) {
                                        String attName = parser.getAttributeName(i);
                                        String attValue = parser.getAttributeValue(i);
                                        switch (attName) {
                                            case "icing_min_alt_ft_agl":
                                                range.minAgl_ft = parseScaledFloat(attValue, 1.0F);
                                                break;
                                            case "icing_max_alt_ft_agl":
                                                range.maxAgl_ft = parseScaledFloat(attValue, 1.0F);
                                                break;
                                            case "icing_intensity":
                                                range.intensity = attValue;
                                        }
                                    }

                                    if (count > 0) {
                                        ++forecast.icingNum;
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                tagName = parser.getName();
                                // When the TAF closes, each forecast records its position in
                                // document order (0, 1, 2, ...) in origOrder. The report is then
                                // added to the result list.
                                if (tagName.equalsIgnoreCase("TAF")) {
                                    for(int i = 0; i < taf.forecastList.size(); ++i) {
                                        taf.forecastList.get(i).origOrder = i;
                                    }

                                    tafs.add(taf);
                                    depth1 = 0;
                                }

                                // The finished forecast is attached to the report that is
                                // currently open. Clearing depth2 sends the text that follows back
                                // to TAF-level fields.
                                if (tagName.equalsIgnoreCase("forecast")) {
                                    taf.forecastList.add(forecast);
                                    depth2 = 0;
                                }

                                frames.remove(frames.size() - 1);
                                break;
                            case XmlPullParser.TEXT:
                                text = parser.getText();
                                tagName = frames.get(frames.size() - 1);
                                // TAF-level fields are set only outside any forecast. This keeps
                                // values such as a forecast's wind from being mistaken for
                                // report-level data.
                                if (depth1 != 0 && depth2 == 0 && taf != null) {
                                    switch (tagName) {
                                        case "station_id":
                                            taf.icao = text;
                                            break;
                                        case "raw_text":
                                            taf.raw = text;
                                            break;
                                        case "latitude":
                                            taf.latitude = parseScaledFloat(text, 1.0F);
                                            break;
                                        case "longitude":
                                            taf.longitude = parseScaledFloat(text, 1.0F);
                                            break;
                                        case "issue_time":
                                            taf.issueTime = parseTime(text);
                                            break;
                                        case "valid_time_from":
                                            taf.validFrom = parseTime(text);
                                            break;
                                        case "valid_time_to":
                                            taf.validTo = parseTime(text);
                                            break;
                                        case "remarks":
                                            taf.remarks = text;
                                    }
                                }

                                // Inside a forecast, text goes to the current Forecast object with
                                // the same unit conversions that the METAR parser uses.
                                if (depth1 != 0 && depth2 != 0 && forecast != null) {
                                    switch (tagName) {
                                        case "change_indicator":
                                            forecast.changeIndicator = text;
                                            break;
                                        case "time_becoming":
                                            forecast.timeBecoming = parseTime(text);
                                            break;
                                        case "probability":
                                            // A probability that is not an integer is stored as -1
                                            // instead of stopping the parse.
                                            int probability = -1;

                                            try {
                                                probability = Integer.valueOf(text);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }

                                            forecast.probability = probability;
                                            break;
                                        case "fcst_time_from":
                                            forecast.timeFrom = parseTime(text);
                                            break;
                                        case "fcst_time_to":
                                            forecast.timeTo = parseTime(text);
                                            break;
                                        case "visibility_statute_mi":
                                            forecast.visibility = parseVisibilityMi(text);
                                            break;
                                        case "wind_dir_degrees":
                                            forecast.windDir = text.equalsIgnoreCase("VRB") ? 0.001F : parseScaledFloat(text, 1.0F);
                                            break;
                                        case "wind_speed_kt":
                                            forecast.windSpeed = parseScaledFloat(text, 0.51444F);
                                            break;
                                        case "wind_gust_kt":
                                            forecast.windGustSpeed = parseScaledFloat(text, 0.51444F);
                                            break;
                                        case "wind_shear_hgt_ft_agl":
                                            forecast.windShearAgl = parseScaledFloat(text, 1.0F);
                                            break;
                                        case "wind_shear_dir_degrees":
                                            forecast.windShearDir = parseScaledFloat(text, 1.0F);
                                            break;
                                        case "wind_shear_speed_kt":
                                            forecast.windShearSpeed = parseScaledFloat(text, 0.51444F);
                                            break;
                                        case "altim_in_hg":
                                            // Inches of mercury to hectopascals, as for METARs.
                                            forecast.qnh = parseScaledFloat(text, 33.863888F);
                                            break;
                                        case "wx_string":
                                            forecast.wxString = text;
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        eventType = parser.next();
                    }

                    inFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    tafs = null;

                    try {
                        inFile.close();
                    } catch (IOException closeException) {
                    }
                }
            } else {
                tafs = null;
            }

            // The status messages are chosen the same way as in the METAR method, according to
            // whether parsing and the database steps succeeded.
            if (tafs == null) {
                return new OperationResult("TAF parse error", OperationResult.ERROR);
            } else {
                MetarTafDatabase db = new MetarTafDatabase();
                int resultCode;
                if (db.openAndUpgrade()) {
                    if (db.insertTafs(tafs)) {
                        db.close();
                        errorText = "TAFs successfuly stored into the database";
                        resultCode = OperationResult.OK;
                    } else {
                        db.close();
                        errorText = "TAF save to database error";
                        resultCode = OperationResult.ERROR;
                    }
                } else {
                    errorText = "Impossible to open TAF database";
                    resultCode = OperationResult.ERROR;
                }

                return resultCode != OperationResult.OK ? new OperationResult(errorText, resultCode) : new OperationResult("METARs downloaded successfuly", OperationResult.OK);
            }
        }
    }

    /**
     * Produces "bbox=minLat,minLon,maxLat,maxLon" in that order, using the default string form of
     * each bound.
     */
    public static String buildBboxParam(BoundingBox bbox) {
        return "bbox=" + bbox.minLat + "," + bbox.minLon + "," + bbox.maxLat + "," + bbox.maxLon;
    }

    /**
     * Returns null for an empty list, which callers treat as "nothing to request". Otherwise the
     * elements are joined in list order, and the "," separator is passed for every element except
     * the last.
     */
    public static String joinIcaos(ArrayList<String> icaoList) {
        int count = icaoList.size();
        if (count <= 0) {
            return null;
        } else {
            String icaos = "";

            for(int index = 0; index < count; ++index) {
                if (index == count - 1) {
                    icaos = StringBuilders.of(icaos).append(icaoList.get(index)).toString();
                } else {
                    icaos = StringUtils.appendAndBuild(StringBuilders.of(icaos), icaoList.get(index), ",");
                }
            }

            return icaos;
        }
    }

    /**
     * Reads the stored range text and falls back to 50 when the key is missing or the text is not
     * a number. The result is then clamped to 20 through 400; for example "500" gives 400, "10"
     * gives 20 and "abc" gives 50.
     */
    public static float getMetarRange(SharedPreferences pref) {
        String rr = pref.getString("metarrange", "50.0");
        float radius = 50.0F;

        try {
            radius = Float.valueOf(rr);
        } catch (NumberFormatException e) {
        }

        // The clamp also catches negative and zero values, which come out as 20.
        if (radius < 20.0F) {
            radius = 20.0F;
        }

        if (radius > 400.0F) {
            radius = 400.0F;
        }

        return radius;
    }

    /**
     * Parses txt as a float and multiplies it by the factor f; for example "15" with f = 0.51444
     * gives 7.7166. Text that is not a number is logged and returns -1000000.
     */
    public static float parseScaledFloat(String txt, float f) {
        float fl = -1000000.0F;

        try {
            fl = Float.valueOf(txt);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.e("AAA", "MetarTafHelper.getFloat error, " + txt);
            // The failure value is returned without scaling, so -1000000 looks the same whatever
            // factor was passed.
            return fl;
        }

        return fl * f;
    }

    /**
     * Converts a UTC timestamp string to milliseconds since the epoch. The fractional-seconds
     * pattern is tried first and the plain pattern second; -1 is returned when neither parses.
     */
    public static long parseTime(String txt) {
        TIME_FORMAT_1.setTimeZone(TimeZone.getTimeZone("GMT"));
        long time = -1L;

        try {
            Date timeDate = TIME_FORMAT_1.parse(txt);
            time = timeDate.getTime();
        } catch (ParseException e) {
        }

        // A result of 0 or less counts as a failure of the first pattern and leads to a retry with
        // the second.
        if (time > 0L) {
            return time;
        } else {
            TIME_FORMAT_2.setTimeZone(TimeZone.getTimeZone("GMT"));
            time = -1L;

            try {
                Date date = TIME_FORMAT_2.parse(txt);
                time = date.getTime();
            } catch (ParseException e) {
            }

            return time;
        }
    }

    /**
     * Converts statute miles to kilometres. "6+" maps directly to 9.656064 (6 × 1.609344). Other
     * trailing "+" forms lose the plus and are converted, so "10+" gives 16.09344. Fractions such
     * as "1/2" fail to parse and give -1000000.
     */
    public static float parseVisibilityMi(String text) {
        if (text.equals("6+")) {
            return 9.656064F;
        } else {
            if (text.endsWith("+")) {
                text = Substrings.dropEnd(text, 1, 0);
            }

            return parseScaledFloat(text, 1.609344F);
        }
    }

    /**
     * Records at most four layers per METAR. A clear-sky code is stored with a base of -1000000
     * and always advances layerNum. A cloud code advances it only when the second attribute is
     * cloud_base_ft_agl; otherwise the cover is written but the slot is reused by the next layer.
     */
    public static void parseSkyCondition(Metar metar, XmlPullParser parser) {
        // When four layers are already recorded, further sky_condition elements are ignored.
        if (metar.layerNum == 4) {
            return;
        }

        int aCount = parser.getAttributeCount();
        if (aCount < 1) {
            return;
        }

        String anm1 = parser.getAttributeName(0);
        String aval1 = parser.getAttributeValue(0);
        // Only the first attribute is examined for the cover, so the attributes must come in the
        // order sky_cover, then cloud_base_ft_agl.
        if (anm1.equalsIgnoreCase("sky_cover")) {
            if (!aval1.equalsIgnoreCase("SKC") && !aval1.equalsIgnoreCase("CLR") && !aval1.equalsIgnoreCase("CAVOK") && !aval1.equalsIgnoreCase("NSC") && !aval1.equalsIgnoreCase("OVX")) {
                if (!aval1.equalsIgnoreCase("FEW") && !aval1.equalsIgnoreCase("SCT") && !aval1.equalsIgnoreCase("BKN") && !aval1.equalsIgnoreCase("OVC")) {
                    return;
                } else {
                    metar.skyConditionArr[metar.layerNum].skyCover = aval1;
                    // A cloud cover without a base attribute is not counted, so the next
                    // sky_condition overwrites this slot.
                    if (aCount < 2) {
                        return;
                    } else {
                        String anm2 = parser.getAttributeName(1);
                        String aval2 = parser.getAttributeValue(1);
                        if (anm2.equalsIgnoreCase("cloud_base_ft_agl")) {
                            metar.skyConditionArr[metar.layerNum].cloudBase_ft = parseScaledFloat(aval2, 1.0F);
                            metar.layerNum++;
                        }

                    }
                }
            } else {
                // Clear-sky codes have no cloud base, so the failure value is stored and the layer
                // is counted straight away.
                SkyCondition layer = metar.skyConditionArr[metar.layerNum];
                layer.skyCover = aval1;
                layer.cloudBase_ft = -1000000.0F;
                ++metar.layerNum;
            }
        }
    }

    /**
     * Fills the given layer from attributes in any order and returns true when the caller should
     * count it. Clear-sky codes are always accepted. FEW, SCT, BKN and OVC are accepted only with
     * a base of 0 or more. Anything else, or layerNum of four or more, returns false.
     */
    public static boolean parseSkyLayer(SkyCondition layer, int layerNum, XmlPullParser parser) {
        if (layerNum >= 4) {
            return false;
        } else {
            int aCount = parser.getAttributeCount();
            if (aCount < 1) {
                return false;
            } else {
                String aval2 = "";
                float cloudBase_ft = -1000000.0F;
                String aval3 = "";

                // A repeated attribute overwrites the earlier value. A missing base stays at
                // -1000000 and so fails the base check below.
                for(int index = 0; index < aCount; ++index) {
                    String anm = parser.getAttributeName(index);
                    String aval = parser.getAttributeValue(index);
                    switch (anm) {
                        case "sky_cover":
                            aval2 = aval;
                            break;
                        case "cloud_base_ft_agl":
                            cloudBase_ft = parseScaledFloat(aval, 1.0F);
                            break;
                        case "cloud_type":
                            aval3 = aval;
                    }
                }

                if (!aval2.equalsIgnoreCase("SKC") && !aval2.equalsIgnoreCase("CLR") && !aval2.equalsIgnoreCase("CAVOK") && !aval2.equalsIgnoreCase("NSC") && !aval2.equalsIgnoreCase("OVX")) {
                    // A base that failed to parse also comes back as -1000000 and is rejected
                    // here. A rejected layer may still hold older values in its slot.
                    if ((aval2.equalsIgnoreCase("FEW") || aval2.equalsIgnoreCase("SCT") || aval2.equalsIgnoreCase("BKN") || aval2.equalsIgnoreCase("OVC")) && !(cloudBase_ft < 0.0F)) {
                        layer.skyCover = aval2;
                        layer.cloudType = aval3;
                        layer.cloudBase_ft = cloudBase_ft;
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // Clear-sky layers keep their base at the failure value, and their cloud type
                    // is not changed.
                    layer.skyCover = aval2;
                    layer.cloudBase_ft = -1000000.0F;
                    return true;
                }
            }
        }
    }

    /** Setting that holds the address of the weather server (a test points it at 127.0.0.1). */
    public static final String SERVER_URL_KEY = "MetarTafHelper.serverUrl";

    /**
     * Returns the stored server address, or the public aviationweather.gov address when none is
     * stored. The fetch* methods append "/api/data/metar" or "/api/data/taf" to it, so it should
     * have no trailing path.
     */
    public static String getServerUrl(SharedPreferences prefs) {
        return prefs.getString(SERVER_URL_KEY, "https://aviationweather.gov");
    }

    /** Server of the fetch* methods; loaded at start by FIFActivity. */
    private static String serverUrl = "https://aviationweather.gov";

    /**
     * The fetch* methods read serverUrl at call time, so a changed setting takes effect on the
     * first fetch after this runs.
     */
    public static void loadPreferences(SharedPreferences prefs) {
        serverUrl = getServerUrl(prefs);
    }

    static {
        // Locale.US fixes the digit and symbol handling. The pattern time zone is not set here but
        // on every parseTime call.
        TIME_FORMAT_1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.sss'Z'", Locale.US);
        TIME_FORMAT_2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    }
}
