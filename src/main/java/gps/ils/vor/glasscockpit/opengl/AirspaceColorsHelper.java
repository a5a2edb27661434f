/*
 * Holds the drawing style for each airspace category on the map: outline and fill colours, fill
 * pattern, outline style, line width factors and stripe, tile and dot geometry. Built-in defaults
 * are overridden by values in the default SharedPreferences. The constructor builds a key prefix,
 * and loadColorSet then creates one AirspaceColorSet per category. Each set wraps one or two
 * AirspaceColors (not activated, plus an optional activated state), and each of those holds a
 * normal Color and a lightened grayed copy. getAirspaceColorSet picks the set for an AirspaceItem,
 * and saveToPreferences writes every set back under the same keys, so the read and write key
 * schemes must stay in step.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Instances are built once from preferences and then read or changed through the public category
 * fields; getInstance gives an independent copy to edit.
 */
public class AirspaceColorsHelper {

    /**
     * Outline style ids run from 0 to 4 with no gaps, so getOutlineStyleName can range-check them
     * against ALL_OUTLINE_STYLE_ID.length before switching; a new style needs a new id at the end
     * and an entry in that array.
     */
    public static final int SOLID_OUTLINE=0;
    public static final int DOT_OUTLINE=1;
    public static final int DASH_OUTLINE=2;
    public static final int DASH_DOT_OUTLINE=3;
    public static final int SOLID_RECT_OUTLINE=4;

    public static final int[]ALL_OUTLINE_STYLE_ID={SOLID_OUTLINE,DOT_OUTLINE,DASH_OUTLINE,DASH_DOT_OUTLINE,SOLID_RECT_OUTLINE};

    /**
     * Fill style ids are stored as ints in preferences. The "FULL" variants are the ones
     * Color.isFullFill reports as full, and the "LINE" variants are the ones
     * AirspaceColors.hasLineFill matches; WITHOUT_FILL is in neither group.
     */
    public static final int WITHOUT_FILL=0;
    public static final int LINE_FILL=1;
    public static final int FULL_FILL=2;
    public static final int STRIP_LINE_FILL=3;
    public static final int STRIP_FULL_FILL=4;
    public static final int TILE_LINE_FILL=5;
    public static final int TILE_FULL_FILL=6;
    public static final int DOT_LINE_FILL=7;
    public static final int DOT_FULL_FILL=8;
    public static final int GRID_LINE_FILL=9;
    public static final int GRID_FULL_FILL=10;

