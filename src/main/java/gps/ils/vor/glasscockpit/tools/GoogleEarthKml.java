/*
 * Builds the contents of a Google Earth KMZ: a KML document whose LookAt camera comes from a
 * KmlDocument, plus one rotated GroundOverlay per RunwayLabel. For each label buildKml first
 * renders a PNG, which also sets the label's pngAspect, and then sizes the overlay from that
 * aspect, so rendering must precede sizing. The result maps archive paths to bytes, with the PNG
 * keys matching the overlays' href paths. getTrueHeading resolves a NavItem's bearing, and
 * openInGoogleEarth launches the app's store listing.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import geo.NavItem;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Renders a single static GroundOverlay per runway — bold, white-fill,
 * dark-outlined text on a transparent PNG, rotated to align with the runway.
 */
public class GoogleEarthKml {

    private static final String TAG = "GoogleEarth";
    public static final String EARTH_PACKAGE = "com.google.earth";
    private static final String KMZ_FILE_NAME  = "google_earth_view.kmz";
    private static final String KMZ_MIME       = "application/vnd.google-earth.kmz";

    private static final float CAMERA_TILT      = 72f;
    private static final float CAMERA_FOV       = 35f;
    private static final float CAMERA_DIST_FACTOR = 1.6f;

    private static final float MIN_CAMERA_DIST_M = 1500f;
    private static final float MAX_CAMERA_DIST_M = 8000f;
    private static final float NO_RWY_DIST_M     = 2500f;

    // Runway number size: ~6 % of runway length, limited to 22–48 m.
    private static final float RWY_NUM_HEIGHT_K  = 0.06f;
    private static final float RWY_NUM_MIN_H_M   = 22f;
    private static final float RWY_NUM_MAX_H_M   = 48f;

    // Cap width to 80 % of declared runway width.
    private static final float RWY_NUM_MAX_WIDTH_K = 0.80f;

    // Offset of the label from the runway point along the runway bearing.
    private static final float RWY_NUM_INSET_M   = 10f;
    // Altitude of the overlay above runway elevation.
    private static final float RWY_NUM_ALT_OFFSET_M = 3f;

    // ── Data carriers ─────────────────────────────────────────────────────────

    public static class KmlDocument {
        /**
         * Drives the LookAt block: lon/lat/targetElevM set the target, headingDeg the heading and
         * distM the range in meters. docName becomes the document name.
         */
        String docName      = "";
        double lat          = 0;
        double lon          = 0;
        double targetElevM  = 0;
        float  distM        = 0;
        float  headingDeg   = 0;

        private KmlDocument() {
        }

        /**
         * The argument sets no field; every value is the default above.
         */
        public KmlDocument(int i) {
            this();
        }
    }

    public static class RunwayLabel {
        String text       = "";
        double lat        = 0;
        double lon        = 0;
        float  trueDir    = 0;  // true bearing of the runway, degrees
        float  lengthM    = 0;
        float  rwyWidthM  = 0;  // declared runway width in meters (0 = no width cap)
        float  elevM      = 0;
        float  pngAspect  = 0.75f; // pngWidth / pngHeight — set after PNG generation

        private RunwayLabel() {
        }

