/*
 * Holds the fill and outline colors for the airspace kinds as public GLColor objects, seeded in
 * the constructor from the static RGB and alpha constants. loadPreferences and saveToPreferences
 * move these colors to and from SharedPreferences. Their keys are built as kind key + fill or
 * outline part + the caller's zoneTimeName suffix, so the same suffix must be passed to both for
 * stored values to be found again. The copy constructor builds a second set from an existing one.
 * MakeNearColors and setAplhaToVerticalCut rewrite colors in place: the first lightens RGB toward
 * white, the second replaces alpha values. Controlled-zone colors sit in two nine-slot arrays
 * indexed by zone number, where slots 1 and 8 get their own colors.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

public class AirspaceColors {
    /**
     * RGB components are 0..1 floats, several written as an 8-bit value over 255, e.g. 220/255 ≈
     * 0.863.
     */
    public static final float UNDEF_R = 220.0f / 255.0f;
    public static final float UNDEF_G = 120.0f / 255.0f;
    public static final float UNDEF_B = 40.0f / 255.0f;
    /**
     * A partly transparent fill and an opaque outline; loadPreferences passes these as the alpha
     * defaults for most kinds, while the constructor writes the same 0.4 and 1.0 as literals for
     * many of them.
     */
    public static final float NORMAL_FILL_A = 0.4f;
    public static final float NORMAL_OUTLINE_A = 1.0f;
    
    /**
     * Names ending in _F hold a fill color and _O an outline color; they are null only until a
     * constructor runs, and every other method dereferences them without checking.
     */
    public GLColor mUndef_F = null;
    public GLColor mUndef_O = null;
    
    public static final float TAG_FILL_R = 1.0f;
    public static final float TAG_FILL_G = 1.0f;
    public static final float TAG_FILL_B = 60.0f / 255.0f;
    public static final float TAG_FILL_A = 0.8f;
    
    public static final float TAG_OUTLINE_R = 1.0f;
    public static final float TAG_OUTLINE_G = 195.0f / 255.0f;
    public static final float TAG_OUTLINE_B = 60.0f / 255.0f;
    public static final float TAG_OUTLINE_A = 1.0f;
    
    public GLColor mTag_F = null;
    public GLColor mTag_O = null;
    
    /**
     * 0.8627451 is 220/255, the same red as UNDEF_R and CLASS_A_R.
     */
    public static final float ZODAN_R = 0.8627451f;
    public static final float ZODAN_G = 0.0f;
    public static final float ZODAN_B = 0.0f;
    
    public GLColor mZodan_F = null;
    public GLColor mZodan_O = null;
    
    public static final float PATTERN_R = 0.0f;
    public static final float PATTERN_G = 0.0f;
    public static final float PATTERN_B = 0.0f;
    
    /**
     * This kind has an outline only, so the constructors, load, save, MakeNearColors and
     * setAplhaToVerticalCut each touch just mPattern_O.
     */
    public GLColor mPattern_O = null;
    
    public static final float TMZ_R = 0.0f;
    public static final float TMZ_G = 0.0f;
    public static final float TMZ_B = 0.0f;
    
    public GLColor mTMZ_F = null;
    public GLColor mTMZ_O = null;
    
    public static final float RMZ_FILL_R = 0.0f;
    public static final float RMZ_FILL_G = 0.0f;
    public static final float RMZ_FILL_B = 112.0f / 255.0f;
    /**
     * RMZ fill is fainter than the usual 0.4 fill alpha; both the constructor and loadPreferences
     * use this constant, not NORMAL_FILL_A.
     */
    public static final float RMZ_FILL_A = 0.1f;
    
    public static final float RMZ_OUTLINE_R = 0.0f;
    public static final float RMZ_OUTLINE_G = 0.0f;
    public static final float RMZ_OUTLINE_B = 112.0f / 255.0f;
    
    public GLColor mRMZ_F = null;
    public GLColor mRMZ_O = null;
    
    public static final float PARK_FILL_R = 0.0f;
    public static final float PARK_FILL_G = 60.0f / 255.0f;
    public static final float PARK_FILL_B = 0.0f;
    
    public static final float PARK_OUTLINE_R = 0.0f;
    public static final float PARK_OUTLINE_G = 60.0f / 255.0f;
    public static final float PARK_OUTLINE_B = 0.0f;
    
    public GLColor mPark_F = null;
    public GLColor mPark_O = null;
    
    public static final float FIR_FILL_R = 0.0f;
    public static final float FIR_FILL_G = 160.0f / 255.0f;
    public static final float FIR_FILL_B = 0.0f;
    
    public static final float FIR_OUTLINE_R = 0.0f;
    public static final float FIR_OUTLINE_G = 160.0f / 255.0f;
    public static final float FIR_OUTLINE_B = 0.0f;
    
    public GLColor mFIR_F = null;
    public GLColor mFIR_O = null;
    
    /**
     * 0.078431375 is 20/255.
     */
    public static final float PARA_FILL_R = 0.8627451f;
    public static final float PARA_FILL_G = 0.078431375f;
    public static final float PARA_FILL_B = 0.0f;
    
    public static final float PARA_OUTLINE_R = 0.8627451f;
    public static final float PARA_OUTLINE_G = 0.078431375f;
    public static final float PARA_OUTLINE_B = 0.0f;
    
    public GLColor mPara_F = null;
    public GLColor mPara_O = null;
    
    public static final float GOLF_FILL_R = 0.0f;
    public static final float GOLF_FILL_G = 60.0f / 255.0f;
    public static final float GOLF_FILL_B = 0.0f;
    
    public static final float GOLF_OUTLINE_R = 0.0f;
    public static final float GOLF_OUTLINE_G = 60.0f / 255.0f;
    public static final float GOLF_OUTLINE_B = 0.0f;
    
    public GLColor mGolf_F = null;
    public GLColor mGolf_O = null;
    
    public static final float ARA_FILL_R = 0.0f;
    public static final float ARA_FILL_G = 60.0f / 255.0f;
    public static final float ARA_FILL_B = 0.0f;
    
    public static final float ARA_OUTLINE_R = 0.0f;
    public static final float ARA_OUTLINE_G = 60.0f / 255.0f;
    public static final float ARA_OUTLINE_B = 0.0f;
    
    public GLColor mARA_F = null;
    public GLColor mARA_O = null;

    public static final float CTR_FILL_R = 1.0f;
    public static final float CTR_FILL_G = 183.0f / 255.0f;
    public static final float CTR_FILL_B = 171.0f / 255.0f;
    /**
     * CTR is the only kind besides Tag and RMZ with its own fill alpha; it is 0.4, equal to
     * NORMAL_FILL_A.
     */
    public static final float CTR_FILL_A = 0.4f;

    /**
     * The CTR outline has no named constants: its 0,0,220/255 value is written as literals both in
     * the constructor and in loadPreferences, so a change must be made in both places.
     */
    public GLColor mCTR_F = null;
    public GLColor mCTR_O = null;
    
    /**
     * CLASS_A_R is also used as the blue component of the generic controlled-zone colors in slots
     * other than 1 and 8.
     */
    public static final float CLASS_A_R = 220.0f / 255.0f;
    public static final float CLASS_A_G = 0.0f;
    public static final float CLASS_A_B = 70.0f / 255.0f;
    
    public static final float ATZ_R = 170.0f / 255.0f;
    public static final float ATZ_G = 80.0f / 255.0f;
    public static final float ATZ_B = 0.0f;
    
    public static final float ZONE_CONT_R = 0.0f;
    public static final float ZONE_CONT_G = 0.0f;
    public static final float ZONE_CONT_B = 220.0f / 255.0f;
    
    /**
     * Nine slots, indexed 0 to 8. The constructor, copy constructor, MakeNearColors,
     * loadPreferences, saveToPreferences and setAplhaToVerticalCut each loop with a hard-coded 9,
     * so resizing needs all six loops changed.
     */
    public GLColor mZoneCon_F[] = new GLColor[9];
    public GLColor mZoneCon_O[] = new GLColor[9];
    
    /**
     * Moves one component 65% of the way toward 1.0: res + 0.65 * (1 - res). For example 0.0
     * becomes 0.65, and 220/255 ≈ 0.863 becomes 0.863 + 0.65 * 0.137 ≈ 0.952.
     */
    private float MakeNearColor(float nonNear) {
    	float res = nonNear;
        res = res + 0.65f * (1.0f - res);
        
        // For inputs in 0..1 the result never exceeds 1, so the clamp only takes effect for inputs
        // above 1, e.g. 1.2 gives 1.07 and is cut to 1.0.
        if (res > 1.0f) res = 1.0f;
        return res;    	
    }
    /**
     * Rewrites r, g and b of the given object in place and leaves a unchanged, so transparency is
     * kept while the color gets lighter.
     */
    private void MakeNearColor(GLColor color) {
    	color.r = MakeNearColor(color.r);
    	color.g = MakeNearColor(color.g);
    	color.b = MakeNearColor(color.b);
    }    
    
    /**
     * Builds every color from the constants; the values here must stay equal to the defaults
     * passed in loadPreferences.
     */
    public AirspaceColors() {
        mUndef_F = new GLColor(UNDEF_R, UNDEF_G, UNDEF_B, NORMAL_FILL_A);
        mUndef_O = new GLColor(UNDEF_R, UNDEF_G, UNDEF_B, NORMAL_OUTLINE_A);
        
        mTag_F = new GLColor(TAG_FILL_R, TAG_FILL_G, TAG_FILL_B, TAG_FILL_A);
        mTag_O = new GLColor(TAG_OUTLINE_R, TAG_OUTLINE_G, TAG_OUTLINE_B, TAG_OUTLINE_A);
        
        mZodan_F = new GLColor(ZODAN_R, ZODAN_G, ZODAN_B, 0.4f);
        mZodan_O = new GLColor(ZODAN_R, ZODAN_G, ZODAN_B, 1.0f);
        
        mPattern_O = new GLColor(PATTERN_R, PATTERN_G, PATTERN_B, NORMAL_OUTLINE_A);
        
        mTMZ_F = new GLColor(TMZ_R, TMZ_G, TMZ_B, 0.4f);
        mTMZ_O = new GLColor(TMZ_R, TMZ_G, TMZ_B, 1.0f);
        
        mRMZ_F = new GLColor(RMZ_FILL_R, RMZ_FILL_G, RMZ_FILL_B, RMZ_FILL_A);
        mRMZ_O = new GLColor(RMZ_OUTLINE_R, RMZ_OUTLINE_G, RMZ_OUTLINE_B, 1.0f);
        
        mPark_F = new GLColor(PARK_FILL_R, PARK_FILL_G, PARK_FILL_B, 0.4f);
        mPark_O = new GLColor(PARK_OUTLINE_R, PARK_OUTLINE_G, PARK_OUTLINE_B, 1.0f);
        
        mFIR_F = new GLColor(FIR_FILL_R, FIR_FILL_G, FIR_FILL_B, 0.4f);
        mFIR_O = new GLColor(FIR_OUTLINE_R, FIR_OUTLINE_G, FIR_OUTLINE_B, 1.0f);
        
        mPara_F = new GLColor(PARA_FILL_R, PARA_FILL_G, PARA_FILL_B, 0.4f);
        mPara_O = new GLColor(PARA_OUTLINE_R, PARA_OUTLINE_G, PARA_OUTLINE_B, 1.0f);
        
        mGolf_F = new GLColor(GOLF_FILL_R, GOLF_FILL_G, GOLF_FILL_B, 0.4f);
        mGolf_O = new GLColor(GOLF_OUTLINE_R, GOLF_OUTLINE_G, GOLF_OUTLINE_B, 1.0f);
        
        mCTR_F = new GLColor(CTR_FILL_R, CTR_FILL_G, CTR_FILL_B, CTR_FILL_A);
        mCTR_O = new GLColor(0.0f, 0.0f, 220.0f / 255.0f, 1.0f);   
        
        mARA_F = new GLColor(ARA_FILL_R, ARA_FILL_G, ARA_FILL_B, 0.4f);
        mARA_O = new GLColor(ARA_OUTLINE_R, ARA_OUTLINE_G, ARA_OUTLINE_B, 1.0f);
        
        for (int i = 0; i < 9; ++i) {
        	// Slots 1 and 8 get dedicated colors; every other slot (0 and 2 to 7) gets the blue
        	// 0,0,220/255, written as CLASS_A_R in the blue position.
        	if (i == 1) {
            	// Class A
                mZoneCon_F[i] = new GLColor(CLASS_A_R, CLASS_A_G, CLASS_A_B, 0.4f);
                mZoneCon_O[i] = new GLColor(CLASS_A_R, CLASS_A_G, CLASS_A_B, 1.0f);
        	} else if (i == 8) {
        		// ATZ
                mZoneCon_F[i] = new GLColor(ATZ_R, ATZ_G, ATZ_B, 0.4f);
                mZoneCon_O[i] = new GLColor(ATZ_R, ATZ_G, ATZ_B, 1.0f);
        	} else {
	        	// Zone controlled
                mZoneCon_F[i] = new GLColor(0.0f, 0.0f, CLASS_A_R, 0.4f);
                mZoneCon_O[i] = new GLColor(0.0f, 0.0f, CLASS_A_R, 1.0f);
        	}
        }
    }
    
    /**
     * Reads every field and all nine array slots of src, so src must have been built by one of the
     * constructors; each color in the new set is a fresh GLColor object made from src's.
     */
    public AirspaceColors(AirspaceColors src) {
        mUndef_F = new GLColor(src.mUndef_F);
        mUndef_O = new GLColor(src.mUndef_O);
        
        mTag_F = new GLColor(src.mTag_F);
        mTag_O = new GLColor(src.mTag_O);
        
        mZodan_F = new GLColor(src.mZodan_F);
        mZodan_O = new GLColor(src.mZodan_O);
        
        mPattern_O = new GLColor(src.mPattern_O);
        
        mTMZ_F = new GLColor(src.mTMZ_F);
        mTMZ_O = new GLColor(src.mTMZ_O);
        
        mRMZ_F = new GLColor(src.mRMZ_F);
        mRMZ_O = new GLColor(src.mRMZ_O);
        
        mPark_F = new GLColor(src.mPark_F);
        mPark_O = new GLColor(src.mPark_O);
        
        mFIR_F = new GLColor(src.mFIR_F);
        mFIR_O = new GLColor(src.mFIR_O);
        
        mPara_F = new GLColor(src.mPara_F);
        mPara_O = new GLColor(src.mPara_O);
        
        mGolf_F = new GLColor(src.mGolf_F);
        mGolf_O = new GLColor(src.mGolf_O);
        
        mCTR_F = new GLColor(src.mCTR_F);
        mCTR_O = new GLColor(src.mCTR_O);
        
        mARA_F = new GLColor(src.mARA_F);
        mARA_O = new GLColor(src.mARA_O);
        
        for (int i = 0; i < 9; ++i) {
            mZoneCon_F[i] = new GLColor(src.mZoneCon_F[i]);
            mZoneCon_O[i] = new GLColor(src.mZoneCon_O[i]);
        }
    }

    /**
     * Lightens the listed colors in place and is not idempotent: a second call lightens again,
     * e.g. a 0.0 component goes to 0.65 and then to 0.65 + 0.65 * 0.35 = 0.8775.
     */
    public void MakeNearColors() {
        MakeNearColor(mUndef_F);
        MakeNearColor(mUndef_O);
        
        MakeNearColor(mTag_F);
        MakeNearColor(mTag_O);
        
        MakeNearColor(mZodan_F);
        MakeNearColor(mZodan_O);
        
        MakeNearColor(mPattern_O);
        
        MakeNearColor(mTMZ_F);
        MakeNearColor(mTMZ_O);
        
        MakeNearColor(mRMZ_F);
        MakeNearColor(mRMZ_O);
        
        MakeNearColor(mPark_F);
        MakeNearColor(mPark_O);
        
        MakeNearColor(mFIR_F);
        MakeNearColor(mFIR_O);
        
        MakeNearColor(mPara_F);
        MakeNearColor(mPara_O);
        
        MakeNearColor(mGolf_F);
        MakeNearColor(mGolf_O);
        
        MakeNearColor(mCTR_F);
        MakeNearColor(mCTR_O);
        
        for (int i = 0; i < 9; ++i) {
            MakeNearColor(mZoneCon_F[i]); 
            MakeNearColor(mZoneCon_O[i]); 
        }
    }    
    
    /**
     * Keys are kind key + part + zoneTimeName, e.g. "AirspaceGLColor_Undef" + "_F_" +
     * zoneTimeName. Renaming any of these strings means values saved earlier are no longer found
     * under the new key.
     */
    public static final String FILL_KEY = "_F_";
    public static final String OUTLINE_KEY = "_O_";
    public static final String UNDEF_KEY = "AirspaceGLColor_Undef";
    public static final String TAG_KEY = "AirspaceGLColor_TagByUser";

    public static final String ZODAN_KEY = "AirspaceGLColor_Zodan";
    public static final String PATTERN_KEY = "AirspaceGLColor_VFRPattern";
    public static final String TMZ_KEY = "AirspaceGLColor_TMZ";
    public static final String RMZ_KEY = "AirspaceGLColor_RMZ";
    public static final String PARK_KEY = "AirspaceGLColor_Park";
    public static final String FIR_KEY = "AirspaceGLColor_FIR";
    public static final String PARA_KEY = "AirspaceGLColor_Para";
    public static final String GOLF_KEY = "AirspaceGLColor_Golf";
    public static final String ARA_KEY = "AirspaceGLColor_ARA";
    public static final String CTR_KEY = "AirspaceGLColor_CTR";

    /**
     * Zone keys put the slot digit between the part and the suffix, e.g. "AirspaceGLColor_ZC" +
     * "_O_" + "8" + zoneTimeName.
     */
    public static final String ZONE_CONT_KEY = "AirspaceGLColor_ZC";
    
    /**
     * Updates the existing GLColor objects in place through loadFromPrefs, passing each one's key
     * and the same fallback values the constructor uses; it therefore needs a constructed
     * instance.
     */
    public void loadPreferences(SharedPreferences p, String zoneTimeName) {
    	
        mUndef_F.loadFromPrefs(p, UNDEF_KEY+FILL_KEY+zoneTimeName, UNDEF_R, UNDEF_G, UNDEF_B, NORMAL_FILL_A);
        mUndef_O.loadFromPrefs(p, UNDEF_KEY+OUTLINE_KEY+zoneTimeName, UNDEF_R, UNDEF_G, UNDEF_B, NORMAL_OUTLINE_A);
        mTag_F.loadFromPrefs(p, TAG_KEY+FILL_KEY+zoneTimeName, TAG_FILL_R, TAG_FILL_G, TAG_FILL_B, TAG_FILL_A);
        mTag_O.loadFromPrefs(p, TAG_KEY+OUTLINE_KEY+zoneTimeName, TAG_OUTLINE_R, TAG_OUTLINE_G, TAG_OUTLINE_B, TAG_OUTLINE_A);

        mZodan_F.loadFromPrefs(p, ZODAN_KEY+FILL_KEY+zoneTimeName, ZODAN_R, ZODAN_G, ZODAN_B, NORMAL_FILL_A);
        mZodan_O.loadFromPrefs(p, ZODAN_KEY+OUTLINE_KEY+zoneTimeName, ZODAN_R, ZODAN_G, ZODAN_B, NORMAL_OUTLINE_A);
        mPattern_O.loadFromPrefs(p, PATTERN_KEY+OUTLINE_KEY+zoneTimeName, PATTERN_R, PATTERN_G, PATTERN_B, NORMAL_OUTLINE_A);
        
        mTMZ_F.loadFromPrefs(p, TMZ_KEY+FILL_KEY+zoneTimeName, TMZ_R, TMZ_G, TMZ_B, NORMAL_FILL_A);
        mTMZ_O.loadFromPrefs(p, TMZ_KEY+OUTLINE_KEY+zoneTimeName, TMZ_R, TMZ_G, TMZ_B, NORMAL_OUTLINE_A);
        mRMZ_F.loadFromPrefs(p, RMZ_KEY+FILL_KEY+zoneTimeName, RMZ_FILL_R, RMZ_FILL_G, RMZ_FILL_B, RMZ_FILL_A);
        mRMZ_O.loadFromPrefs(p, RMZ_KEY+OUTLINE_KEY+zoneTimeName, RMZ_OUTLINE_R, RMZ_OUTLINE_G, RMZ_OUTLINE_B, NORMAL_OUTLINE_A);
        mPark_F.loadFromPrefs(p, PARK_KEY+FILL_KEY+zoneTimeName, PARK_FILL_R, PARK_FILL_G, PARK_FILL_B, NORMAL_FILL_A);
        mPark_O.loadFromPrefs(p, PARK_KEY+OUTLINE_KEY+zoneTimeName, PARK_OUTLINE_R, PARK_OUTLINE_G, PARK_OUTLINE_B, NORMAL_OUTLINE_A);
        mFIR_F.loadFromPrefs(p, FIR_KEY+FILL_KEY+zoneTimeName, FIR_FILL_R, FIR_FILL_G, FIR_FILL_B, NORMAL_FILL_A);
        mFIR_O.loadFromPrefs(p, FIR_KEY+OUTLINE_KEY+zoneTimeName, FIR_OUTLINE_R, FIR_OUTLINE_G, FIR_OUTLINE_B, NORMAL_OUTLINE_A);
        mPara_F.loadFromPrefs(p, PARA_KEY+FILL_KEY+zoneTimeName, PARA_FILL_R, PARA_FILL_G, PARA_FILL_B, NORMAL_FILL_A);
        mPara_O.loadFromPrefs(p, PARA_KEY+OUTLINE_KEY+zoneTimeName, PARA_OUTLINE_R, PARA_OUTLINE_G, PARA_OUTLINE_B, NORMAL_OUTLINE_A);
        mGolf_F.loadFromPrefs(p, GOLF_KEY+FILL_KEY+zoneTimeName, GOLF_FILL_R, GOLF_FILL_G, GOLF_FILL_B, NORMAL_FILL_A);
        mGolf_O.loadFromPrefs(p, GOLF_KEY+OUTLINE_KEY+zoneTimeName, GOLF_OUTLINE_R, GOLF_OUTLINE_G, GOLF_OUTLINE_B, NORMAL_OUTLINE_A);
        mARA_F.loadFromPrefs(p, ARA_KEY+FILL_KEY+zoneTimeName, ARA_FILL_R, ARA_FILL_G, ARA_FILL_B, NORMAL_FILL_A);
        mARA_O.loadFromPrefs(p, ARA_KEY+OUTLINE_KEY+zoneTimeName, ARA_OUTLINE_R, ARA_OUTLINE_G, ARA_OUTLINE_B, NORMAL_OUTLINE_A);
        mCTR_F.loadFromPrefs(p, CTR_KEY+FILL_KEY+zoneTimeName, CTR_FILL_R, CTR_FILL_G, CTR_FILL_B, CTR_FILL_A);
        mCTR_O.loadFromPrefs(p, CTR_KEY+OUTLINE_KEY+zoneTimeName, 0.0f, 0.0f, 220.0f / 255.0f, NORMAL_OUTLINE_A);
        mARA_F.loadFromPrefs(p, ARA_KEY+FILL_KEY+zoneTimeName, ARA_FILL_R, ARA_FILL_G, ARA_FILL_B, NORMAL_FILL_A);
        mARA_O.loadFromPrefs(p, ARA_KEY+OUTLINE_KEY+zoneTimeName, ARA_OUTLINE_R, ARA_OUTLINE_G, ARA_OUTLINE_B, NORMAL_OUTLINE_A);
               
        for (int i = 0; i < 9; ++i) {
        	// Integer.valueOf(i).toString() yields "0" to "8", the same digits saveToPreferences
        	// puts into its keys, so load and save address the same entries.
        	Integer num = Integer.valueOf(i);
        	if (i == 1) {
            	// Class A
                mZoneCon_F[i].loadFromPrefs(p, ZONE_CONT_KEY+FILL_KEY+num.toString()+zoneTimeName, 
                		CLASS_A_R, CLASS_A_G, CLASS_A_B, 0.4f);
                mZoneCon_O[i].loadFromPrefs(p, ZONE_CONT_KEY+OUTLINE_KEY+num.toString()+zoneTimeName, 
                		CLASS_A_R, CLASS_A_G, CLASS_A_B, 1.0f);
        	} else if (i == 8) {
            	// ATZ
            	mZoneCon_F[i].loadFromPrefs(p, ZONE_CONT_KEY+FILL_KEY+num.toString()+zoneTimeName, 
            			ATZ_R, ATZ_G, ATZ_B, 0.4f);
            	mZoneCon_O[i].loadFromPrefs(p, ZONE_CONT_KEY+OUTLINE_KEY+num.toString()+zoneTimeName, 
            			ATZ_R, ATZ_G, ATZ_B, 1.0f);    
        	} else {
	            // Zone controlled
            	mZoneCon_F[i].loadFromPrefs(p, ZONE_CONT_KEY+FILL_KEY+num.toString()+zoneTimeName, 
            			0.0f, 0.0f, CLASS_A_R, 0.4f);
            	mZoneCon_O[i].loadFromPrefs(p, ZONE_CONT_KEY+OUTLINE_KEY+num.toString()+zoneTimeName, 
            			0.0f, 0.0f, CLASS_A_R, 1.0f);
        	}
        }   
    }
    
    /**
     * Joins key, part and suffix in the same order loadPreferences uses; the order must not
     * change, or saved and loaded keys would differ.
     */
    private void saveColorPrefs(SharedPreferences.Editor editor, String key, String partKey, String zoneTimeName, GLColor objectCol) {
    	objectCol.saveToPrefs(editor, key + partKey + zoneTimeName);
    }
    
    /**
     * Only writes to the editor; as with any SharedPreferences.Editor, nothing is persisted until
     * the caller commits or applies it.
     */
    public void saveToPreferences(SharedPreferences.Editor editor, String zoneTimeName) {
    	
        saveColorPrefs(editor, UNDEF_KEY, FILL_KEY, zoneTimeName, mUndef_F);
        saveColorPrefs(editor, UNDEF_KEY, OUTLINE_KEY, zoneTimeName, mUndef_O);
        
        saveColorPrefs(editor, TAG_KEY, FILL_KEY, zoneTimeName, mTag_F);
        saveColorPrefs(editor, TAG_KEY, OUTLINE_KEY, zoneTimeName, mTag_O);
        
        saveColorPrefs(editor, ZODAN_KEY, FILL_KEY, zoneTimeName, mZodan_F);
        saveColorPrefs(editor, ZODAN_KEY, OUTLINE_KEY, zoneTimeName, mZodan_O);
        
        saveColorPrefs(editor, PATTERN_KEY, OUTLINE_KEY, zoneTimeName, mPattern_O);
        
        saveColorPrefs(editor, TMZ_KEY, FILL_KEY, zoneTimeName, mTMZ_F);
        saveColorPrefs(editor, TMZ_KEY, OUTLINE_KEY, zoneTimeName, mTMZ_O);
        
        saveColorPrefs(editor, RMZ_KEY, FILL_KEY, zoneTimeName, mRMZ_F);
        saveColorPrefs(editor, RMZ_KEY, OUTLINE_KEY, zoneTimeName, mRMZ_O);
        
        saveColorPrefs(editor, PARK_KEY, FILL_KEY, zoneTimeName, mPark_F);
        saveColorPrefs(editor, PARK_KEY, OUTLINE_KEY, zoneTimeName, mPark_O);
        
        saveColorPrefs(editor, FIR_KEY, FILL_KEY, zoneTimeName, mFIR_F);
        saveColorPrefs(editor, FIR_KEY, OUTLINE_KEY, zoneTimeName, mFIR_O);
        
        saveColorPrefs(editor, PARA_KEY, FILL_KEY, zoneTimeName, mPara_F);
        saveColorPrefs(editor, PARA_KEY, OUTLINE_KEY, zoneTimeName, mPara_O);
        
        saveColorPrefs(editor, GOLF_KEY, FILL_KEY, zoneTimeName, mGolf_F);
        saveColorPrefs(editor, GOLF_KEY, OUTLINE_KEY, zoneTimeName, mGolf_O);
        
        saveColorPrefs(editor, ARA_KEY, FILL_KEY, zoneTimeName, mARA_F);
        saveColorPrefs(editor, ARA_KEY, OUTLINE_KEY, zoneTimeName, mARA_O);        
        
        saveColorPrefs(editor, CTR_KEY, FILL_KEY, zoneTimeName, mCTR_F);
        saveColorPrefs(editor, CTR_KEY, OUTLINE_KEY, zoneTimeName, mCTR_O);
               
        for (int i = 0; i < 9; ++i) {
        	Integer num = Integer.valueOf(i);
        	// Zone keys are built inline with the same layout as in loadPreferences, e.g. slot 3
        	// fill gives "AirspaceGLColor_ZC_F_3" + zoneTimeName.
        	mZoneCon_F[i].saveToPrefs(editor, ZONE_CONT_KEY+FILL_KEY+num.toString()+zoneTimeName);
        	mZoneCon_O[i].saveToPrefs(editor, ZONE_CONT_KEY+OUTLINE_KEY+num.toString()+zoneTimeName);
        }    	
    }

    /**
     * Alpha values for the vertical-cut view: most fills drop to 0.3, RMZ fill rises to 0.5 and
     * CTR fill becomes fully opaque.
     */
    public static final float VC_FILL_A = 0.3f;
    public static final float VC_OUTLINE_A = 1.0f;
    public static final float VC_RMZ_FILL_A = 0.5f;
    public static final float VC_CTR_FILL_A = 1.0f;
    
    /**
     * Changes only the a component of the listed colors; RGB, including any lightening from
     * MakeNearColors, is kept. Because it mutates this instance, any other set of colors built
     * from it by the copy constructor beforehand keeps its own alphas.
     */
    public void setAplhaToVerticalCut() {
        mUndef_F.a = VC_FILL_A;
        mUndef_O.a = VC_OUTLINE_A;
        
        mTag_F.a = VC_FILL_A;
        mTag_O.a = VC_OUTLINE_A;
        
        mZodan_F.a = VC_FILL_A;
        mZodan_O.a = VC_OUTLINE_A;
        
        mPattern_O.a = VC_OUTLINE_A;
        
        mTMZ_F.a = VC_FILL_A;
        mTMZ_O.a = VC_OUTLINE_A;
        
        mRMZ_F.a = VC_RMZ_FILL_A;
        mRMZ_O.a = VC_OUTLINE_A;
        
        mPark_F.a = VC_FILL_A;
        mPark_O.a = VC_OUTLINE_A;
        
        // The FIR, Para and Golf fills take VC_OUTLINE_A (1.0), so in this view they are as opaque
        // as their outlines.
        mFIR_F.a = VC_OUTLINE_A;
        mFIR_O.a = VC_OUTLINE_A;
        
        mPara_F.a = VC_OUTLINE_A;
        mPara_O.a = VC_OUTLINE_A;
        
        mGolf_F.a = VC_OUTLINE_A;
        mGolf_O.a = VC_OUTLINE_A;
        
        // The CTR fill becomes fully opaque (1.0) here, unlike its 0.4 default.
        mCTR_F.a = VC_CTR_FILL_A;
        mCTR_O.a = VC_OUTLINE_A;
        
        // All nine zone slots share the same pair, fill 0.3 and outline 1.0, whatever their
        // colors.
        for (int i = 0; i < 9; ++i) {
            mZoneCon_F[i].a = VC_FILL_A;
            mZoneCon_O[i].a = VC_OUTLINE_A;
        }    	
    }
}
