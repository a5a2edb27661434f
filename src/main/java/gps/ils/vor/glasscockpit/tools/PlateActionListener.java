/*
 * Handles a choice from a range list of airport documents. A position equal to plateNum opens a
 * Google Earth view of the airport; any other position opens the plate at that index in plates.
 * For Google Earth it reads the runway, the runway list and the airport name from NavDatabase and
 * fills a GoogleEarthKml.KmlDocument with centre, elevation, viewing distance and heading. It then
 * either writes a KMZ file and hands it to the Google Earth app through a FileProvider URI, or
 * builds an earth.google.com URL for GoogleEarthWebActivity. Plates are sent by file extension to
 * a PDF viewer, a picture viewer or a browser.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.GoogleEarthWebActivity;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import gps.ils.vor.glasscockpit.tools.TextJoiner;

public final class PlateActionListener implements RangeListener {
    final int requestCode;
    final int plateNum;
    final Activity activity;
    /**
     * Indexed directly by oldPos whenever oldPos differs from plateNum, so every such position
     * must be a valid index.
     */
    final DocumentUtils.Document[] plates;
    final String countryCode;
    final String icao;

    public PlateActionListener(int plateNum, Activity activity, String countryCode, String icao, DocumentUtils.Document[] plates) {
        this.plateNum = plateNum;
        this.activity = activity;
        this.countryCode = countryCode;
        this.icao = icao;
        this.plates = plates;
        // Passed to the PDF and picture viewer helpers for every plate opened.
        requestCode = 10119;
    }

    @Override
    public final void onRangeChanged(int oldPos, int newPos) {
        if (oldPos == plateNum) {
            Activity activity = this.activity;
            String countryCode = this.countryCode;
            String icao = this.icao;
            // A null or empty icao makes the Google Earth branch do nothing, with no toast.
            if (!AppUtils.isNullOrEmpty(icao)) {
                NavItem airport = null;
                NavItem landStrip = null;
                NavItem[] runways = null;
                String fullName;
                // If the database cannot be opened, airport, landStrip and runways stay null and
                // fullName is null, so the code below ends at the no-position toast.
                NavDatabase db = new NavDatabase();
                if (db.openDatabase()) {
                    airport = db.findAirportRunway(icao);
                    runways = db.getRunways(countryCode, icao);
                    fullName = db.getAirportName(icao, false);
                    // The plain airport lookup runs only when the runway lookup found nothing; the
                    // database is closed after all the queries.
                    if (airport == null) {
                        landStrip = db.findAirport(countryCode, icao);
                    }
                    db.closeDatabase();
                } else {
                    fullName = null;
                }
                String upperIcao = icao.toUpperCase(Locale.US);
                // For icao "abcd" and name " Sample Field " this gives "ABCD Sample Field"; with
                // no name it is just "ABCD".
                String docName = !AppUtils.isNullOrEmpty(fullName) ? TextJoiner.builderOf(upperIcao, " ").append(fullName.trim()).toString() : upperIcao;
                GoogleEarthKml.KmlDocument kmlDoc = new GoogleEarthKml.KmlDocument(0);
                kmlDoc.docName = docName;
                if (airport != null) {
                    // Runway end coordinates must exist before the centre below averages the
                    // threshold and end positions.
                    airport.computeRunwayEndCoords();
                    // Multiplying by 0.3048 converts feet to metres, here and for the elevations
                    // and widths below.
                    float runwayLengthM = airport.rwyLength * 0.3048f;
                    double centerLat = (airport.latitude + airport.rwyEndLatitude) / 2.0;
                    double centerLon = (airport.longitude + airport.rwyEndLongitude) / 2.0;
                    kmlDoc.lat = centerLat;
                    kmlDoc.lon = centerLon;
                    kmlDoc.targetElevM = airport.elev * 0.3048f;
                    // The distance is 1.6 times the runway length, clamped to 1500 to 8000 m: a
                    // 3000 ft runway gives 914.4 × 1.6 ≈ 1463, raised to 1500, while a 10000 ft
                    // runway gives about 4877 and is kept.
                    kmlDoc.distM = Math.min(Math.max(runwayLengthM * 1.6f, 1500.0f), 8000.0f);
                    kmlDoc.headingDeg = GoogleEarthKml.getTrueHeading(airport);
                } else if (landStrip != null) {
                    kmlDoc.lat = landStrip.latitude;
                    kmlDoc.lon = landStrip.longitude;
                    kmlDoc.targetElevM = landStrip.elev * 0.3048f;
                    kmlDoc.distM = 2500.0f;
                    kmlDoc.headingDeg = 0.0f;
                } else {
                    InfoDialogManager.showToastResource(activity, R.string.error_GoogleEarthNoPosition, Toast.LENGTH_LONG);
                    return;
                }
                // The Google Earth app is used only when the googleEarthAlwaysWebView preference
                // is off and its package has a launch intent; an exception during the lookup
                // leaves the web flow selected.
                boolean useAppFlow = false;
                if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("googleEarthAlwaysWebView", false)) {
                    try {
                        PackageManager packageManager = activity.getPackageManager();
                        useAppFlow = packageManager.getLaunchIntentForPackage("com.google.earth") != null;
                    } catch (Exception e) {
                        // default useAppFlow = false
                    }
                }
                if (useAppFlow) {
                    ArrayList<GoogleEarthKml.RunwayLabel> rwys = new ArrayList<>();
                    if (runways != null) {
                        for (NavItem rwItem : runways) {
                            // Items with detail 1 are skipped, as are names that are empty once
                            // every case-insensitive "RWY" is removed, so "RWY 09L" becomes the
                            // label "09L".
                            if (rwItem != null && rwItem.detail != 1) {
                                String rawName = rwItem.name;
                                String cleanName = rawName.replaceAll("(?i)RWY", "").trim();
                                if (!cleanName.isEmpty()) {
                                    GoogleEarthKml.RunwayLabel runwayLabel = new GoogleEarthKml.RunwayLabel(0);
                                    runwayLabel.text = cleanName;
                                    runwayLabel.lat = rwItem.latitude;
                                    runwayLabel.lon = rwItem.longitude;
                                    runwayLabel.trueDir = GoogleEarthKml.getTrueHeading(rwItem);
                                    runwayLabel.lengthM = rwItem.rwyLength * 0.3048f;
                                    double rawWidth = rwItem.rwyWidth;
                                    // A width of exactly -1000000 or not above zero is stored as
                                    // 0, and an elevation of -1000000 is likewise stored as 0.
                                    runwayLabel.rwyWidthM = rawWidth != -1000000.0d && !(rawWidth <= 0.0d)
                                            ? (float) rawWidth * 0.3048f
                                            : 0.0f;
                                    float elev = rwItem.elev;
                                    runwayLabel.elevM = elev == -1_000_000f ? 0.0f : elev * 0.3048f;
                                    rwys.add(runwayLabel);
                                }
                            }
                        }
                    }
                    File kmzFile = null;
                    try {
                        // The KMZ is written to the app's external files directory under a fixed
                        // name, so each call overwrites the last one; a null directory leaves
                        // kmzFile null.
                        File extDir = activity.getExternalFilesDir(null);
                        if (extDir != null) {
                            kmzFile = new File(extDir, "google_earth_view.kmz");
                            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(kmzFile));
                            // Each name and byte array returned by buildKml becomes one zip entry.
                            Map<String, byte[]> fileMap = GoogleEarthKml.buildKml(kmlDoc, rwys);
                            for (Map.Entry<String, byte[]> fileEntry : fileMap.entrySet()) {
                                ZipEntry zipEntry = new ZipEntry(fileEntry.getKey());
                                zos.putNextEntry(zipEntry);
                                byte[] bytes = fileEntry.getValue();
                                zos.write(bytes);
                                zos.closeEntry();
                            }
                            zos.close();
                        }
                    } catch (Exception e) {
                        // Any write failure is logged and resets kmzFile to null, which leads to
                        // the same no-position toast as missing coordinates.
                        String msg = e.getMessage();
                        Log.d("GoogleEarth", "writeKmzFile failed: " + msg);
                        kmzFile = null;
                    }
                    if (kmzFile == null) {
                        InfoDialogManager.showToastResource(activity, R.string.error_GoogleEarthNoPosition, Toast.LENGTH_LONG);
                        return;
                    }
                    // The authority must match a FileProvider declared as the package name plus
                    // ".provider", otherwise getUriForFile throws IllegalArgumentException.
                    String authority = activity.getApplicationContext().getPackageName() + ".provider";
                    Uri kmzUri = FileProvider.getUriForFile(activity.getApplicationContext(), authority, kmzFile);
                    Intent earthIntent = new Intent(Intent.ACTION_VIEW);
                    earthIntent.setDataAndType(kmzUri, "application/vnd.google-earth.kmz");
                    // Because the intent is bound to the Google Earth package, a missing app
                    // raises ActivityNotFoundException and shows the not-installed toast.
                    earthIntent.setPackage("com.google.earth");
                    // FLAG_GRANT_READ_URI_PERMISSION lets Google Earth read the shared file.
                    earthIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        activity.startActivity(earthIntent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        InfoDialogManager.showToastResource(activity, R.string.error_GoogleEarthNotInstalled, Toast.LENGTH_LONG);
                        return;
                    }
                } else {
                    try {
                        // The URL carries latitude and longitude to 7 decimals, altitude and
                        // distance in whole metres, the fixed values 35 and 72 in the y and t
                        // fields, and the heading to one decimal.
                        String webUrl = String.format(Locale.US,
                                "https://earth.google.com/web/@%.7f,%.7f,%.0fa,%.0fd,%.0fy,%.1fh,%.1ft,0r",
                                kmlDoc.lat, kmlDoc.lon,
                                kmlDoc.targetElevM, kmlDoc.distM,
                                35.0f, kmlDoc.headingDeg, 72.0f);
                        Intent webIntent = new Intent(activity, GoogleEarthWebActivity.class);
                        webIntent.putExtra("GoogleEarthWebActivity.url", webUrl);
                        activity.startActivity(webIntent);
                        return;
                    } catch (Exception e) {
                        // If building the URL or starting GoogleEarthWebActivity throws,
                        // GoogleEarthKml.openInGoogleEarth is tried instead.
                        GoogleEarthKml.openInGoogleEarth(activity);
                        return;
                    }
                }
            }
        } else {
            int plateIndex = oldPos;
            DocumentUtils.Document doc = plates[plateIndex];
            String path = doc.path;
            // Matching ignores case, so "CHART.PDF" opens as a PDF; ".jpeg" and other extensions
            // reach the unsupported-format log.
            String lowerPath = path.toLowerCase();
            if (lowerPath.endsWith(".pdf")) {
                AppUtils.openPdf(requestCode, activity, path);
            } else if (lowerPath.endsWith(".png")) {
                DocumentUtils.openPictureViewer(requestCode, activity, path);
            } else if (lowerPath.endsWith(".jpg")) {
                DocumentUtils.openPictureViewer(requestCode, activity, path);
            } else if (lowerPath.endsWith(".www")) {
                // A .www file's text is trimmed and parsed as a URI; an empty result shows the
                // invalid-URL toast, and a failure to start a viewer is ignored.
                String urlString = AppUtils.readFileText(path);
                String trimmedUrl = urlString.trim();
                if (trimmedUrl.isEmpty()) {
                    InfoDialogManager.showToastResource(activity, R.string.FIFActivity_UrlNotValid, Toast.LENGTH_LONG);
                } else {
                    try {
                        Uri uri = Uri.parse(trimmedUrl);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception ignored) {
                        // action not found
                    }
                }
            } else {
                Log.d("AAA", "Format is not supported");
            }
        }
    }
}