    /**
     * Each category default pairs an outline GLColor and a fill GLColor, built from 0–255 channel
     * values plus an alpha, with a fill style. These Color objects are only passed in as fallbacks
     * when the matching preference keys are read.
     */
    private static final GLColor UNDEF_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,120,40,60f);
    private static final GLColor UNDEF_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,120,40,255);
    private static final Color UNDEF_NOT_ACTIVATED=new Color(UNDEF_OUTLINE_NOT_ACTIVATED,UNDEF_FILL_NOT_ACTIVATED,LINE_FILL);

    public static final GLColor CTR_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(255,183,171,100);
    public static final GLColor CTR_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,0,220,255);
    private static final Color CTR_NOT_ACTIVATED=new Color(CTR_OUTLINE_NOT_ACTIVATED,CTR_FILL_NOT_ACTIVATED,FULL_FILL);

    public static final GLColor PATTERN_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,0,0,0);
    public static final GLColor PATTERN_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,0,0,255);
    private static final Color PATTERN_NOT_ACTIVATED=new Color(PATTERN_OUTLINE_NOT_ACTIVATED,PATTERN_FILL_NOT_ACTIVATED,LINE_FILL);

    private static final GLColor TMZ_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,0,0,0);
    private static final GLColor TMZ_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,0,0,255);
    private static final Color TMZ_NOT_ACTIVATED=new Color(TMZ_OUTLINE_NOT_ACTIVATED,TMZ_FILL_NOT_ACTIVATED,LINE_FILL);

    private static final GLColor RMZ_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(25,25,100,60);
    private static final GLColor RMZ_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(25,25,100,255);
    private static final Color RMZ_NOT_ACTIVATED=new Color(RMZ_OUTLINE_NOT_ACTIVATED,RMZ_FILL_NOT_ACTIVATED,FULL_FILL);

    private static final GLColor PARK_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,128,0,125);
    private static final GLColor PARK_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,128,0,255);
    private static final Color PARK_NOT_ACTIVATED=new Color(PARK_OUTLINE_NOT_ACTIVATED,PARK_FILL_NOT_ACTIVATED,DOT_FULL_FILL);

    private static final GLColor PARA_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,0,128,60);
    private static final GLColor PARA_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,0,255,255);
    private static final Color PARA_NOT_ACTIVATED=new Color(PARA_OUTLINE_NOT_ACTIVATED,PARA_FILL_NOT_ACTIVATED,LINE_FILL);

    private static final GLColor GOLF_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,128,0,125);
    private static final GLColor GOLF_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,128,0,255);
    private static final Color GOLF_NOT_ACTIVATED=new Color(GOLF_OUTLINE_NOT_ACTIVATED,GOLF_FILL_NOT_ACTIVATED,DOT_FULL_FILL);

    private static final GLColor ARA_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,128,0,125);
    private static final GLColor ARA_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,128,0,255);
    private static final Color ARA_NOT_ACTIVATED=new Color(ARA_OUTLINE_NOT_ACTIVATED,ARA_FILL_NOT_ACTIVATED,DOT_FULL_FILL);

    private static final GLColor GLIDER_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,20,0,60);
    private static final GLColor GLIDER_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,20,0,255);
    private static final Color GLIDER_NOT_ACTIVATED=new Color(GLIDER_OUTLINE_NOT_ACTIVATED,GLIDER_FILL_NOT_ACTIVATED,LINE_FILL);

    private static final GLColor NOTAM_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(210,141,224,85);
    private static final GLColor NOTAM_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(200,100,221,255);
    private static final Color NOTAM_NOT_ACTIVATED=new Color(NOTAM_OUTLINE_NOT_ACTIVATED,NOTAM_FILL_NOT_ACTIVATED,FULL_FILL);

    private static final GLColor ZONE_CONT_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,0,220,60);
    private static final GLColor ZONE_CONT_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,0,220,255);
    private static final Color ZONE_CONT_NOT_ACTIVATED=new Color(ZONE_CONT_OUTLINE_NOT_ACTIVATED,ZONE_CONT_FILL_NOT_ACTIVATED,LINE_FILL);

    private static final GLColor CLASS_A_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,0,70,60);
    private static final GLColor CLASS_A_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,0,70,255);
    private static final Color CLASS_A_NOT_ACTIVATED=new Color(CLASS_A_OUTLINE_NOT_ACTIVATED,CLASS_A_FILL_NOT_ACTIVATED,LINE_FILL);

    private static final GLColor CLASS_E_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,160,0,30);
    private static final GLColor CLASS_E_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,160,0,255);
    private static final Color CLASS_E_NOT_ACTIVATED=new Color(CLASS_E_OUTLINE_NOT_ACTIVATED,CLASS_E_FILL_NOT_ACTIVATED,LINE_FILL);

    private static final GLColor ATZ_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,0,128,60);
    private static final GLColor ATZ_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,0,128,255);
    private static final Color ATZ_NOT_ACTIVATED=new Color(ATZ_OUTLINE_NOT_ACTIVATED,ATZ_FILL_NOT_ACTIVATED,WITHOUT_FILL);

    private static final GLColor ZODAN_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,0,0,60);
    private static final GLColor ZODAN_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,0,0,255);
    private static final Color ZODAN_NOT_ACTIVATED=new Color(ZODAN_OUTLINE_NOT_ACTIVATED,ZODAN_FILL_NOT_ACTIVATED,STRIP_LINE_FILL);

    private static final GLColor LFA_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,0,0,30);
    private static final GLColor LFA_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,0,0,255);
    private static final Color LFA_NOT_ACTIVATED=new Color(LFA_OUTLINE_NOT_ACTIVATED,LFA_FILL_NOT_ACTIVATED,LINE_FILL);

    private static final GLColor RESTRICTED_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,0,0,40);
    private static final GLColor RESTRICTED_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,0,0,255);
    private static final Color RESTRICTED_NOT_ACTIVATED=new Color(RESTRICTED_OUTLINE_NOT_ACTIVATED,RESTRICTED_FILL_NOT_ACTIVATED,STRIP_LINE_FILL);

    /**
     * The activated restricted default differs from the not-activated one only in fill style,
     * STRIP_FULL_FILL instead of STRIP_LINE_FILL; the colours and alphas are the same.
     */
    private static final GLColor RESTRICTED_FILL_ACTIVATED=GLColor.getInstanceFromInt(220,0,0,40);
    private static final GLColor RESTRICTED_OUTLINE_ACTIVATED=GLColor.getInstanceFromInt(220,0,0,255);
    private static final Color RESTRICTED_ACTIVATED=new Color(RESTRICTED_OUTLINE_ACTIVATED,RESTRICTED_FILL_ACTIVATED,STRIP_FULL_FILL);

    private static final GLColor PROHIBITED_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,0,0,40);
    private static final GLColor PROHIBITED_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,0,0,255);
    private static final Color PROHIBITED_NOT_ACTIVATED=new Color(PROHIBITED_OUTLINE_NOT_ACTIVATED,PROHIBITED_FILL_NOT_ACTIVATED,GRID_FULL_FILL);

    /**
     * Only the activated TRA colour is defined; class 29 zones use the ZODAN default when not
     * activated.
     */
    private static final GLColor TRA_FILL_ACTIVATED=GLColor.getInstanceFromInt(220,0,0,50);
    private static final GLColor TRA_OUTLINE_ACTIVATED=GLColor.getInstanceFromInt(220,0,0,255);
    private static final Color TRA_ACTIVATED=new Color(TRA_OUTLINE_ACTIVATED,TRA_FILL_ACTIVATED,STRIP_FULL_FILL);

    private static final GLColor TSA_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,148,76,60);
    private static final GLColor TSA_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(220,148,76,255);
    private static final Color TSA_NOT_ACTIVATED=new Color(TSA_OUTLINE_NOT_ACTIVATED,TSA_FILL_NOT_ACTIVATED,GRID_LINE_FILL);

    /**
     * Activated TSA raises the fill alpha from 60 to 85 and switches GRID_LINE_FILL to
     * GRID_FULL_FILL.
     */
    private static final GLColor TSA_FILL_ACTIVATED=GLColor.getInstanceFromInt(220,148,76,85);
    private static final GLColor TSA_OUTLINE_ACTIVATED=GLColor.getInstanceFromInt(220,148,76,255);
    private static final Color TSA_ACTIVATED=new Color(TSA_OUTLINE_ACTIVATED,TSA_FILL_ACTIVATED,GRID_FULL_FILL);

    private static final GLColor FIR_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(25,25,100,30);
    private static final GLColor FIR_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(25,25,100,255);
    private static final Color FIR_NOT_ACTIVATED=new Color(FIR_OUTLINE_NOT_ACTIVATED,FIR_FILL_NOT_ACTIVATED,WITHOUT_FILL);

    private static final GLColor FIS_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,160,0,60);
    private static final GLColor FIS_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(0,160,0,255);
    private static final Color FIS_NOT_ACTIVATED=new Color(FIS_OUTLINE_NOT_ACTIVATED,FIS_FILL_NOT_ACTIVATED,WITHOUT_FILL);

    private static final GLColor USER_TAG_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(240,240,0,128);
    private static final GLColor USER_TAG_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(240,240,0,255);
    private static final Color USER_TAG_NOT_ACTIVATED=new Color(USER_TAG_OUTLINE_NOT_ACTIVATED,USER_TAG_FILL_NOT_ACTIVATED,LINE_FILL);

    private static final GLColor HIGHLIGHT_FILL_NOT_ACTIVATED=GLColor.getInstanceFromInt(255,255,0,60);
    private static final GLColor HIGHLIGHT_OUTLINE_NOT_ACTIVATED=GLColor.getInstanceFromInt(255,255,0,255);
    private static final Color HIGHLIGHT_NOT_ACTIVATED=new Color(HIGHLIGHT_OUTLINE_NOT_ACTIVATED,HIGHLIGHT_FILL_NOT_ACTIVATED,LINE_FILL);

    /**
     * getFillConst uses MAX_WIDTH_CONST as its upper bound on a width factor, so 3 means 300
     * percent.
     */
    public static final float MAX_WIDTH_CONST=3f;
    public static final float MAX_DOT_WIDTH_CONST=3f;
    public static final float MAX_TILE_WIDTH_CONST=3f;
    public static final float MAX_STRIP_WIDTH_CONST=10f;

    /**
     * loadColorSet replaces these public fields, and setAlphaForVerticalCut changes them in place;
     * userTag and highLight are never returned by getAirspaceColorSet.
     */
    public AirspaceColorSet undefined;
    public AirspaceColorSet ctr;
    public AirspaceColorSet pattern;
    public AirspaceColorSet tmz;
    public AirspaceColorSet rmz;
    public AirspaceColorSet park;
    public AirspaceColorSet para;
    public AirspaceColorSet golf;
    public AirspaceColorSet ara;
    public AirspaceColorSet glider;
    public AirspaceColorSet notam;
    public AirspaceColorSet userTag;
    public AirspaceColorSet highLight;

    /**
     * controlled is indexed by airspace class 0–8, with index 8 used for ATZ. zodan is indexed by
     * zone class minus 20, covering classes 20–29. firFis[0] is FIR and firFis[1] is FIS. The
     * loops in saveToPreferences, setAlphaForVerticalCut and toString hard-code 9 and 10, so these
     * sizes must stay in step with them.
     */
    public AirspaceColorSet[] controlled=new AirspaceColorSet[9];
    public AirspaceColorSet[] zodan=new AirspaceColorSet[10];
    public AirspaceColorSet[] firFis=new AirspaceColorSet[2];


    /**
     * These are alpha values on a 0–255 scale for the vertical-cut view;
     * AirspaceColors.setAlphaForVerticalCut divides the two fill values by 255.
     */
    private static final int VC_OUTLINE_ALFA=255;
    private static final int VC_FULLFILL_ALFA=120;
    private static final int VC_NOT_FULLFILL_ALFA=100;
    /**
     * Stores the combined prefix from createMasterKey, not the raw argument; every preference key
     * read or written by the sets starts from it.
     */
    private String masterKey;
    private String countryCode;

    private static final float DEFAULT_FILL_ALFA=60f;
    private static final float DEFAULT_FILL_ALFA_LIGHT=40f;
    private static final float DEFAULT_FILL_ALFA_VERY_LIGHT=30f;
    private static final float DEFAULT_FILL_CTR_ALFA=100f;
    private static final float DEFAULT_ACTIVATED_FILL_ALFA=85f;
    private static final float DEFAULT_ACTIVATED_FILL_ALFA_LIGHT=50f;
    private static final float DEFAULT_DOT_ALFA=125f;

    /**
     * masterKey must be assigned before loadColorSet runs, because every preference key is built
     * from it.
     */
    public AirspaceColorsHelper(Context context,String masterKey,String countryCode){
       this.masterKey=createMasterKey(masterKey,countryCode);
       this.countryCode=countryCode;
       loadColorSet(context);
    }

    /**
     * For example, masterKey "map" with country "LK" gives "map_LK". When AppUtils.isNullOrEmpty
     * reports the country code as null or empty, the master key is returned unchanged, so
     * per-country and global settings use separate keys.
     */
    private  String createMasterKey(String masterKey,String countryCode){
       if (AppUtils.isNullOrEmpty(countryCode)) return masterKey;
       return masterKey+"_"+countryCode;
    }

    // type 1 = zone, class 21 = restricted
    public static boolean  getDefaultActivation(AirspaceItem item){
       // item.countryCode must be non-null, because equalsIgnoreCase is called on it. Every other
       // type/class combination defaults to not activated.
       return item.type==1
               && item.airspaceClass==21
               && (!item.countryCode.equalsIgnoreCase("LZ")); // Slovakia
    }

    /**
     * Makes a deep copy by serialising to JSON with nulls kept and parsing it back into a new
     * instance, so edits to the copy leave the original untouched. If parsing throws, the same
     * instance is returned instead, and changes to the result then also change the original.
     */
    public static AirspaceColorsHelper getInstance(AirspaceColorsHelper ein){
       String ein_s=new GsonBuilder().serializeNulls().create().toJson(ein);
       try {
          return new Gson().fromJson(ein_s, AirspaceColorsHelper.class);
       }
       catch (Exception e){return ein;}
    }

    /**
     * Values outside 0–4 give "???" before the switch runs; the final return is only reached if
     * the range check and the case labels fall out of step.
     */
    public static String getOutlineStyleName(Context context,int outlineStyle){
        if (outlineStyle<0 || outlineStyle >= ALL_OUTLINE_STYLE_ID.length) return "???";
        switch (outlineStyle){
            case SOLID_OUTLINE: return context.getString(R.string.OutlineStyle_solid);
            case DOT_OUTLINE: return context.getString(R.string.OutlineStyle_dot);
            case DASH_OUTLINE: return context.getString(R.string.OutlineStyle_dash);
            case DASH_DOT_OUTLINE: return context.getString(R.string.OutlineStyle_dashDot);
            case SOLID_RECT_OUTLINE: return context.getString(R.string.OutlineStyle_solidRect);
        }
        return "???";
    }
    /**
     * Turns an array index back into a zone class number, so index 1 gives "zodan21" and index 9
     * gives "zodan29".
     */
    private String getZodanTypeKey(int zodanClass){
       return "zodan"+(zodanClass+20);
    }

    /**
     * Index 8 gives "ClassATZ"; any other index n gives "Class" + (n-1), so index 1 gives "Class0"
     * and index 0 gives "Class-1". These strings are part of stored preference keys and must not
     * change.
     */
    private String getZoneContTypeKey(int zoneContClass){
       if (zoneContClass==8) return "ClassATZ";
       return "Class"+(zoneContClass-1);
    }

    // zones (type 1) of classes 21, 28 and 29 can be activated where the AUP data is used
    public static boolean isActivationPossible(AirspaceItem item){
       // Each check applies only while AupHelper reports that country's data is in use. Countries
       // are compared case-insensitively, and countryCode is only dereferenced when a flag is set.
       // Slovakia adds class 21 to the Czech list.
       if (AupHelper.isIsUsed_Czech()){
          if (item.countryCode.equalsIgnoreCase("LK")){
             if (item.type==1) {
                if (item.airspaceClass==28) return true;
                if (item.airspaceClass==29) return true;
             }
          }
       }
        if (AupHelper.isIsUsed_Slovak()){
            if (item.countryCode.equalsIgnoreCase("LZ")){
                if (item.type==1) {
                    if (item.airspaceClass==21) return true;
                    if (item.airspaceClass==28) return true;
                    if (item.airspaceClass==29) return true;
                }
            }
        }
       return false;
    }

    /**
     * All sets read from the same default SharedPreferences. The numeric arguments after the
     * outline style are, in order: outline width factor, fill width factor, stripe width mm,
     * stripe angle, tile size mm, tile angle, dot size mm and dot angle. A fill width factor of 0,
     * as used for pattern, para, ATZ, FIR and FIS, makes isFillRequired false unless the user
     * changes it.
     */
    private void loadColorSet(Context context){
       SharedPreferences sPrefs= PreferenceManager.getDefaultSharedPreferences(context);
       undefined=new AirspaceColorSet(sPrefs,masterKey,"undef",UNDEF_NOT_ACTIVATED,null,
               SOLID_OUTLINE,1f,1f,0.8f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
       ctr=new AirspaceColorSet(sPrefs,masterKey,"ctr",CTR_NOT_ACTIVATED,null,
               DASH_OUTLINE,2f,1f,0.8f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
       pattern=new AirspaceColorSet(sPrefs,masterKey,"pattern",PATTERN_NOT_ACTIVATED,null,
               SOLID_OUTLINE,1f,0f,0.8f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
       tmz=new AirspaceColorSet(sPrefs,masterKey,"tmz",TMZ_NOT_ACTIVATED,null,
               DASH_DOT_OUTLINE,2.5f,1f,0.8f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
       rmz=new AirspaceColorSet(sPrefs,masterKey,"rmz",RMZ_NOT_ACTIVATED,null,
               DASH_OUTLINE,1.4f,1f,0.8f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
       // park, golf and ara use DOT_FULL_FILL by default, which is why their dot size default is 1
       // mm instead of the 0.8 used elsewhere.
       park=new AirspaceColorSet(sPrefs,masterKey,"park",PARK_NOT_ACTIVATED,null,
               SOLID_OUTLINE,1.5f,1f,0.8f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
               1f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
       para=new AirspaceColorSet(sPrefs,masterKey,"para",PARA_NOT_ACTIVATED,null,
               DASH_OUTLINE,1.5f,0f,0.8f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
       golf=new AirspaceColorSet(sPrefs,masterKey,"golf",GOLF_NOT_ACTIVATED,null,
               SOLID_OUTLINE,1.5f,1f,0.8f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
               1f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
       ara=new AirspaceColorSet(sPrefs,masterKey,"ara",ARA_NOT_ACTIVATED,null,
               SOLID_OUTLINE,1.5f,1f,0.8f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
               1f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
       glider=new AirspaceColorSet(sPrefs,masterKey,"glider",GLIDER_NOT_ACTIVATED,null,
               SOLID_OUTLINE,1f,1f,0.8f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
       notam=new AirspaceColorSet(sPrefs,masterKey,"notam",NOTAM_NOT_ACTIVATED,null,
               SOLID_OUTLINE,1f,1f,0.8f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);

       userTag=new AirspaceColorSet(sPrefs,masterKey,"userTag",USER_TAG_NOT_ACTIVATED,null,
               SOLID_OUTLINE,0.7f,1f,0.8f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
       highLight=new AirspaceColorSet(sPrefs,masterKey,"highLight",HIGHLIGHT_NOT_ACTIVATED,null,
               SOLID_OUTLINE,0.7f,1f,0.8f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
               0.8f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);

       // Each slot gets its own preference type key from getZoneContTypeKey, so a user change to
       // one class does not affect the others. Classes without a case share the ZONE_CONT default
       // colours.
       for (int i=0;i<controlled.length;i++){
          String typeKey=getZoneContTypeKey(i);
          switch (i){
             case 1: // class A
                controlled[i]=new AirspaceColorSet(sPrefs,masterKey,typeKey,CLASS_A_NOT_ACTIVATED,null,
                        SOLID_OUTLINE,1f,1f,0.7f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
                break;
             case 5: // class E
                controlled[i]=new AirspaceColorSet(sPrefs,masterKey,typeKey,CLASS_E_NOT_ACTIVATED,null,
                        SOLID_OUTLINE,2f,1f,0.7f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
                break;
             case 8: // ATZ
                controlled[i]=new AirspaceColorSet(sPrefs,masterKey,typeKey,ATZ_NOT_ACTIVATED,null,
                        DOT_OUTLINE,2.2f,0f,0.7f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
                break;
             default:
                controlled[i]=new AirspaceColorSet(sPrefs,masterKey,typeKey,ZONE_CONT_NOT_ACTIVATED,null,
                        SOLID_OUTLINE,1f,1f,0.7f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
          }
       }
       // The switch is on i+20, so the case labels are zone class numbers rather than indices.
       // Only classes 21, 28 and 29, the ones isActivationPossible can report, get an activated
       // colour; all other classes pass null, and getAirspaceColor then always falls back to the
       // not-activated colours for them.
       for (int i=0;i<zodan.length;i++){
          String typeKey=getZodanTypeKey(i);
          switch (i+20){
             case 21: // restricted
                zodan[i]=new AirspaceColorSet(sPrefs,masterKey,typeKey,RESTRICTED_NOT_ACTIVATED,RESTRICTED_ACTIVATED,SOLID_OUTLINE,1f,1f,
                        0.5f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
                break;
             case 26: // prohibited
                zodan[i]=new AirspaceColorSet(sPrefs,masterKey,typeKey,PROHIBITED_NOT_ACTIVATED,null,
                        SOLID_OUTLINE,1f,1f,0.7f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
                break;
             case 25: // LFA
                zodan[i]=new AirspaceColorSet(sPrefs,masterKey,typeKey,LFA_NOT_ACTIVATED,null,
                        DASH_OUTLINE,1.8f,1f,0.7f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
                break;
             case 29: // TRA
                zodan[i]=new AirspaceColorSet(sPrefs,masterKey,typeKey,ZODAN_NOT_ACTIVATED,TRA_ACTIVATED,SOLID_OUTLINE,1f,1f,
                        0.5f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
                break;
             case 28: // TSA
                zodan[i]=new AirspaceColorSet(sPrefs,masterKey,typeKey,TSA_NOT_ACTIVATED,TSA_ACTIVATED,SOLID_OUTLINE,1f,1f,
                        0.5f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
                break;
             default:
                zodan[i]=new AirspaceColorSet(sPrefs,masterKey,typeKey,ZODAN_NOT_ACTIVATED,null,
                        SOLID_OUTLINE,1f,1f,0.5f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
                        0.7f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
          }
       }
       // FIR and FIS are given fill width factor 0, so by default only their outlines are drawn.
       firFis[0]=new AirspaceColorSet(sPrefs,masterKey,"fir",FIR_NOT_ACTIVATED,null,SOLID_RECT_OUTLINE,1.5f,0,
               0.7f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
               0.7f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
               0.7f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
       firFis[1]=new AirspaceColorSet(sPrefs,masterKey,"fis",FIS_NOT_ACTIVATED,null,DASH_OUTLINE,1.5f,0,
               0.7f,AirspaceColorSet.STRIPE_ANGLE_DEG_DEFAULT,
               0.7f,AirspaceColorSet.TILE_ANGLE_DEG_DEFAULT,
               0.7f,AirspaceColorSet.DOT_ANGLE_DEG_DEFAULT);
    }

    /**
     * Type 1 maps classes 20–29 to zodan[class-20]; for example, class 26 gives zodan[6], the
     * prohibited set. A class out of that range falls back to zodan[0]. Type 2 checks the CTR flag
     * before the class, so a CTR never uses the controlled array. Type 7 returns FIS only for
     * class 1401 and FIR for any other class. Unknown types get undefined.
     */
    public AirspaceColorSet getAirspaceColorSet(AirspaceItem item){
       switch (item.type){
          case 1: {
             // zone classes start at 20
             int zodanIndex=item.airspaceClass-20;
             if (zodanIndex>=0 && zodanIndex<zodan.length) return zodan[zodanIndex];
             return zodan[0];
          }
          case 2:
             if (item.isCTR) return ctr;
             if (item.airspaceClass>=0 && item.airspaceClass<controlled.length) return controlled[item.airspaceClass];
             return controlled[0];
          case 3: return pattern;
          case 4: return tmz;
          case 5: return rmz;
          case 6: return park;
          case 7:
             if (item.airspaceClass==1401) return firFis[1];
             return firFis[0];
          case 8: return para;
          case 9: return golf;
          case 10: return ara;
          case 11: return glider;
          case 12: return notam;
          default: return undefined;
       }
    }

    /**
     * Replaces this.masterKey with the new prefix, so later saves also go there. All sets are
     * written through one editor and committed together by apply, which updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public void saveToPreferences(Context context,String masterKey,String countryCode){
       this.masterKey=createMasterKey(masterKey,countryCode);
       SharedPreferences.Editor sPrefsEditor=PreferenceManager.getDefaultSharedPreferences(context).edit();
       undefined.saveToPreferences(sPrefsEditor,this.masterKey);
       ctr.saveToPreferences(sPrefsEditor,this.masterKey);
       pattern.saveToPreferences(sPrefsEditor,this.masterKey);
       tmz.saveToPreferences(sPrefsEditor,this.masterKey);
       rmz.saveToPreferences(sPrefsEditor,this.masterKey);
       park.saveToPreferences(sPrefsEditor,this.masterKey);
       para.saveToPreferences(sPrefsEditor,this.masterKey);
       golf.saveToPreferences(sPrefsEditor,this.masterKey);
       ara.saveToPreferences(sPrefsEditor,this.masterKey);
       glider.saveToPreferences(sPrefsEditor,this.masterKey);
       notam.saveToPreferences(sPrefsEditor,this.masterKey);
       userTag.saveToPreferences(sPrefsEditor,this.masterKey);
       highLight.saveToPreferences(sPrefsEditor,this.masterKey);
       for (int i=0;i<9;i++) controlled[i].saveToPreferences(sPrefsEditor,this.masterKey);
       for (int i=0;i<10;i++) zodan[i].saveToPreferences(sPrefsEditor,this.masterKey);
       firFis[0].saveToPreferences(sPrefsEditor,this.masterKey);
       firFis[1].saveToPreferences(sPrefsEditor,this.masterKey);
       sPrefsEditor.apply();
    }

    /**
     * Changes the alpha of every set's normal colours in place and cannot be undone on this
     * instance. The grayed copies were made at construction, so they keep their old alpha.
     */
    public void setAlphaForVerticalCut(){
       undefined.setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       ctr.setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       pattern.setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       tmz.setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       rmz.setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       park.setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       para.setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       golf.setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       ara.setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       glider.setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       notam.setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       userTag.setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       highLight.setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       for (int i=0;i<9;i++) controlled[i].setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       for (int i=0;i<10;i++) zodan[i].setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       firFis[0].setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
       firFis[1].setAlphaForVerticalCut(VC_OUTLINE_ALFA,VC_NOT_FULLFILL_ALFA,VC_FULLFILL_ALFA);
    }

    /**
     * Single sets are printed first, then the controlled classes labelled by
     * AirspaceItem.getClassName(i), then the zones labelled by getZodanTypeName(i+20), matching
     * the index-to-class mapping used in loadColorSet.
     */
    @Override
    public String toString(){
       StringBuffer buffer=new StringBuffer(10000);
       buffer.append("undefined +++++++++++++++\n"+undefined.toString()+
               "\n\nctr +++++++++++++++++++++\n"+ctr.toString()+
               "\n\npattern +++++++++++++++++\n"+pattern.toString()+
               "\n\ntmz +++++++++++++++++++++\n"+tmz.toString()+
               "\n\nrmz +++++++++++++++++++++\n"+rmz.toString()+
               "\n\npark ++++++++++++++++++++\n"+park.toString()+
               "\n\npara ++++++++++++++++++++\n"+para.toString()+
               "\n\ngolf ++++++++++++++++++++\n"+golf.toString()+
               "\n\nara +++++++++++++++++++++\n"+ara.toString()+
               "\n\nglider ++++++++++++++++++\n"+glider.toString()+
               "\n\nnotam +++++++++++++++++++\n"+notam.toString()+
               "\n\nfir +++++++++++++++++++++\n"+firFis[0].toString()+
               "\n\nfis +++++++++++++++++++++\n"+firFis[1].toString()+
               "\n\nuserTag +++++++++++++++++\n"+userTag.toString()+"\n\n");
       buffer.append("\nZONE CONT  +++++++++++++++\n\n");
       for (int i=0;i<9;i++){
          buffer.append(AirspaceItem.getClassName(i)+" +++++\n"+controlled[i].toString()+"\n");
       }
       buffer.append("\n\nZODAN  +++++++++++++++\n\n");
       for (int i=0;i<10;i++){
          buffer.append(AirspaceItem.getZodanTypeName(i+20)+" +++++\n"+zodan[i].toString()+"\n");
       }
       return buffer.toString();
    }

    /**
     * Pairs an outline GLColor and a fill GLColor with a fill style id. The fields are
     * package-private and are also read and changed directly by AirspaceColors.
     */
    public static class Color {
        private static final String OUTLINE_KEY="outline";
       private static final String FILL_KEY="fill";
       private static final String FILL_STYLE_KEY="_fillStyle";

        GLColor outline;
       GLColor fill;
       int fillStyle=LINE_FILL;

        /**
         * Used by getGrayedInstance, which then sets every field itself.
         */
        public Color(){}


       /**
        * For masterKey "m", typeKey "ctr" and notActivatedKey "notActivated", the keys are
        * "airspaceColor_m_ctr_notActivated_outline", "…_fill" and "…_fill_fillStyle".
        * defColorValue must be non-null, because its fields are read even when every key exists.
        */
       public Color(SharedPreferences sPrefs, String masterKey, String typeKey, String notActivatedKey, Color defColorValue){
             outline=GLColor.getInstance(sPrefs,createPreferenceKey(masterKey,typeKey,notActivatedKey,OUTLINE_KEY),
                     defColorValue.outline);
             String prefKey=createPreferenceKey(masterKey,typeKey,notActivatedKey,FILL_KEY);
             fill=GLColor.getInstance(sPrefs,prefKey,defColorValue.fill);
             fillStyle=sPrefs.getInt(prefKey+FILL_STYLE_KEY,defColorValue.fillStyle);
       }

        public Color(GLColor outline, GLColor fill, int fillStyle) {
            this.outline = outline;
            this.fill = fill;
            this.fillStyle = fillStyle;
        }
       /**
        * Moves a 0–1 component 65 percent of the way toward 1: 0 becomes 0.65, 0.2 becomes 0.2 +
        * 0.8 × 0.65 = 0.72, and 1 stays 1. Results above 1 are clamped.
        */
       private static float createGrayedColor(float colorComp){
          float gray=colorComp+((1f-colorComp)*0.65f);
          return gray>1f ? 1f:gray;
       }
       private static String createPreferenceKey(String masterKey, String typeKey, String notActivatedKey,String insideKey){
          return "airspaceColor_"+masterKey+"_"+typeKey+"_"+notActivatedKey+"_"+insideKey;
       }

       /**
        * Lightens only r, g and b; the alpha is copied unchanged, so grayed colours keep the
        * transparency of the originals.
        */
       private static GLColor getGrayedGlColor(GLColor in){
          return new GLColor(createGrayedColor(in.r),createGrayedColor(in.g),createGrayedColor(in.b),
                  in.a);
       }

       /**
        * The result is a snapshot with new GLColor objects, so later changes to the source colours
        * do not reach it. Only the fill style is kept in step, by AirspaceColors.setFillStyle.
        */
       public static Color  getGrayedInstance(Color in){
          Color result=new Color();

          result.outline=getGrayedGlColor(in.outline);
          result.fill= getGrayedGlColor(in.fill);
          result.fillStyle=in.fillStyle;

          return result;
       }

       /**
        * Uses the same three keys the preference constructor reads, including the fill style
        * stored under the fill key plus "_fillStyle"; changing one side without the other would
        * lose saved settings.
        */
       private void saveToPreferences(SharedPreferences.Editor sPrefsEditor, String masterKey, String typeKey, String notActivatedKey){
          String prefKey=createPreferenceKey(masterKey,typeKey,notActivatedKey,OUTLINE_KEY);
          outline.saveToPrefs(sPrefsEditor,prefKey);
          prefKey=createPreferenceKey(masterKey,typeKey,notActivatedKey,FILL_KEY);
          fill.saveToPrefs(sPrefsEditor,prefKey);
          sPrefsEditor.putInt(prefKey+FILL_STYLE_KEY,fillStyle);
       }



       /**
        * Only the five "FULL" styles count as full, so WITHOUT_FILL and every "LINE" style return
        * false; setAlphaForVerticalCut uses this to choose the fill alpha.
        */
       public boolean isFullFill(){
          switch (fillStyle){
             case DOT_FULL_FILL:
             case FULL_FILL:
             case GRID_FULL_FILL :
             case STRIP_FULL_FILL:
             case TILE_FULL_FILL:
                return true;
          }
       return false;
       }

       @Override
       public String toString(){
          return "  Outline: "+outline.toString()+"\n"+
                  "  Fill:    "+fill.toString()+"\n"+
                  "  outlineStyle = "+fillStyle;
       }
    }

    /**
     * Groups the settings for one airspace category. Outline style, width factors and pattern
     * geometry are shared by both activation states, while the colours and fill style are kept
     * separately for each state.
     */
    public static class AirspaceColorSet {
        public static final float STRIPE_ANGLE_DEG_DEFAULT=45f;
        public static final float DOT_ANGLE_DEG_DEFAULT=0f;
        public static final float TILE_ANGLE_DEG_DEFAULT=0f;
        /**
         * Width factors are fractions where 1 means 100 percent; the string setters convert user
         * percentages with getFillConst.
         */
        private int outlineStyle=SOLID_OUTLINE;
        private float  outlineWidthConst;
        private float fillWidthConst;
        private static final String NOT_ACTIVATED_KEY="notActivated";
        private static final String ACTIVATED_KEY="activated";
        private static final String OUTLINE_CONST_KEY="outlineConst";
        private static final String FILL_CONST_KEY="fillConst";
        private static final String OUTLINE_STYLE_KEY="outlineStyle";
        private static final float STRIPE_WIDTH_MM_DEFAULT=0.8f;
        private static final String STRIPE_WIDTH_MM_KEY="stripeWidthMm";
        private float stripeWidthMm;
        private static final String STRIPE_ANGLE_DEG_KEY="stripeAngleDeg";
        private float stripeAngleDeg;


        private static final float TILE_SIZE_MM_DEFAULT=0.8f;
        private static final String TILE_SIZE_MM_KEY="tileSizeMm";
        private float tileSizeMm;
        private static final String TILE_ANGLE_DEG_KEY="tileAngleDeg";
        private float tileAngleDeg;

        private static final float DOT_SIZE_MM_DEFAULT=0.8f;
        private static final String DOT_SIZE_MM_KEY="dotSizeMm";
        private float dotSizeMm;
        private static final String DOT_ANGLE_DEG_KEY="dotAngleDeg";
        private float dotAngleDeg;


        /**
         * activated is null for categories that cannot be activated, and every caller null-checks
         * it. notActivated is non-null for every set built in loadColorSet.
         */
        private final AirspaceColors notActivated;
        private final AirspaceColors activated;
        private final String typeKey;

        public AirspaceColors getActivated() {
            return activated;
        }

        // tag 2 marks an activated airspace
        public AirspaceColors getAirspaceColor(AirspaceItem airspaceItem) {
            // If no activated colours exist, a tag of 2 still returns the not-activated colours.
            if (airspaceItem.tag==2) if (activated!=null) return activated;
            return notActivated;

        }

        /**
         * Each of the nine properties is read from its own key and falls back to the matching
         * default argument. A null default leaves that state null without reading its colour keys.
         */
        public AirspaceColorSet(SharedPreferences sPrefs, String masterKey, String typeKey,
                                Color defaultNotActivated, Color defaultActivated,
                                int defaultOutlineStyle, float defOutlineWidthConst, float defFillWidthConst, float defStripWidthConst, float defStripAngle,
                                float defTileSize,float defTileAngle, float defDotSize,float defDotAngle) {

             outlineStyle=sPrefs.getInt(createPreferenceKey(masterKey,typeKey,OUTLINE_STYLE_KEY),defaultOutlineStyle);

             outlineWidthConst=sPrefs.getFloat(createPreferenceKey(masterKey,typeKey,OUTLINE_CONST_KEY),defOutlineWidthConst);
             fillWidthConst=sPrefs.getFloat(createPreferenceKey(masterKey,typeKey,FILL_CONST_KEY),defFillWidthConst);
             stripeWidthMm=sPrefs.getFloat(createPreferenceKey(masterKey,typeKey,STRIPE_WIDTH_MM_KEY),defStripWidthConst);
             stripeAngleDeg=sPrefs.getFloat(createPreferenceKey(masterKey,typeKey,STRIPE_ANGLE_DEG_KEY),defStripAngle);

                 tileSizeMm = sPrefs.getFloat(createPreferenceKey(masterKey, typeKey, TILE_SIZE_MM_KEY), defTileSize);
                 tileAngleDeg = sPrefs.getFloat(createPreferenceKey(masterKey, typeKey, TILE_ANGLE_DEG_KEY), defTileAngle);
                 dotSizeMm = sPrefs.getFloat(createPreferenceKey(masterKey, typeKey, DOT_SIZE_MM_KEY), defDotSize);
                 dotAngleDeg = sPrefs.getFloat(createPreferenceKey(masterKey, typeKey, DOT_ANGLE_DEG_KEY), defDotAngle);

                 this.typeKey = typeKey;

            if (defaultNotActivated==null) notActivated=null;
                else notActivated=new AirspaceColors(sPrefs,masterKey,this.typeKey,NOT_ACTIVATED_KEY,defaultNotActivated);
            if (defaultActivated==null) activated=null;
                else activated=new AirspaceColors(sPrefs,masterKey,this.typeKey,ACTIVATED_KEY,defaultActivated);
        }
        /**
         * For example, "airspaceColor_m_ctr_outlineStyle". This uses the same prefix as the Color
         * keys but ends with a property name instead of a state and colour part.
         */
        private static String createPreferenceKey(String masterKey, String typeKey, String propertyKey){
            return "airspaceColor_"+masterKey+"_"+typeKey+"_"+propertyKey;
        }

        // values above the maximum fall back to 1
        private float getFillConst(String fillConstInPercentString){
            float result=1;
            try {
                result=Float.parseFloat(fillConstInPercentString)/100f;
            }
            catch (NumberFormatException e){}
            if (result<0) result=0;
            if (result>MAX_WIDTH_CONST) result=1;
            return result;
        }
        public float getFillWidthConst() {
            return fillWidthConst;
        }
        public float getOutlineWidthConst() {
            return outlineWidthConst;
        }
        public void setOutlineStyle(int outlineStyle) {
            this.outlineStyle = outlineStyle;
        }

        public int getOutlineStyle() {
            return outlineStyle;
        }

        /**
         * Accepts a percentage string, not a factor, with the same parsing and clamping as the
         * fill setter.
         */
        public void setOutlineWidthConst(String  outlineWidthConst) {
                    this.outlineWidthConst = getFillConst(outlineWidthConst);
        }



        public void setFillWidthConst( String fillWidthConst) {
                    this.fillWidthConst = getFillConst(fillWidthConst);
        }
        /**
         * Writes the nine properties, then each non-null colour state under its own state key; the
         * key names must match those read in the constructor.
         */
        private void saveToPreferences(SharedPreferences.Editor sPrefsEditor, String masterKey){
            sPrefsEditor.putFloat(createPreferenceKey(masterKey,typeKey,OUTLINE_CONST_KEY),outlineWidthConst);
            sPrefsEditor.putFloat(createPreferenceKey(masterKey,typeKey,FILL_CONST_KEY),fillWidthConst);
            sPrefsEditor.putInt(createPreferenceKey(masterKey,typeKey,OUTLINE_STYLE_KEY),outlineStyle);
            sPrefsEditor.putFloat(createPreferenceKey(masterKey,typeKey,STRIPE_WIDTH_MM_KEY),stripeWidthMm);
            sPrefsEditor.putFloat(createPreferenceKey(masterKey,typeKey,STRIPE_ANGLE_DEG_KEY),stripeAngleDeg);

            sPrefsEditor.putFloat(createPreferenceKey(masterKey,typeKey,TILE_SIZE_MM_KEY),tileSizeMm);
            sPrefsEditor.putFloat(createPreferenceKey(masterKey,typeKey,TILE_ANGLE_DEG_KEY),tileAngleDeg);
            sPrefsEditor.putFloat(createPreferenceKey(masterKey,typeKey,DOT_SIZE_MM_KEY),dotSizeMm);
            sPrefsEditor.putFloat(createPreferenceKey(masterKey,typeKey,DOT_ANGLE_DEG_KEY),dotAngleDeg);

            if (notActivated!=null)
                notActivated.saveToPreferences(sPrefsEditor,masterKey,typeKey,NOT_ACTIVATED_KEY);
            if (activated!=null)
                activated.saveToPreferences(sPrefsEditor,masterKey,typeKey,ACTIVATED_KEY);
        }
        /**
         * Only the normal colours of each existing state are changed; see
         * AirspaceColors.setAlphaForVerticalCut for the alpha values.
         */
        private void setAlphaForVerticalCut(int outlineAlfa,int notFullFillAlfa,int fullFillAlfa){
            if (notActivated!=null) notActivated.setAlphaForVerticalCut(outlineAlfa,notFullFillAlfa,fullFillAlfa);
            if (activated!=null) activated.setAlphaForVerticalCut(outlineAlfa,notFullFillAlfa,fullFillAlfa);
        }


        /**
         * Requires notActivated to be non-null; the activated part prints "null" when absent.
         */
        @Override
        public String toString(){
            return "NOT ACTIVATED:\n"+
                    notActivated.toString()+"\nACTIVATED:\n"+(activated==null ? "null":activated.toString());

        }

        /**
         * Proximity 1 gives the normal colours and 2 the grayed ones; any other value returns
         * null, which callers must handle.
         */
        public Color getColor(AirspaceItem airspaceItem) {
            AirspaceColors airspaceColor=this.getAirspaceColor(airspaceItem);
            switch (airspaceItem.proximity){
                case 1:
                    return airspaceColor.normal;
                case 2:
                    return airspaceColor.grayed;
                default: return null;
            }

            }

        /**
         * The small threshold treats float factors that are only slightly above zero as zero.
         */
        public boolean isFillRequired() {
            return fillWidthConst>0.00001;
        }

        public float getStripeWidthMm() {
            return stripeWidthMm;
        }

        public float getStripeAngleDeg() {
            return stripeAngleDeg;
        }

        public float getTileSizeMm() {
            return tileSizeMm;
        }

        public float getTileAngleDeg() {
            return tileAngleDeg;
        }

        public float getDotSizeMm() {
            return dotSizeMm;
        }

        public float getDotAngleDeg() {
            return dotAngleDeg;
        }

        public void setStripeWidthMm(float stripeWidthMm) {
            this.stripeWidthMm = stripeWidthMm;
        }

        public void setStripeAngleDeg(float stripeAngleDeg) {
            this.stripeAngleDeg = stripeAngleDeg;
        }

        public void setTileSizeMm(float tileSizeMm) {
            this.tileSizeMm = tileSizeMm;
        }

        public void setTileAngleDeg(float tileAngleDeg) {
            this.tileAngleDeg = tileAngleDeg;
        }

        public void setDotSizeMm(float dotSizeMm) {
            this.dotSizeMm = dotSizeMm;
        }

        public void setDotAngleDeg(float dotAngleDeg) {
            this.dotAngleDeg = dotAngleDeg;
        }

        public AirspaceColors getNotActivated() {
            return notActivated;
        }

        /**
         * These checks answer for the whole set: they are true if either activation state uses the
         * pattern. For example, restricted zones use STRIP_LINE_FILL and STRIP_FULL_FILL, so
         * hasStripFill is true.
         */
        public boolean hasStripFill(){
            return (notActivated!=null && notActivated.hasStripFill()) || (activated!=null && activated.hasStripFill());
        }

        public boolean hasTileFill(){
            return (notActivated!=null && notActivated.hasTileFill()) || (activated!=null && activated.hasTileFill());
        }

        public boolean hasDotFill(){
            return (notActivated!=null && notActivated.hasDotFill()) || (activated!=null && activated.hasDotFill());
        }

        public boolean hasGridFill(){
            return (notActivated!=null && notActivated.hasGridFill()) || (activated!=null && activated.hasGridFill());
        }

        public boolean hasLineFill(){
            return (notActivated!=null && notActivated.hasLineFill()) || (activated!=null && activated.hasLineFill());
        }

        /**
         * Reports the width as a percentage of the 0.8 mm default; for example, 0.5 mm gives 62.5,
         * rounded to "63".
         */
        public String getStripeWidthPercentString() {
            return ""+Math.round(stripeWidthMm*100f/STRIPE_WIDTH_MM_DEFAULT);
        }

        /**
         * Clamps the percentage to 0–1000 before converting; for example, 150 gives 0.8 × 1.5 =
         * 1.2 mm.
         */
        public void setStripeWidthPercent(int stripeWidthPercentDouble) {
            if (stripeWidthPercentDouble<0) stripeWidthPercentDouble=0;
            if (stripeWidthPercentDouble>1000.) stripeWidthPercentDouble=1000;
            stripeWidthMm= STRIPE_WIDTH_MM_DEFAULT*(float)stripeWidthPercentDouble/100f;
        }
        public String getTileSizePercentString() {
            return ""+Math.round(tileSizeMm*100f/TILE_SIZE_MM_DEFAULT);
        }
        /**
         * Tile and dot sizes are clamped to 0–300 percent, a tighter range than stripes; 300 gives
         * 2.4 mm.
         */
        public void setTileSizePercent(int tileSizePercentDouble) {
            if (tileSizePercentDouble<0) tileSizePercentDouble=0;
            if (tileSizePercentDouble>300.) tileSizePercentDouble=300;
            tileSizeMm= TILE_SIZE_MM_DEFAULT*(float)tileSizePercentDouble/100f;
        }
        public String getDotSizePercentString() {
            return ""+Math.round(dotSizeMm*100f/DOT_SIZE_MM_DEFAULT);
        }
        public void setDotSizePercent(int dotSizePercentDouble) {
            if (dotSizePercentDouble<0) dotSizePercentDouble=0;
            if (dotSizePercentDouble>300.) dotSizePercentDouble=300;
            dotSizeMm= DOT_SIZE_MM_DEFAULT*(float)dotSizePercentDouble/100f;
        }
        /**
         * Uses the same rule as getAirspaceColor but takes the raw tag: 2 selects the activated
         * style only when it exists.
         */
        public int getFillStyle(int tag){
            if (tag==2 && activated!=null)
                return activated.getFillStyle();
            return notActivated.getFillStyle();
        }
    }

    /**
     * normal is read from preferences and grayed is derived from it once, at construction; colour
     * edits reach only normal.
     */
    public static class AirspaceColors{
       private final Color normal;
       private final Color grayed;

       public AirspaceColors(SharedPreferences sPrefs, String masterKey, String typeKey,
                                String insideKey, Color defaultValue) {
             normal=new Color(sPrefs,masterKey,typeKey,insideKey,defaultValue);
             grayed=Color.getGrayedInstance(normal);
       }

        public int getFillStyle(){
            return normal.fillStyle;
        }
        /**
         * Returns the stored GLColor objects themselves, so changing them changes the normal
         * colours.
         */
        public GLColor getNormalFillColor(){
            return normal.fill;
        }
        public GLColor getNormalOutlineColor(){
            return normal.outline;
        }
       private void saveToPreferences(SharedPreferences.Editor sPrefsEditor, String masterKey, String typeKey, String insideKey){
         normal.saveToPreferences(sPrefsEditor,masterKey,typeKey,insideKey);
       }

        private void setAlphaForVerticalCut(int outlineAlfa,int notFullFillAlfa,int fullFillAlfa){
            // Outline alpha is assigned as given. Fill alpha is the chosen value divided by 255: a
            // FULL_FILL fill gets 120/255 ≈ 0.47 and a LINE_FILL fill gets 100/255 ≈ 0.39.
            if (normal==null) return;
            normal.outline.a=outlineAlfa;
            normal.fill.a=(normal.isFullFill() ? (float)fullFillAlfa : notFullFillAlfa)/255f;
       }
       @Override
       public String toString(){
          return "Normal:\n"+normal.toString()+
                  "\nGrayed:\n"+grayed.toString();
       }

        public boolean hasStripFill(){
            return normal.fillStyle==STRIP_FULL_FILL || normal.fillStyle==STRIP_LINE_FILL;
        }

        public boolean hasTileFill(){
            return normal.fillStyle==TILE_FULL_FILL || normal.fillStyle==TILE_LINE_FILL;
        }

        public boolean hasDotFill(){
            return normal.fillStyle==DOT_FULL_FILL || normal.fillStyle==DOT_LINE_FILL;
        }
        public boolean hasGridFill(){
            return normal.fillStyle==GRID_FULL_FILL || normal.fillStyle==GRID_LINE_FILL;
        }
        /**
         * Matches all five "LINE" variants, including plain LINE_FILL; WITHOUT_FILL and the full
         * styles return false.
         */
        public boolean hasLineFill(){
            return normal.fillStyle==LINE_FILL || normal.fillStyle==STRIP_LINE_FILL || normal.fillStyle==TILE_LINE_FILL || normal.fillStyle==DOT_LINE_FILL
            || normal.fillStyle==GRID_LINE_FILL;
        }

        /**
         * Sets both normal and grayed so the two stay consistent; colour changes are not copied to
         * grayed this way.
         */
        public void setFillStyle(int fillStyle){
            normal.fillStyle=fillStyle;
            grayed.fillStyle=fillStyle;
        }
    }

}