        public RunwayLabel(int i) {
            this();
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public static boolean openInGoogleEarth(Activity activity) {
        // Tries the market: URI first and falls back to the web store URL. It returns false, after
        // a toast, only when neither intent finds an activity.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + EARTH_PACKAGE)));
            return true;
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + EARTH_PACKAGE)));
                return true;
            } catch (ActivityNotFoundException e2) {
                InfoDialogManager.showToastResource(activity,
                        R.string.error_GoogleEarthNotInstalled, Toast.LENGTH_LONG);
                return false;
            }
        }
    }

    /**
     * -1e6f marks a missing direction. The true direction wins; otherwise magDir plus the magnetic
     * variation is used, e.g. 355 + 10 = 365 → 5. Both are wrapped into [0, 360). Returns 0 when
     * neither is set.
     */
    public static float getTrueHeading(NavItem navItem) {
        float heading;
        if (navItem.trueDirection != -1e6f) {
            heading = navItem.trueDirection;
            while (heading < 0f)    heading += 360f;
            while (heading >= 360f) heading -= 360f;
            return heading;
        }
        if (navItem.magDir != -1e6f) {
            heading = navItem.magDir + navItem.getMagVariation();
            while (heading < 0f)    heading += 360f;
            while (heading >= 360f) heading -= 360f;
            return heading;
        }
        return 0f;
    }

    // ── KML builder ───────────────────────────────────────────────────────────

    public static LinkedHashMap<String, byte[]> buildKml(KmlDocument d,
            ArrayList<RunwayLabel> labels) {

        LinkedHashMap<String, byte[]> pngFiles = new LinkedHashMap<>();
        StringBuilder rwyMarks = new StringBuilder();

        // The index i names each image, so entry paths stay unique even when labels share text.
        for (int i = 0; i < labels.size(); i++) {
            RunwayLabel rwy = labels.get(i);
            String pngEntry = "images/rwy_" + i + ".png";

            // Must run before the sizing below because it sets rwy.pngAspect. A label whose PNG
            // fails gets neither an image entry nor an overlay.
            byte[] pngData = renderRwyNumberPng(rwy);
            if (pngData != null) pngFiles.put(pngEntry, pngData);

            if (pngData == null) continue;

            // Height: 22–48 m, scales with runway length.
            float heightM = Math.min(Math.max(rwy.lengthM * RWY_NUM_HEIGHT_K, RWY_NUM_MIN_H_M), RWY_NUM_MAX_H_M);
            // Example: a 500 m runway gives 30 m height and a 3000 m runway clamps to 48 m. With
            // aspect 1.0 the width equals the height.
            float widthM  = heightM * rwy.pngAspect;

            // Scale down proportionally if text would be wider than 80 % of declared runway width.
            if (rwy.rwyWidthM > 0f && widthM > rwy.rwyWidthM * RWY_NUM_MAX_WIDTH_K) {
                // Scaling both sides by the same k keeps the PNG's aspect. For example, 48×48 m on
                // a 30 m runway: limit 24, k 0.5, giving 24×24 m.
                float k = rwy.rwyWidthM * RWY_NUM_MAX_WIDTH_K / widthM;
                widthM  *= k;
                heightM *= k;
            }

            // Label center: projected from the runway point along the runway bearing.
            double[] labelPos = new double[2];
            // Pushes the centre inset plus half the height along the bearing, so the label's near
            // end sits 10 m from the runway point. The result array holds longitude at index 0 and
            // latitude at index 1.
            NavItem.projectPointMetres(rwy.lat, rwy.lon, rwy.trueDir,
                    RWY_NUM_INSET_M + heightM / 2f, labelPos);
            double labelLat = labelPos[1];
            double labelLon = labelPos[0];

            // Build north/south/east/west from center + half-size.
            // GroundOverlay uses east=larger lon.
            double halfLatDeg = (heightM / 2.0) / 111320.0;
            double halfLonDeg = (widthM  / 2.0) / (Math.cos(labelLat / 180.0 * Math.PI)
                                                   * 111320.0);
            double northLat = labelLat + halfLatDeg;
            double southLat = labelLat - halfLatDeg;
            double eastLon  = labelLon + halfLonDeg;
            double westLon  = labelLon - halfLonDeg;

            // KML rotation is counter-clockwise, hence the negated true bearing. Results below
            // -180 wrap, e.g. trueDir 270 → -270 → 90, keeping the value within -180..180.
            float rot = -rwy.trueDir;
            if (rot < -180f) rot += 360f;

            // Replacing <, > and & with spaces keeps the label text from breaking the XML. The
            // overlay floats 3 m above runway elevation in absolute altitude mode.
            rwyMarks.append(String.format(Locale.US,
                    "    <GroundOverlay>\n" +
                    "      <name>RWY %s</name>\n" +
                    "      <drawOrder>1</drawOrder>\n" +
                    "      <Icon><href>%s</href></Icon>\n" +
                    "      <altitude>%.0f</altitude>\n" +
                    "      <altitudeMode>absolute</altitudeMode>\n" +
                    "      <LatLonBox>\n" +
                    "        <north>%.7f</north>\n" +
                    "        <south>%.7f</south>\n" +
                    "        <east>%.7f</east>\n" +
                    "        <west>%.7f</west>\n" +
                    "        <rotation>%.1f</rotation>\n" +
                    "      </LatLonBox>\n" +
                    "    </GroundOverlay>\n",
                    rwy.text.replaceAll("[<>&]", " "), pngEntry,
                    rwy.elevM + RWY_NUM_ALT_OFFSET_M,
                    northLat, southLat, eastLon, westLon, rot));
        }

        // Locale.US forces "." as the decimal separator, which KML numbers require.
        String xml = String.format(Locale.US, ""
                + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n"
                + "  <Document>\n"
                + "    <name>%s</name>\n"
                + "    <LookAt>\n"
                + "      <longitude>%.7f</longitude>\n"
                + "      <latitude>%.7f</latitude>\n"
                + "      <altitude>%.0f</altitude>\n"
                + "      <heading>%.1f</heading>\n"
                + "      <tilt>%.1f</tilt>\n"
                + "      <range>%.0f</range>\n"
                + "      <altitudeMode>absolute</altitudeMode>\n"
                + "    </LookAt>\n"
                + "%s"
                + "  </Document>\n"
                + "</kml>\n",
                d.docName.replaceAll("[<>&]", " "),
                d.lon, d.lat, d.targetElevM,
                d.headingDeg, CAMERA_TILT, d.distM,
                rwyMarks.toString());

        // LinkedHashMap keeps insertion order, so doc.kml comes before every image entry.
        LinkedHashMap<String, byte[]> result = new LinkedHashMap<>();
        result.put("doc.kml", xml.getBytes(StandardCharsets.UTF_8));
        result.putAll(pngFiles);
        return result;
    }

    // ── PNG renderer ──────────────────────────────────────────────────────────

    // Renders runway number as white bold text with dark outline on transparent background.
    // Also sets rwy.pngAspect so the caller knows the exact width→height ratio.
    private static byte[] renderRwyNumberPng(RunwayLabel rwy) {
        // Any exception is logged and turned into null, so buildKml skips that label.
        try {
            int   fontSize = 200;
            Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
            tp.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
            tp.setTextSize(fontSize);
            tp.setTextScaleX(0.72f);
            tp.setLetterSpacing(0.08f);
            tp.setTextAlign(Paint.Align.CENTER);

            // The 200 px condensed bold font with 0.72 horizontal scale sets the width, and 20 px
            // padding is added on each side. The 256 px height is fixed.
            int   tw  = (int) tp.measureText(rwy.text);
            int   pad = 20;
            int   bmpW = tw + pad * 2;
            int   bmpH = 256;

            Bitmap bmp   = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);

            float cx = bmpW / 2f;
            // ascent is negative, so this baseline puts the text's vertical centre at the bitmap's
            // middle.
            float cy = bmpH / 2f - (tp.descent() + tp.ascent()) / 2f;

            // Dark outline — stroke, then white fill
            tp.setStyle(Paint.Style.STROKE);
            // The stroke is drawn first and the white fill over it, so only the outer half of the
            // 14 px stroke shows as the outline.
            tp.setStrokeWidth(fontSize * 0.07f);
            tp.setColor(Color.argb(220, 30, 30, 30));
            canvas.drawText(rwy.text, cx, cy, tp);

            tp.setStyle(Paint.Style.FILL);
            tp.setColor(Color.WHITE);
            canvas.drawText(rwy.text, cx, cy, tp);

            // Example: text measuring 160 px gives a 200 px width and aspect 200/256 ≈ 0.78.
            rwy.pngAspect = (float) bmpW / bmpH;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bmp.recycle();
            return baos.toByteArray();
        } catch (Exception e) {
            Log.d(TAG, "renderRwyNumberPng failed: " + e.getMessage());
            return null;
        }
    }
}
