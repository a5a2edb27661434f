/*
 * Builds and holds the drawing style of each airspace kind: single fields for one-off kinds, and
 * arrays for the nine controlled-area slots, the ten zodan codes 20–29 and FIR/FIS. The
 * constructor creates each AirspaceStyle from the app's default SharedPreferences under a key
 * prefix, handing it a built-in default state style taken from the static constants near the end.
 * styleFor then maps an AirspaceItem's type and class to one of these objects. applyDefaultAlphas
 * and the static setters change the styles in memory only, and saveMasterKey writes them all under
 * a new prefix through one editor. forVertProfile picks which prefix to load, and isCountrySpecial
 * tests whether an airspace falls under an enabled AUP country rule.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;

// Drawing styles of the airspace classes, stored in the shared preferences under a master key.

public final class AirspaceStyles {
    /**
     * Returned by styleFor for any item type outside 1–12.
     */
    public AirspaceStyle undefined;
    /**
     * Indexed directly by AirspaceItem.airspaceClass for type 2 items, so slot i serves class i;
     * slot 8 is the only one built with an activated style.
     */
    public AirspaceStyle[] controlled = new AirspaceStyle[9];
    /**
     * Slot i serves zodan code i+20, so the array covers codes 20–29; getZodanStyle and styleFor
     * both rely on this offset.
     */
    public AirspaceStyle[] zodan = new AirspaceStyle[10];
    /**
     * Slot 0 is FIR and slot 1 is FIS; styleFor picks slot 1 only for type 7 items of class 1401.
     */
    public AirspaceStyle[] firFis = new AirspaceStyle[2];
    public AirspaceStyle ctr;
    public AirspaceStyle pattern;
    public AirspaceStyle tmz;
    public AirspaceStyle rmz;
    public AirspaceStyle park;
    public AirspaceStyle para;
    public AirspaceStyle golf;
    public AirspaceStyle ara;
    public AirspaceStyle glider;
    public AirspaceStyle notam;
    /**
     * Created, saved and dumped like the other styles, but styleFor never returns either of them.
     */
    public AirspaceStyle userTag, highLight;
    public static final int DOT_OUTLINE= 1;
    public static final int DASH_OUTLINE= 2;
    public static final int DASH_DOT_OUTLINE= 3;
    /**
     * Outline codes run 0–4 and index ALL_OUTLINE_STYLE_ID one to one.
     */
    public static final int SOLID_OUTLINE = 0;
    public static final int SOLID_RECT_OUTLINE = 4;
    /**
     * Fill codes come in pairs, an odd line variant followed by an even full variant (3/4 strip,
     * 5/6 tile, 7/8 dot, 9/10 grid); they reuse the numbers of the outline codes, so a code is
     * only meaningful together with the field it is stored in.
     */
    public static final int STRIP_LINE_FILL= 3;
    public static final int TILE_LINE_FILL= 5;
    public static final int DOT_LINE_FILL= 7;
    public static final int STRIP_FULL_FILL= 4;
    public static final int TILE_FULL_FILL= 6;
    public static final int DOT_FULL_FILL= 8;
    public static final int GRID_LINE_FILL= 9;
    public static final int GRID_FULL_FILL= 10;

    /**
     * Default alphas on the 0–255 scale, the same scale as the fully opaque 255 used for outline
     * colors below; they are cast to int before use, so 60f becomes 60.
     */
    private static final float DEFAULT_FILL_ALFA = 60f;
    private static final float DEFAULT_DOT_ALFA = 125f;
    private static final float DEFAULT_FILL_CTR_ALFA = 100f;
    private static final float DEFAULT_FILL_ALFA_LIGHT = 40f;
    private static final float DEFAULT_FILL_ALFA_VERY_LIGHT = 30f;
    private static final float DEFAULT_ACTIVATED_FILL_ALFA = 85f;
    private static final float DEFAULT_ACTIVATED_FILL_ALFA_LIGHT = 50f;

    /**
     * Key prefixes; the constructor and saveMasterKey append "_all" to whichever prefix they are
     * given.
     */
    public static final String DEFAULT_MASTER_KEY = "FIFAllMaps3";
    public static final String VP_MASTER_KEY = "FIFVertProfile1";
    /**
     * Boolean preference read by forVertProfile to choose between the vertical-profile prefix and
     * a fallback with the default alphas applied.
     */
    private static final String VP_SEEDED_KEY = "airspaceColorsVpSeeded";
    public static final String DEFAULT_COUNTRY_KEY = "all";

    public static final float MAX_WIDTH_CONST = 3f;
    public static final float MAX_DOT_WIDTH_CONST = 3f;
    public static final float MAX_TILE_WIDTH_CONST = 3f;
    public static final float MAX_STRIP_WIDTH_CONST = 10f;
    /**
     * Basic fill codes; codes 3–10 above extend this same number range.
     */
    public static final int WITHOUT_FILL= 0;
    public static final int LINE_FILL= 1; 
    public static final int FULL_FILL= 2;
    /**
     * Listed in numeric order 0–4, so index k holds outline code k.
     */
    public static final int[] ALL_OUTLINE_STYLE_ID = { SOLID_OUTLINE, DOT_OUTLINE, DASH_OUTLINE, DASH_DOT_OUTLINE, SOLID_RECT_OUTLINE };

    /**
     * Full prefix including the "_all" suffix; replaced by saveMasterKey, after which getMasterKey
     * returns the new value.
     */
    private String masterKey;
    private String countryCode;

    public AirspaceStyles(Context context, String  masterKey) {
        // Same suffix that userTagStyle builds from DEFAULT_COUNTRY_KEY, so userTagStyle reads
        // from the same prefix as an instance built with DEFAULT_MASTER_KEY.
        this.masterKey = masterKey+"_all";
        countryCode = DEFAULT_COUNTRY_KEY;

        // One preferences object is shared by all styles built below.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Each AirspaceStyle gets the preferences, this prefix, its own item name, a default
        // not-activated state, a default activated state (null when the kind has none), an outline
        // code and five floats; the static state styles are already initialized here, because
        // static fields are set when the class loads, before any constructor runs.
        undefined = new AirspaceStyle(prefs, this.masterKey, "undef",
                UNDEF_NOT_ACTIVATED, null,
                SOLID_OUTLINE, 1f, 1f, 0.8f, 0.8f, 0.8f);
        ctr = new AirspaceStyle(prefs, this.masterKey, "ctr",
                CTR_NOT_ACTIVATED, null,
                DASH_OUTLINE, 2f, 1f, 0.8f, 0.8f, 0.8f);
        pattern = new AirspaceStyle(prefs, this.masterKey, "pattern",
                PATTERN_NOT_ACTIVATED, null,
                SOLID_OUTLINE, 1f, 0f, 0.8f, 0.8f, 0.8f);
        // DEFAULT_FILL_ALFA/DEFAULT_FILL_ALFA evaluates to 1f, the same value other kinds pass as
        // a literal.
        tmz = new AirspaceStyle(prefs, this.masterKey, "tmz",
                TMZ_NOT_ACTIVATED, null,
                DASH_DOT_OUTLINE, 2.5f, DEFAULT_FILL_ALFA/DEFAULT_FILL_ALFA, 0.8f, 0.8f, 0.8f);
        rmz = new AirspaceStyle(prefs, this.masterKey, "rmz",
                RMZ_NOT_ACTIVATED, null,
                DASH_OUTLINE, 1.4f, DEFAULT_FILL_ALFA/DEFAULT_FILL_ALFA, 0.8f, 0.8f, 0.8f);
        park = new AirspaceStyle(prefs, this.masterKey, "park",
                PARK_NOT_ACTIVATED, null,
                SOLID_OUTLINE, 1.5f, 1f, 0.8f, 0.8f, 1.0f);
        para = new AirspaceStyle(prefs, this.masterKey, "para",
                PARA_NOT_ACTIVATED, null,
                DASH_OUTLINE, 1.5f, 0f, 0.8f, 0.8f, 0.8f);
        golf = new AirspaceStyle(prefs, this.masterKey, "golf",
                GOLF_NOT_ACTIVATED, null,
                SOLID_OUTLINE, 1.5f, 1f, 0.8f, 0.8f, 1.0f);
        ara = new AirspaceStyle(prefs, this.masterKey, "ara",
                ARA_NOT_ACTIVATED, null,
                SOLID_OUTLINE, 1.5f, 1f, 0.8f, 0.8f, 1.0f);
        glider = new AirspaceStyle(prefs, this.masterKey, "glider",
                GLIDER_NOT_ACTIVATED, null,
                SOLID_OUTLINE, 1f, DEFAULT_FILL_ALFA/DEFAULT_FILL_ALFA, 0.8f, 0.8f, 0.8f);
        notam = new AirspaceStyle(prefs, this.masterKey, "notam",
                NOTAM_NOT_ACTIVATED, null,
                SOLID_OUTLINE, 1f, 1f, 0.8f, 0.8f, 0.8f);
        userTag= new AirspaceStyle(prefs, this.masterKey, "userTag",
                USER_TAG_NOT_ACTIVATED,null,
                SOLID_OUTLINE, 0.7f, DEFAULT_FILL_ALFA/DEFAULT_FILL_ALFA, 0.8f, 0.8f, 0.8f);
        highLight= new AirspaceStyle(prefs, this.masterKey, "highLight",
                HIGHLIGHT_NOT_ACTIVATED,null,
                SOLID_OUTLINE, 0.7f, DEFAULT_FILL_ALFA/DEFAULT_FILL_ALFA, 0.8f, 0.8f, 0.8f);
        // controlled
        for (int i = 0; i < controlled.length; ++i) {
            // Keys are offset from the slot: i=0 gives "Class-1", i=1 gives "Class0", i=7 gives
            // "Class6", and slot 8 uses "ClassATZ" instead.
            String key = (i == 8) ? "ClassATZ" : "Class"+(i-1);
            // Slots 1 and 5 get their own defaults and slot 8 gets ATZ defaults with an activated
            // state; the other six slots share the controlled-zone default.
            if (i == 1) {
                controlled[i] = new AirspaceStyle(prefs, this.masterKey, key,
                        CLASS_A_NOT_ACTIVATED, null,
                        SOLID_OUTLINE, 1f, DEFAULT_FILL_ALFA/DEFAULT_FILL_ALFA, 0.7f, 0.7f, 0.7f);
            }
            else if (i == 5) {
                controlled[i] = new AirspaceStyle(prefs, this.masterKey, key,
                        CLASS_E_NOT_ACTIVATED, null,
                        SOLID_OUTLINE, 2f, 1f, 0.7f, 0.7f, 0.7f);
            }
            else if (i == 8) {
                controlled[i] = new AirspaceStyle(prefs, this.masterKey, key,
                        ATZ_NOT_ACTIVATED, ATZ_ACTIVATED,
                        DOT_OUTLINE, 2.2f, 0f, 0.7f, 0.7f, 0.7f);
            }
            else {
                controlled[i] = new AirspaceStyle(prefs, this.masterKey, key,
                        ZONE_CONT_NOT_ACTIVATED, null,
                        SOLID_OUTLINE, 1f, DEFAULT_FILL_ALFA/DEFAULT_FILL_ALFA, 0.7f, 0.7f, 0.7f);
            }
        }

        // zodan
        for (int i = 0; i < zodan.length; ++i) {
            // Codes run 20–29 with keys "zodan20" to "zodan29"; codes 20, 23, 24 and 27 fall to
            // the default branch with no activated state.
            int zodanCode = i+20;
            String key = "zodan"+ zodanCode;
            switch (zodanCode) {
                // Code 21 pairs a lighter not-activated state with a full-strip activated one.
                case 21:
                    zodan[i] = new AirspaceStyle(prefs, this.masterKey, key,
                            RESTRICTED_NOT_ACTIVATED, RESTRICTED_ACTIVATED,
                            SOLID_OUTLINE, 1f, 1f, 0.5f, 0.7f, 0.7f);
                    break;
                case 22:
                    zodan[i] = new AirspaceStyle(prefs, this.masterKey, key,
                            ZODAN_NOT_ACTIVATED, DANGER_ACTIVATED,
                            SOLID_OUTLINE, 1f, 1f, 0.5f, 0.7f, 0.7f);
                    break;
                // Code 25 is the only zodan entry with a dashed outline and no activated state
                // apart from the default branch and code 26.
                case 25:
                    zodan[i] = new AirspaceStyle(prefs, this.masterKey, key,
                            LFA_NOT_ACTIVATED, null,
                            DASH_OUTLINE, 1.8f, 1f, 0.7f, 0.7f, 0.7f);
                    break;
                case 26:
                    zodan[i] = new AirspaceStyle(prefs, this.masterKey, key,
                            PROHIBITED_NOT_ACTIVATED, null,
                            SOLID_OUTLINE, 1f, DEFAULT_FILL_ALFA/DEFAULT_FILL_ALFA, 0.7f, 0.7f, 0.7f);
                    break;
                // Codes 28 and 29 both have activated states, which applyDefaultAlphas later
                // adjusts through setActivatedFillAlpha.
                case 28:
                    zodan[i] = new AirspaceStyle(prefs, this.masterKey, key,
                            TSA_NOT_ACTIVATED, TSA_ACTIVATED,
                            SOLID_OUTLINE, 1f, 1f, 0.5f, 0.7f, 0.7f);
                    break;
                case 29:
                    zodan[i] = new AirspaceStyle(prefs, this.masterKey, key,
                            ZODAN_NOT_ACTIVATED, TRA_ACTIVATED,
                            SOLID_OUTLINE, 1f, 1f, 0.5f, 0.7f, 0.7f);
                    break;
                default:
                    zodan[i] = new AirspaceStyle(prefs, this.masterKey, key,
                            ZODAN_NOT_ACTIVATED, null,
                            SOLID_OUTLINE, 1f, 1f, 0.5f, 0.7f, 0.7f);
            }
        }

        // FIR, FIS
        firFis[0] = new AirspaceStyle(prefs, this.masterKey, "fir",
                FIR_NOT_ACTIVATED, null,
                SOLID_RECT_OUTLINE, 1.5f, 0f, 0.7f, 0.7f, 0.7f);
        // FIR and FIS both start with WITHOUT_FILL state styles, so only their outlines differ by
        // default: solid-rect for FIR, dashed for FIS.
        firFis[1] = new AirspaceStyle(prefs, this.masterKey, "fis",
                FIS_NOT_ACTIVATED, null,
                DASH_OUTLINE, 1.5f, 0f, 0.7f, 0.7f, 0.7f);
    }

    /**
     * Overwrites fill alphas, some fill codes and some colors with fixed values; it touches no
     * preferences, so the result persists only if saveMasterKey is called afterwards. The order
     * matters: broad loops set a common value first and the later calls override single entries,
     * so moving an override above its loop would lose it.
     */
    public final void applyDefaultAlphas() {
        setFillAlpha(undefined, 100);
        // Values are on the 0–255 scale; setFillAlpha stores alfa/255, so 120 becomes about 0.47.
        setFillAlpha(ctr, 120);
        setFillAlpha(pattern, 100);
        setFillAlpha(tmz, 90);
        setFillAlpha(rmz, 60);
        setFillAlpha(park, 90);
        setFillAlpha(para, 90);
        setFillAlpha(golf, 90);
        setFillAlpha(ara, 90);
        setFillAlpha(glider, 100);
        setFillAlpha(notam, 70);
        setFillAlpha(userTag, 100);
        setFillAlpha(highLight, 100);

        // Sets every controlled slot to 100; the lines below then lower slots 1–4 and 8.
        for (int i = 0; i < controlled.length; ++i) 
            setFillAlpha(controlled[i], 100);

        // Slots 1–4 get alpha 40 (about 0.157) and switch from their default fill code to
        // FULL_FILL.
        for (int i = 1; i <= 4; ++i) {
            setFillAlpha(controlled[i], 40);
            AirspaceStyle s = controlled[i];
            // Each edit through normalOf is followed by syncGrayed on the same GrayableStyle; new
            // edits should keep that pairing.
            GrayableStyle.normalOf(s.getNotActivated()).fillStyle= FULL_FILL;
            GrayableStyle.syncGrayed(s.getNotActivated());
        }

        // Slot 8 gets a very faint not-activated fill of 10 but a stronger activated fill of 60.
        setFillAlpha(controlled[8], 10);
        AirspaceStyle s = controlled[8];
        GrayableStyle.normalOf(s.getNotActivated()).fillStyle= FULL_FILL;
        GrayableStyle.syncGrayed(s.getNotActivated());
        // Slot 8 has an activated state from its constructor defaults, so this call does not take
        // the early return in setActivatedFillAlpha.
        setActivatedFillAlpha(controlled[8], 60);

        // Same pattern as the controlled slots: all zodan entries get 100, then code 26 drops to
        // 70.
        for (int i = 0; i < zodan.length; ++i) 
            setFillAlpha(zodan[i], 100);

        setFillAlpha(getZodanStyle(26), 70);
        // These four codes are the ones built with an activated state; for any code without one
        // the call returns without change.
        setActivatedFillAlpha(getZodanStyle(21), 70);
        setActivatedFillAlpha(getZodanStyle(22), 70);
        setActivatedFillAlpha(getZodanStyle(28), 90);
        setActivatedFillAlpha(getZodanStyle(29), 90);

        setFillAlpha(firFis[0], 100);
        setFillAlpha(firFis[1], 100);

        // Sets both outline and fill RGB of the not-activated and any activated state to 0,140,0,
        // leaving alpha as set above; 140/255 is about 0.549.
        setColor(park, 0, 140, 0);
        AirspaceStyle.resetDotSize(park);
        setColor(golf, 0, 140, 0);
        AirspaceStyle.resetDotSize(golf);
        setColor(ara, 0, 140, 0);
        AirspaceStyle.resetDotSize(ara);

        // Code 28 gets 220,148,76 on both states, about 0.863, 0.580, 0.298 in stored 0–1 units.
        setColor(getZodanStyle(28), 220, 148, 76);

        AirspaceStyle.resetStripeWidth(getZodanStyle(28));
        AirspaceStyle.resetStripeWidth(getZodanStyle(26));
        // Stripe widths are reset for codes 28, 26 and 24; getZodanStyle maps them to zodan[8],
        // zodan[6] and zodan[4].
        AirspaceStyle.resetStripeWidth(getZodanStyle(24));
    }

    /**
     * Returns styles for the vertical profile view, choosing the prefix from the seeded flag read
     * just below.
     */
    public static AirspaceStyles forVertProfile(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing flag counts as false, so a fresh install takes the fallback branch.
        boolean seeded = prefs.getBoolean(VP_SEEDED_KEY, false);

        if (seeded) {
            // Once seeded, styles come from the vertical-profile prefix as stored, with no default
            // alphas applied.
            return new AirspaceStyles(context, VP_MASTER_KEY);
        } else {
            // not seeded yet: use the "Nasrat" keys with the default alphas applied
            AirspaceStyles instance = new AirspaceStyles(context, "Nasrat");
            // The alphas are applied in memory only, so the fallback prefix's stored values stay
            // unchanged unless a caller saves.
            instance.applyDefaultAlphas();
            return instance;
        }
    }

    /**
     * Builds only the not-activated state of the user tag style, without a full AirspaceStyles
     * instance, using USER_TAG_NOT_ACTIVATED as its default.
     */
    public static AirspaceStateStyle userTagStyle(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The prefix matches the one the constructor builds from DEFAULT_MASTER_KEY, so this reads
        // the same stored user tag values as the main maps.
        return new AirspaceStateStyle(prefs,
                DEFAULT_MASTER_KEY+"_"+DEFAULT_COUNTRY_KEY,
                "userTag",
                "notActivated",
                USER_TAG_NOT_ACTIVATED);
    }

    public static int userTagOutlineColor(Context context) {
        // Each call builds a new state style from preferences before converting the outline to an
        // ARGB int.
        return userTagStyle(context).outline.toArgb();
    }

    //True for airspaces of countries whose AUP activation is enabled
    public static boolean isCountrySpecial(AirspaceItem airspace) {
        // Each rule checks its AUP flag first; because && short-circuits, countryCode is only
        // dereferenced when that flag is active, and it must then be non-null. The LK rule covers
        // type 1 classes 28 and 29 only.
        if(AupHelper.isLkActive() && airspace.countryCode.equalsIgnoreCase("LK") && airspace.type== 1)
            if(airspace.airspaceClass==28 || airspace.airspaceClass==29)
                return true;

        // LZ adds class 21 to the LK set, so an active LZ type 1 class 21 airspace returns true
        // while the same class in LK does not.
        if(AupHelper.isLzActive() && airspace.countryCode.equalsIgnoreCase("LZ") && airspace.type==1)
            if(airspace.airspaceClass==21 || airspace.airspaceClass==28 || airspace.airspaceClass==29)
                return true;

        // EP is the only rule that also accepts a type 2 airspace, and only class 8; for example
        // an active EP type 2 class 8 airspace returns true, while class 5 of the same type
        // returns false.
        if(AupHelper.isEpActive() && airspace.countryCode.equalsIgnoreCase("EP")) {
            if(airspace.type==1)
                if(airspace.airspaceClass==21 || airspace.airspaceClass==22 || airspace.airspaceClass==28 || airspace.airspaceClass==29)
                    return true;
            if(airspace.type==2 && airspace.airspaceClass==8)
                return true;
        }
        // Reached when no rule matched, including when a rule's inner class test failed; a failed
        // inner test falls through to the later rules, whose country checks then fail.
        return false;
    }


    // Default colors and styles of the "not activated" and "activated" airspaces
    private static final ColorRgba UNDEF_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(220, 120, 40, 60);
    /**
     * Static initializers run in textual order, so each state style below must come after the two
     * colors it uses; moving one above them would make it read null.
     */
    private static final ColorRgba UNDEF_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(220, 120, 40, 255);
    /**
     * An AirspaceStateStyle takes an outline color, a fill color and an int style code, in that
     * order.
     */
    private static final AirspaceStateStyle UNDEF_NOT_ACTIVATED = new AirspaceStateStyle(UNDEF_OUTLINE_NOT_ACTIVATED, UNDEF_FILL_NOT_ACTIVATED, LINE_FILL);
    /**
     * (int)100f gives a fill alpha of 100, stronger than the default 60 used by most kinds.
     */
    public static final ColorRgba CTR_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(255, 183, 171, (int)DEFAULT_FILL_CTR_ALFA);
    public static final ColorRgba CTR_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 0, 220, 255);
    private static final AirspaceStateStyle CTR_NOT_ACTIVATED = new AirspaceStateStyle(CTR_OUTLINE_NOT_ACTIVATED, CTR_FILL_NOT_ACTIVATED, DASH_OUTLINE);
    /**
     * DEFAULT_DOT_ALFA times 0 gives alpha 0, so the pattern fill is fully transparent by default.
     */
    public static final ColorRgba PATTERN_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 0, 0, (int)(DEFAULT_DOT_ALFA *0f)); //0%
    public static final ColorRgba PATTERN_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(31, 31, 31, 255);
    private static final AirspaceStateStyle PATTERN_NOT_ACTIVATED = new AirspaceStateStyle(PATTERN_OUTLINE_NOT_ACTIVATED, PATTERN_FILL_NOT_ACTIVATED, LINE_FILL);
    private static final ColorRgba TMZ_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 0, 0, 0); //0%
    private static final ColorRgba TMZ_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 0, 0, 255);
    private static final AirspaceStateStyle TMZ_NOT_ACTIVATED = new AirspaceStateStyle(TMZ_OUTLINE_NOT_ACTIVATED, TMZ_FILL_NOT_ACTIVATED, LINE_FILL);
    private static final ColorRgba RMZ_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(25, 25, 100, (int)DEFAULT_FILL_ALFA);
    private static final ColorRgba RMZ_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(25, 25, 100, 255);
    private static final AirspaceStateStyle RMZ_NOT_ACTIVATED = new AirspaceStateStyle(RMZ_OUTLINE_NOT_ACTIVATED, RMZ_FILL_NOT_ACTIVATED, DASH_OUTLINE);
    private static final ColorRgba PARK_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 128, 0, (int)DEFAULT_DOT_ALFA);
    private static final ColorRgba PARK_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 128, 0, 255);
    private static final AirspaceStateStyle PARK_NOT_ACTIVATED = new AirspaceStateStyle(PARK_OUTLINE_NOT_ACTIVATED, PARK_FILL_NOT_ACTIVATED, DOT_FULL_FILL);
    private static final ColorRgba PARA_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 0, 128, (int)DEFAULT_FILL_ALFA);
    private static final ColorRgba PARA_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 0, 255, 255);
    private static final AirspaceStateStyle PARA_NOT_ACTIVATED = new AirspaceStateStyle(PARA_OUTLINE_NOT_ACTIVATED, PARA_FILL_NOT_ACTIVATED, LINE_FILL);
    private static final ColorRgba GOLF_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 128, 0, (int)DEFAULT_DOT_ALFA);
    private static final ColorRgba GOLF_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 128, 0, 255);
    private static final AirspaceStateStyle GOLF_NOT_ACTIVATED = new AirspaceStateStyle(GOLF_OUTLINE_NOT_ACTIVATED, GOLF_FILL_NOT_ACTIVATED, DOT_FULL_FILL);
    private static final ColorRgba ARA_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 128, 0, (int)DEFAULT_DOT_ALFA);
    private static final ColorRgba ARA_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 128, 0, 255);
    private static final AirspaceStateStyle ARA_NOT_ACTIVATED = new AirspaceStateStyle(ARA_OUTLINE_NOT_ACTIVATED, ARA_FILL_NOT_ACTIVATED, DOT_FULL_FILL);
    private static final ColorRgba GLIDER_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(220, 20, 0, (int)DEFAULT_FILL_ALFA);
    private static final ColorRgba GLIDER_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(220, 20, 0, 255);
    private static final AirspaceStateStyle GLIDER_NOT_ACTIVATED = new AirspaceStateStyle(GLIDER_OUTLINE_NOT_ACTIVATED, GLIDER_FILL_NOT_ACTIVATED, LINE_FILL);
    /**
     * NOTAM is a not-activated style but uses the activated alpha of 85.
     */
    private static final ColorRgba NOTAM_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(210, 141, 224, (int)DEFAULT_ACTIVATED_FILL_ALFA);
    private static final ColorRgba NOTAM_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(200, 100, 221, 255);
    private static final AirspaceStateStyle NOTAM_NOT_ACTIVATED = new AirspaceStateStyle(NOTAM_OUTLINE_NOT_ACTIVATED, NOTAM_FILL_NOT_ACTIVATED, FULL_FILL);
    private static final ColorRgba ZONE_CONT_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 0, 220, (int)DEFAULT_FILL_ALFA);
    private static final ColorRgba ZONE_CONT_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 0, 220, 255);
    private static final AirspaceStateStyle ZONE_CONT_NOT_ACTIVATED = new AirspaceStateStyle(ZONE_CONT_OUTLINE_NOT_ACTIVATED, ZONE_CONT_FILL_NOT_ACTIVATED, LINE_FILL);
    private static final ColorRgba CLASS_A_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(220, 0, 70, (int)DEFAULT_FILL_ALFA);
    private static final ColorRgba CLASS_A_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(220, 0, 70, 255);
    private static final AirspaceStateStyle CLASS_A_NOT_ACTIVATED = new AirspaceStateStyle(CLASS_A_OUTLINE_NOT_ACTIVATED, CLASS_A_FILL_NOT_ACTIVATED, LINE_FILL);
    /**
     * Half of DEFAULT_FILL_ALFA: (int)(60/2) = 30.
     */
    private static final ColorRgba CLASS_E_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 160, 0, (int)(DEFAULT_FILL_ALFA/2f));
    private static final ColorRgba CLASS_E_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 160, 0, 255);
    private static final AirspaceStateStyle CLASS_E_NOT_ACTIVATED = new AirspaceStateStyle(CLASS_E_OUTLINE_NOT_ACTIVATED, CLASS_E_FILL_NOT_ACTIVATED, LINE_FILL);
    private static final ColorRgba ATZ_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 0, 128, (int)DEFAULT_FILL_ALFA);
    private static final ColorRgba ATZ_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 0, 128, 255);
    private static final AirspaceStateStyle ATZ_NOT_ACTIVATED = new AirspaceStateStyle(ATZ_OUTLINE_NOT_ACTIVATED, ATZ_FILL_NOT_ACTIVATED, SOLID_OUTLINE);
    private static final ColorRgba ATZ_FILL_ACTIVATED = ColorRgba.fromComponents255(0, 0, 128, (int)DEFAULT_FILL_ALFA);
    private static final ColorRgba ATZ_OUTLINE_ACTIVATED = ColorRgba.fromComponents255(0, 0, 128, 255);
    /**
     * Same colors as the not-activated ATZ state; only the fill code differs.
     */
    private static final AirspaceStateStyle ATZ_ACTIVATED = new AirspaceStateStyle(ATZ_OUTLINE_ACTIVATED, ATZ_FILL_ACTIVATED, FULL_FILL);
    private static final ColorRgba ZODAN_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(220, 0, 0, (int)DEFAULT_FILL_ALFA);
    private static final ColorRgba ZODAN_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(220, 0, 0, 255);
    private static final AirspaceStateStyle ZODAN_NOT_ACTIVATED = new AirspaceStateStyle(ZODAN_OUTLINE_NOT_ACTIVATED, ZODAN_FILL_NOT_ACTIVATED, STRIP_LINE_FILL);
    private static final ColorRgba DANGER_FILL_ACTIVATED = ColorRgba.fromComponents255(220, 0, 0, (int)DEFAULT_ACTIVATED_FILL_ALFA);
    private static final ColorRgba DANGER_OUTLINE_ACTIVATED = ColorRgba.fromComponents255(220, 0, 0, 255);
    private static final AirspaceStateStyle DANGER_ACTIVATED = new AirspaceStateStyle(DANGER_OUTLINE_ACTIVATED, DANGER_FILL_ACTIVATED, DOT_FULL_FILL);
    private static final ColorRgba LFA_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(220, 0, 0, (int)DEFAULT_FILL_ALFA_VERY_LIGHT);
    private static final ColorRgba LFA_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(220, 0, 0, 255);
    private static final AirspaceStateStyle LFA_NOT_ACTIVATED = new AirspaceStateStyle(LFA_OUTLINE_NOT_ACTIVATED, LFA_FILL_NOT_ACTIVATED, LINE_FILL);
    private static final ColorRgba RESTRICTED_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(220, 0, 0, (int)DEFAULT_FILL_ALFA_LIGHT);
    private static final ColorRgba RESTRICTED_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(220, 0, 0, 255);
    private static final AirspaceStateStyle RESTRICTED_NOT_ACTIVATED = new AirspaceStateStyle(RESTRICTED_OUTLINE_NOT_ACTIVATED, RESTRICTED_FILL_NOT_ACTIVATED, STRIP_LINE_FILL);
    private static final ColorRgba RESTRICTED_FILL_ACTIVATED = ColorRgba.fromComponents255(220, 0, 0, (int)DEFAULT_ACTIVATED_FILL_ALFA);
    private static final ColorRgba RESTRICTED_OUTLINE_ACTIVATED = ColorRgba.fromComponents255(220, 0, 0, 255);
    private static final AirspaceStateStyle RESTRICTED_ACTIVATED = new AirspaceStateStyle(RESTRICTED_OUTLINE_ACTIVATED, RESTRICTED_FILL_ACTIVATED, STRIP_FULL_FILL);
    private static final ColorRgba PROHIBITED_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(220, 0, 0, (int)DEFAULT_FILL_ALFA_LIGHT);
    private static final ColorRgba PROHIBITED_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(220, 0, 0, 255);
    private static final AirspaceStateStyle PROHIBITED_NOT_ACTIVATED = new AirspaceStateStyle(PROHIBITED_OUTLINE_NOT_ACTIVATED, PROHIBITED_FILL_NOT_ACTIVATED, GRID_FULL_FILL);
    private static final ColorRgba TRA_FILL_ACTIVATED = ColorRgba.fromComponents255(220, 0, 0, (int)DEFAULT_ACTIVATED_FILL_ALFA);
    private static final ColorRgba TRA_OUTLINE_ACTIVATED = ColorRgba.fromComponents255(220, 0, 0, 255);
    private static final AirspaceStateStyle TRA_ACTIVATED = new AirspaceStateStyle(TRA_OUTLINE_ACTIVATED, TRA_FILL_ACTIVATED, STRIP_FULL_FILL);
    /**
     * (int)85f + 5 = 90; the activated TSA fill below is 85 + 35 = 120.
     */
    private static final ColorRgba TSA_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(200, 120, 50, (int)DEFAULT_ACTIVATED_FILL_ALFA +5);
    private static final ColorRgba TSA_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(200, 120, 50, 255);
    private static final AirspaceStateStyle TSA_NOT_ACTIVATED = new AirspaceStateStyle(TSA_OUTLINE_NOT_ACTIVATED, TSA_FILL_NOT_ACTIVATED, GRID_LINE_FILL);
    private static final ColorRgba TSA_FILL_ACTIVATED = ColorRgba.fromComponents255(200, 120, 50, (int)DEFAULT_ACTIVATED_FILL_ALFA+35);
    private static final ColorRgba TSA_OUTLINE_ACTIVATED = ColorRgba.fromComponents255(200, 120, 50, 255);
    private static final AirspaceStateStyle TSA_ACTIVATED = new AirspaceStateStyle(TSA_OUTLINE_ACTIVATED, TSA_FILL_ACTIVATED, GRID_FULL_FILL);
    private static final ColorRgba FIR_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(25, 25, 100, (int)DEFAULT_FILL_ALFA_VERY_LIGHT);
    private static final ColorRgba FIR_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(25, 25, 100, 255);
    /**
     * The fill color is defined, but the fill code is WITHOUT_FILL.
     */
    private static final AirspaceStateStyle FIR_NOT_ACTIVATED = new AirspaceStateStyle(FIR_OUTLINE_NOT_ACTIVATED, FIR_FILL_NOT_ACTIVATED, WITHOUT_FILL);
    private static final ColorRgba FIS_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 160, 0, (int)DEFAULT_FILL_ALFA);
    private static final ColorRgba FIS_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(0, 160, 0, 255);
    private static final AirspaceStateStyle FIS_NOT_ACTIVATED = new AirspaceStateStyle(FIS_OUTLINE_NOT_ACTIVATED, FIS_FILL_NOT_ACTIVATED, WITHOUT_FILL);
    /**
     * User tag fill uses a fixed alpha of 128 rather than one of the alpha constants.
     */
    private static final ColorRgba USER_TAG_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(240, 240, 0, 128);
    private static final ColorRgba USER_TAG_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(240, 240, 0, 255);
    private static final AirspaceStateStyle USER_TAG_NOT_ACTIVATED = new AirspaceStateStyle(USER_TAG_OUTLINE_NOT_ACTIVATED, USER_TAG_FILL_NOT_ACTIVATED, LINE_FILL);
    private static final ColorRgba HIGHLIGHT_FILL_NOT_ACTIVATED = ColorRgba.fromComponents255(255, 255, 0, (int)DEFAULT_FILL_ALFA);
    private static final ColorRgba HIGHLIGHT_OUTLINE_NOT_ACTIVATED = ColorRgba.fromComponents255(255, 255, 0, 255);
    private static final AirspaceStateStyle HIGHLIGHT_NOT_ACTIVATED = new AirspaceStateStyle(HIGHLIGHT_OUTLINE_NOT_ACTIVATED, HIGHLIGHT_FILL_NOT_ACTIVATED, LINE_FILL);

    //Returns AirspaceStyle for the specified item
    public final AirspaceStyle styleFor(AirspaceItem ai) {
        // Chooses first by ai.type and then, for types 1, 2 and 7, by ai.airspaceClass;
        // out-of-range classes fall back to slot 0 of their array instead of throwing.
        int index;
        switch (ai.type) {
            case 1: // zodan
                // Zodan classes are offset by 20: class 25 gives zodan[5], while class 35 gives
                // index 15 and falls back to zodan[0].
                index= ai.airspaceClass-20;
                if(index>=0 && index< zodan.length)
                    return zodan[index];
                else
                    return zodan[0];
            case 2: // Controlled area
                // The CTR flag is checked before the class, so a CTR item gets ctr whatever its
                // class.
                if(ai.isCTR)
                    return ctr;
                // The class is used as the index unchanged; for example class 8 gives
                // controlled[8], and class 9 or any negative class falls back to controlled[0].
                index=ai.airspaceClass;
                if(index>=0 && index< controlled.length)
                    return controlled[index];
                else
                    return controlled[0];
            case 3:
                return pattern;
            case 4:
                return tmz;
            case 5:
                return rmz;
            case 6:
                return park;
            case 7: 
                // 1401 is the only class mapped to FIS; any other type 7 class gets FIR.
                if(ai.airspaceClass==1401)  //FIS
                    return firFis[1];
                return firFis[0];   //FIR
            case 8:
                return para;
            case 9:
                return golf;
            case 10:
                return ara;
            case 11:
                return glider;
            case 12:
                return notam;
            default:
                return undefined;
        }
    }

    public final String getMasterKey() { return masterKey; }

    /**
     * Writes the current in-memory styles under the new prefix, so styles loaded from one prefix
     * can be copied to another.
     */
    public final void saveMasterKey(ScreenCustomizePager ctx, String  masterKey)
    {
        // The prefix is replaced before the saves, so all styles below land under the new key and
        // getMasterKey reports it afterwards.
        this.masterKey = masterKey+"_all";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // One editor collects all writes and apply() at the end commits them together, updating
        // the in-memory preferences at once and writing to disk in the background.
        SharedPreferences.Editor editor= prefs.edit();
        AirspaceStyle.save(undefined, editor, this.masterKey);
        AirspaceStyle.save(ctr, editor, this.masterKey);
        AirspaceStyle.save(pattern, editor, this.masterKey);
        AirspaceStyle.save(tmz, editor, this.masterKey);
        AirspaceStyle.save(rmz, editor, this.masterKey);
        AirspaceStyle.save(park, editor, this.masterKey);
        AirspaceStyle.save(para, editor, this.masterKey);
        AirspaceStyle.save(golf, editor, this.masterKey);
        AirspaceStyle.save(ara, editor, this.masterKey);
        AirspaceStyle.save(glider, editor, this.masterKey);
        AirspaceStyle.save(notam, editor, this.masterKey);
        AirspaceStyle.save(userTag, editor, this.masterKey);
        AirspaceStyle.save(highLight, editor, this.masterKey);
        for (int i = 0; i < controlled.length; ++i)
            AirspaceStyle.save(controlled[i], editor, this.masterKey);
        for (int i = 0; i < zodan.length; ++i)
            AirspaceStyle.save(zodan[i], editor, this.masterKey);
        AirspaceStyle.save(firFis[0], editor, this.masterKey);
        AirspaceStyle.save(firFis[1], editor, this.masterKey);
        // Without this apply() none of the edits above would be stored.
        editor.apply();
    }

    // For Zodan Areas
    public final AirspaceStyle getZodanStyle(int zodanType)
    {
        // zodanType must be 20–29, since there is no range check here; for example 28 gives
        // zodan[8], and 30 throws ArrayIndexOutOfBoundsException.
        return zodan[zodanType-20];
    }

    @Override
    public final String toString()
    {
        // 10000 is only the starting capacity; the buffer grows if the dump is longer.
        StringBuffer buf= new StringBuffer(10000);

        String undefinedAS= undefined.toString();
        String ctrAS= ctr.toString();
        String patternAS= pattern.toString();
        String tmzAS= tmz.toString();
        String rmzAS= rmz.toString();
        String parkAS= park.toString();
        String paraAS= para.toString();
        String golfAS= golf.toString();
        String araAS= ara.toString();
        String gliderAS= glider.toString();
        String notamAS= notam.toString();
        String firAS= firFis[0].toString();
        String fisAS= firFis[1].toString();
        String userTagAS= userTag.toString();

        // Single styles come first under fixed headers, followed by the controlled and zodan
        // arrays.
        buf.append("undefined +++++++++++++++\n"+undefinedAS+"\n\n" +
                "ctr +++++++++++++++++++++\n"+ctrAS+"\n\n" +
                "pattern +++++++++++++++++\n"+patternAS+"\n\n" +
                "tmz +++++++++++++++++++++\n"+tmzAS+"\n\n" +
                "rmz +++++++++++++++++++++\n"+rmzAS+"\n\n" +
                "park ++++++++++++++++++++\n"+parkAS+"\n\n" +
                "para ++++++++++++++++++++\n"+paraAS+"\n\n" +
                "golf ++++++++++++++++++++\n"+golfAS+"\n\n" +
                "ara +++++++++++++++++++++\n"+araAS+"\n\n" +
                "glider ++++++++++++++++++\n"+gliderAS+"\n\n" +
                "notam +++++++++++++++++++\n"+notamAS+"\n\n" +
                "fir +++++++++++++++++++++\n"+firAS+"\n\n" +
                "fis +++++++++++++++++++++\n"+fisAS+"\n\n" +
                "userTag +++++++++++++++++\n"+userTagAS+"\n\n");

        buf.append("\nZONE CONT  +++++++++++++++\n\n");
        for(int i=0; i<controlled.length; i++) {
            String classAS= controlled[i].toString();
            // Headers come from AirspaceItem.getClassName(i) with the slot index as stored,
            // matching how styleFor indexes the array.
            buf.append(AirspaceItem.getClassName(i)+" +++++\n"+classAS+"\n");
        }

        buf.append("\n\nZODAN  +++++++++++++++\n\n");
        for(int i=0; i<zodan.length; i++) {
            String currZodan= zodan[i].toString();
            // Headers use i+20, the same code offset that styleFor and getZodanStyle use.
            buf.append(AirspaceItem.getZodanTypeName(i+20)+" +++++\n"+currZodan+"\n");
        }
        return buf.toString();
    }

    /**
     * alfa is on the 0–255 scale and is stored as alfa/255 in the not-activated fill only, so 60
     * becomes about 0.235; outline alpha and the activated state are left unchanged.
     */
    public static void setFillAlpha(AirspaceStyle dt,int alfa)
    {
        GrayableStyle styleC = dt.getNotActivated();
        GrayableStyle.normalOf(styleC).fill.a = ((float)alfa)/255f; // Actual Alpha Value 0-1
        GrayableStyle.syncGrayed(styleC);
    }

    /**
     * Same as setFillAlpha but for the activated state; styles without one are left unchanged.
     */
    public static void setActivatedFillAlpha(AirspaceStyle dt, int alfa)
    {
        if(dt.getActivated()==null)
            return;
        GrayableStyle styleC = dt.getActivated();
        GrayableStyle.normalOf(styleC).fill.a = ((float)alfa)/255f; // Actual Alpha Value 0-1
        GrayableStyle.syncGrayed(styleC);
    }

    /**
     * Recolors the not-activated state and, when present, the activated one; alpha values are
     * kept.
     */
    public static void setColor(AirspaceStyle dt,int newRed,int newGreen,int newBlue)
    {
        GrayableStyle styleC = dt.getNotActivated();
        setStoreColor(styleC,newRed, newGreen, newBlue);
        if(dt.getActivated()==null)
            return;
        styleC = dt.getActivated();
        setStoreColor(styleC,newRed, newGreen, newBlue);
    }

    /**
     * Outline and fill get the same RGB, each divided by 255, so 255 maps to 1.0 and 0 to 0.0;
     * values outside 0–255 are not clamped here.
     */
    public static void setStoreColor(GrayableStyle styleClass,int newRed,int newGreen,int newBlue)
    {
        GrayableStyle.normalOf(styleClass).outline.r= ((float) newRed) / 255f;
        GrayableStyle.normalOf(styleClass).outline.g= ((float) newGreen) / 255f;
        GrayableStyle.normalOf(styleClass).outline.b= ((float) newBlue) / 255f;
        GrayableStyle.normalOf(styleClass).fill.r= ((float) newRed) / 255f;
        GrayableStyle.normalOf(styleClass).fill.g= ((float) newGreen) / 255f;
        GrayableStyle.normalOf(styleClass).fill.b= ((float) newBlue) / 255f;
        GrayableStyle.syncGrayed(styleClass); 
    }
}
