/*
 * Holds the fill and outline colors, as RGBA floats, for a set of airspace categories plus a
 * nine-slot table for zone-contour classes. The no-argument constructor builds defaults from the
 * constants. loadPreferences then replaces them from SharedPreferences, and saveToPreferences
 * writes them back under matching keys. Those keys are built from a category prefix, a fill or
 * outline tag and a caller-supplied suffix. The copy constructor gives an independent set that can
 * then be changed in place, either by setAplhaToVerticalCut, which rewrites alpha values, or by
 * MakeNearColors, which blends RGB channels toward white.
 */
package gps.ils.vor.glasscockpit;

import android.content.SharedPreferences;

class AirspaceColors
	{
	/**
	 * Fill and outline tags go between a category prefix and the caller's suffix, so UNDEF_KEY +
	 * FILL_KEY + "X" gives "AirspaceGLColor_Undef_F_X"; the zone-contour keys spell the same tags
	 * as literals.
	 */
	public static final String FILL_KEY = "_F_";
	public static final String OUTLINE_KEY = "_O_";

	/**
	 * Each category pairs a preference key prefix with default RGB channels in the 0..1 range; the
	 * constructor and loadPreferences both use these same defaults.
	 */
	public static final String UNDEF_KEY = "AirspaceGLColor_Undef";
	public static final float UNDEF_R = 0.862745098f;
	public static final float UNDEF_G = 0.470588235f;
	public static final float UNDEF_B = 0.156862745f;

	public static final String ZODAN_KEY = "AirspaceGLColor_Zodan";
	public static final float ZODAN_R = 0.862745098f;
	public static final float ZODAN_G = 0.000000000f;
	public static final float ZODAN_B = 0.000000000f;

	public static final String PATTERN_KEY = "AirspaceGLColor_VFRPattern";
	public static final float PATTERN_R = 0.000000000f;
	public static final float PATTERN_G = 0.000000000f;
	public static final float PATTERN_B = 0.000000000f;

	public static final String TMZ_KEY = "AirspaceGLColor_TMZ";
	public static final float TMZ_R = 0.000000000f;
	public static final float TMZ_G = 0.000000000f;
	public static final float TMZ_B = 0.000000000f;

	public static final String RMZ_KEY = "AirspaceGLColor_RMZ";
	public static final float RMZ_OUTLINE_R = 0.000000000f;
	public static final float RMZ_OUTLINE_G = 0.000000000f;
	public static final float RMZ_OUTLINE_B = 0.439215686f;
	public static final float RMZ_FILL_R = 0.000000000f;
	public static final float RMZ_FILL_G = 0.000000000f;
	public static final float RMZ_FILL_B = 0.439215686f;
	public static final float RMZ_FILL_A = 0.1f;

	public static final String PARK_KEY = "AirspaceGLColor_Park";
	public static final float PARK_OUTLINE_R = 0.000000000f;
	public static final float PARK_OUTLINE_G = 0.235294118f;
	public static final float PARK_OUTLINE_B = 0.000000000f;
	public static final float PARK_FILL_R = 0.000000000f;
	public static final float PARK_FILL_G = 0.235294118f;
	public static final float PARK_FILL_B = 0.000000000f;	

	public static final String FIR_KEY = "AirspaceGLColor_FIR";
	public static final float FIR_OUTLINE_R = 0.000000000f;
	public static final float FIR_OUTLINE_G = 0.627450980f;
	public static final float FIR_OUTLINE_B = 0.000000000f;
	public static final float FIR_FILL_R = 0.000000000f;
	public static final float FIR_FILL_G = 0.627450980f;
	public static final float FIR_FILL_B = 0.000000000f;
	
	public static final String PARA_KEY = "AirspaceGLColor_Para";
	public static final float PARA_OUTLINE_R = 0.862745098f;
	public static final float PARA_OUTLINE_G = 0.078431373f;
	public static final float PARA_OUTLINE_B = 0.000000000f;
	public static final float PARA_FILL_R = 0.862745098f;
	public static final float PARA_FILL_G = 0.078431373f;
	public static final float PARA_FILL_B = 0.000000000f;
	
	public static final String GOLF_KEY = "AirspaceGLColor_Golf";
	public static final float GOLF_OUTLINE_R = 0.000000000f;
	public static final float GOLF_OUTLINE_G = 0.235294118f;
	public static final float GOLF_OUTLINE_B = 0.000000000f;
	public static final float GOLF_FILL_R = 0.000000000f;
	public static final float GOLF_FILL_G = 0.235294118f;
	public static final float GOLF_FILL_B = 0.000000000f;
	
	public static final String ARA_KEY = "AirspaceGLColor_ARA";
	public static final float ARA_OUTLINE_R = 0.000000000f;
	public static final float ARA_OUTLINE_G = 0.235294118f;
	public static final float ARA_OUTLINE_B = 0.000000000f;
	public static final float ARA_FILL_R = 0.000000000f;
	public static final float ARA_FILL_G = 0.235294118f;
	public static final float ARA_FILL_B = 0.000000000f;
	
	public static final String CTR_KEY =  "AirspaceGLColor_CTR";
	public static final float CTR_FILL_R = 1.000000000f;
	public static final float CTR_FILL_G = 0.717647059f;
	public static final float CTR_FILL_B = 0.670588235f;
	public static final float CTR_FILL_A =  0.4f;


	/**
	 * The zone-contour prefix is followed by the tag, then the slot index, then the suffix, for
	 * example "AirspaceGLColor_ZC_O_1" plus suffix for slot 1.
	 */
	public static final String ZONE_CONT_KEY = "AirspaceGLColor_ZC";
	public static final float ZONE_CONT_R = 0.000000000f;
	public static final float ZONE_CONT_G = 0.000000000f;
	public static final float ZONE_CONT_B = 0.862745098f;

	/**
	 * ATZ and class A channels have no key of their own; they are only the defaults for slots 8
	 * and 1 of the zone-contour table.
	 */
	public static final float ATZ_R = 0.666666667f;
	public static final float ATZ_G = 0.313725490f;
	public static final float ATZ_B = 0.000000000f;

	public static final float CLASS_A_R = 0.862745098f;
	public static final float CLASS_A_G = 0.000000000f;
	public static final float CLASS_A_B = 0.274509804f;
	
	/**
	 * Fill alpha is 0.4 in the constructor and in loadPreferences, and outline alpha is 1;
	 * NORMAL_OUTLINE_A is also used by setAplhaToVerticalCut as the fill alpha for FIR, Para, Golf
	 * and CTR.
	 */
	public static final float NORMAL_OUTLINE_A = 1f;
	public static final float NORMAL_FILL_A = 0.4f;
	public static final float VC_OUTLINE_A = 1f;
	public static final float VC_FILL_A = 0.3f;
	public static final float VC_CTR_FILL_A = 1f;
	public static final float VC_RMZ_FILL_A = 0.5f;
	
	
	public AirspaceColors()
		{
		// Fills take alpha 0.4 and outlines alpha 1, apart from RMZ fill at 0.1 and CTR fill at
		// CTR_FILL_A.
		mUndef_F  = new GLColor(UNDEF_R, UNDEF_G, UNDEF_B, 0.4f);
		mUndef_O  = new GLColor(UNDEF_R, UNDEF_G, UNDEF_B, 1f);
		
		mZodan_F = new GLColor(ZODAN_R, ZODAN_G, ZODAN_B, 0.4f);
		mZodan_O = new GLColor(ZODAN_R, ZODAN_G, ZODAN_B, 1f);
		
		mPattern_O = new GLColor(PATTERN_R, PATTERN_G, PATTERN_B, 1f);
		
		mTMZ_F = new GLColor(TMZ_R, TMZ_G, TMZ_B, 0.4f);
		mTMZ_O = new GLColor(TMZ_R, TMZ_G, TMZ_B, 1f);
		
		mRMZ_F = new GLColor(RMZ_FILL_R, RMZ_FILL_G, RMZ_FILL_B, 0.1f);
		mRMZ_O = new GLColor(RMZ_FILL_R, RMZ_FILL_G, RMZ_FILL_B, 1f);
		
		mPark_F = new GLColor(PARK_FILL_R, PARK_FILL_G, PARK_FILL_B, 0.4f);
		mPark_O = new GLColor(PARK_FILL_R, PARK_FILL_G, PARK_FILL_B, 1f);
		
		mFIR_F = new GLColor(FIR_FILL_R, FIR_FILL_G, FIR_FILL_B, 0.4f);
		mFIR_O = new GLColor(FIR_FILL_R, FIR_FILL_G, FIR_FILL_B, 1f);
		
		mPara_F = new GLColor(PARA_FILL_R, PARA_FILL_G, PARA_FILL_B, 0.4f);
		mPara_O = new GLColor(PARA_FILL_R, PARA_FILL_G, PARA_FILL_B, 1f);
		
		mGolf_F = new GLColor(GOLF_FILL_R, GOLF_FILL_G, GOLF_FILL_B, 0.4f);
		mGolf_O = new GLColor(GOLF_FILL_R, GOLF_FILL_G, GOLF_FILL_B, 1f);
		
		// The CTR outline does not use CTR channels but the zone-contour blue, so it matches the
		// default zone-contour outline.
		mCTR_F = new GLColor(CTR_FILL_R, CTR_FILL_G, CTR_FILL_B, CTR_FILL_A);
		mCTR_O = new GLColor(ZONE_CONT_R, ZONE_CONT_G, ZONE_CONT_B, 1f);
		
		mARA_F = new GLColor(ARA_FILL_R, ARA_FILL_G, ARA_FILL_B, 0.4f);
		mARA_O = new GLColor(ARA_FILL_R, ARA_FILL_G, ARA_FILL_B, 1f);
		
		// The switch tests i+1, so slot i=8 (case 9) gets the ATZ color, slot i=1 (case 2) gets
		// the class A color, and the other seven slots get the zone-contour blue; these arrays
		// replace the ones created at the field declarations.
		mZoneCon_F = new GLColor[9];
		mZoneCon_O = new GLColor[9];
		for(int i=0; i<9; i++)
			{
			switch(i+1)
				{
				case 9:
					mZoneCon_F[i] = new GLColor(ATZ_R, ATZ_G, ATZ_B, 0.4f);
					mZoneCon_O[i] = new GLColor(ATZ_R, ATZ_G, ATZ_B, 1f);
					break;
				case 2:
					mZoneCon_F[i] = new GLColor(CLASS_A_R, CLASS_A_G, CLASS_A_B, 0.4f);
					mZoneCon_O[i] = new GLColor(CLASS_A_R, CLASS_A_G, CLASS_A_B, 1f);
					break;
				default:
					mZoneCon_F[i] = new GLColor(ZONE_CONT_R, ZONE_CONT_G, ZONE_CONT_B, 0.4f);
					mZoneCon_O[i] = new GLColor(ZONE_CONT_R, ZONE_CONT_G, ZONE_CONT_B, 1f);
				}//switch
			}//for
		}//constructor
	
	//copy constructor
	public AirspaceColors(AirspaceColors src)
		{
		// Each slot gets a new GLColor built from the source's, so later in-place edits of r, g, b
		// or a on one instance do not reach the other; a null src, or a src with a null slot,
		// throws NullPointerException.
		mUndef_F  = new GLColor(src.mUndef_F);
		mUndef_O  = new GLColor(src.mUndef_O);
		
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
		
		// The loop assumes the source arrays have at least nine entries, which both constructors
		// ensure.
		mZoneCon_F = new GLColor[9];
		mZoneCon_O = new GLColor[9];
		for(int i=0; i<9; i++)
			{
			mZoneCon_F[i] = new GLColor(src.mZoneCon_F[i]);
			mZoneCon_O[i] = new GLColor(src.mZoneCon_O[i]);
			}//for
		}//copy constructor

	/**
	 * Requires the colors to exist already, since it calls loadFromPrefs on the current objects
	 * rather than replacing them; each call passes the key and the same defaults the constructor
	 * uses, and suffix selects which stored set is read.
	 */
	public void loadPreferences(SharedPreferences sp, String suffix)
		{
		mUndef_F.loadFromPrefs(sp,  UNDEF_KEY + FILL_KEY + suffix, UNDEF_R, UNDEF_G, UNDEF_B, 0.4f);
		mUndef_O.loadFromPrefs(sp,  UNDEF_KEY + OUTLINE_KEY + suffix, UNDEF_R, UNDEF_G, UNDEF_B, 1f);
		
		mZodan_F.loadFromPrefs(sp, ZODAN_KEY + FILL_KEY + suffix, ZODAN_R, ZODAN_G, ZODAN_B, 0.4f);
		mZodan_O.loadFromPrefs(sp, ZODAN_KEY + OUTLINE_KEY + suffix, ZODAN_R, ZODAN_G, ZODAN_B, 1f);
		
		mPattern_O.loadFromPrefs(sp, PATTERN_KEY + OUTLINE_KEY + suffix, PATTERN_R, PATTERN_G, PATTERN_B, 1f);
		
		mTMZ_F.loadFromPrefs(sp, TMZ_KEY + FILL_KEY + suffix, TMZ_R, TMZ_G, TMZ_B, 0.4f);
		mTMZ_O.loadFromPrefs(sp, TMZ_KEY + OUTLINE_KEY + suffix, TMZ_R, TMZ_G, TMZ_B, 1f);
		
		mRMZ_F.loadFromPrefs(sp, RMZ_KEY + FILL_KEY + suffix, RMZ_FILL_R, RMZ_FILL_G, RMZ_FILL_B, 0.1f);
		mRMZ_O.loadFromPrefs(sp, RMZ_KEY + OUTLINE_KEY + suffix, RMZ_FILL_R, RMZ_FILL_G, RMZ_FILL_B, 1f);
		
		mPark_F.loadFromPrefs(sp, PARK_KEY + FILL_KEY + suffix, PARK_FILL_R, PARK_FILL_G, PARK_FILL_B, 0.4f);
		mPark_O.loadFromPrefs(sp, PARK_KEY + OUTLINE_KEY + suffix, PARK_FILL_R, PARK_FILL_G, PARK_FILL_B, 1f);
		
		mFIR_F.loadFromPrefs(sp, FIR_KEY + FILL_KEY + suffix, FIR_FILL_R, FIR_FILL_G, FIR_FILL_B, 0.4f);
		mFIR_O.loadFromPrefs(sp, FIR_KEY + OUTLINE_KEY + suffix, FIR_FILL_R, FIR_FILL_G, FIR_FILL_B, 1f);
		
		mPara_F.loadFromPrefs(sp, PARA_KEY + FILL_KEY + suffix, PARA_FILL_R, PARA_FILL_G, PARA_FILL_B, 0.4f);
		mPara_O.loadFromPrefs(sp, PARA_KEY + OUTLINE_KEY + suffix, PARA_FILL_R, PARA_FILL_G, PARA_FILL_B, 1f);
		
		mGolf_F.loadFromPrefs(sp, GOLF_KEY + FILL_KEY + suffix, GOLF_FILL_R, GOLF_FILL_G, GOLF_FILL_B, 0.4f);
		mGolf_O.loadFromPrefs(sp, GOLF_KEY + OUTLINE_KEY + suffix, GOLF_FILL_R, GOLF_FILL_G, GOLF_FILL_B, 1f);
		
		mARA_F.loadFromPrefs(sp, ARA_KEY + FILL_KEY + suffix, ARA_FILL_R, ARA_FILL_G, ARA_FILL_B, 0.4f);
		mARA_O.loadFromPrefs(sp, ARA_KEY + OUTLINE_KEY + suffix, GOLF_FILL_R, GOLF_FILL_G, GOLF_FILL_B, 1f);
		
		mCTR_F.loadFromPrefs(sp, CTR_KEY + FILL_KEY + suffix, CTR_FILL_R, CTR_FILL_G, CTR_FILL_B, 0.4f);
		mCTR_O.loadFromPrefs(sp, CTR_KEY + OUTLINE_KEY + suffix, ZONE_CONT_R, ZONE_CONT_G, ZONE_CONT_B, 1f);
		
		mARA_F.loadFromPrefs(sp, ARA_KEY + FILL_KEY + suffix, ARA_FILL_R, ARA_FILL_G, ARA_FILL_B, 0.4f);
		mARA_O.loadFromPrefs(sp, ARA_KEY + OUTLINE_KEY + suffix, GOLF_FILL_R, GOLF_FILL_G, GOLF_FILL_B, 1f);

		// Keys use the zero-based index i while the switch uses i+1, so the ATZ defaults go with
		// the key ending "_8" plus suffix; changing either numbering would break existing stored
		// keys.
		for(int i=0; i<9; i++)
			{
			switch(i+1)
				{
				case 9:
					mZoneCon_F[i].loadFromPrefs(sp, ZONE_CONT_KEY + "_F_" + i + suffix,  ATZ_R, ATZ_G, ATZ_B, 0.4f);
					mZoneCon_O[i].loadFromPrefs(sp, ZONE_CONT_KEY + "_O_" + i + suffix,  ATZ_R, ATZ_G, ATZ_B, 1f);
					break;
				case 2:
					mZoneCon_F[i].loadFromPrefs(sp, ZONE_CONT_KEY + "_F_" + i + suffix,  CLASS_A_R, CLASS_A_G, CLASS_A_B, 0.4f);
					mZoneCon_O[i].loadFromPrefs(sp, ZONE_CONT_KEY + "_O_" + i + suffix,  CLASS_A_R, CLASS_A_G, CLASS_A_B, 1f);
					break;
				default:
					mZoneCon_F[i].loadFromPrefs(sp, ZONE_CONT_KEY + "_F_" + i + suffix,  ZONE_CONT_R, ZONE_CONT_G, ZONE_CONT_B, 0.4f);
					mZoneCon_O[i].loadFromPrefs(sp, ZONE_CONT_KEY + "_O_" + i + suffix,  ZONE_CONT_R, ZONE_CONT_G, ZONE_CONT_B, 1f);
				}//switch
			}//for
		}
	
	/**
	 * Only alpha is written, so RGB values set by the constructor or by loadPreferences stay as
	 * they are, while any alpha loaded before is overwritten. Fills drop to 0.3, the RMZ fill
	 * becomes 0.5, and FIR, Para, Golf and CTR fills become fully opaque.
	 */
	public void setAplhaToVerticalCut()
		{
		mUndef_F.a = 0.3f;
		mUndef_O.a= 1f;
		
		mZodan_F.a = 0.3f;
		mZodan_O.a = 1f;
		
		mPattern_O.a  = 1f;
		
		mTMZ_F.a = 0.3f;
		mTMZ_O.a  = 1f;
		
		mRMZ_F.a = VC_RMZ_FILL_A;
		mRMZ_O.a = 1;
		
		mPark_F.a	 = 0.3f;
		mPark_O.a = 1f;	
		
		mFIR_F.a = NORMAL_OUTLINE_A;
		mFIR_O.a = NORMAL_OUTLINE_A;
		
		mPara_F.a = NORMAL_OUTLINE_A;
		mPara_O.a = NORMAL_OUTLINE_A;
		
		mGolf_F.a = NORMAL_OUTLINE_A;
		mGolf_O.a = NORMAL_OUTLINE_A;
		
		mCTR_F.a = NORMAL_OUTLINE_A;
		mCTR_O.a = NORMAL_OUTLINE_A;
		
		// Every zone-contour slot gets the same fill and outline alpha, whatever its default
		// color.
		for(int i=0; i<9; i++)
			{
			mZoneCon_F[i].a = 0.3f;
			mZoneCon_O[i].a = 1f;
			}//for
		}//setAplhaToVerticalCut()
	
	/**
	 * Key strings match loadPreferences for each color, so saving and then loading with the same
	 * suffix restores the same key set; the values only reach storage once the caller applies or
	 * commits the editor.
	 */
	public void saveToPreferences(SharedPreferences.Editor editor, String suffix)
		{
		mUndef_F.saveToPrefs(editor,  UNDEF_KEY + FILL_KEY + suffix);
		mUndef_O.saveToPrefs(editor, UNDEF_KEY + OUTLINE_KEY + suffix);
		
		mZodan_F.saveToPrefs(editor, ZODAN_KEY + FILL_KEY + suffix);
		mZodan_O.saveToPrefs(editor, ZODAN_KEY + OUTLINE_KEY + suffix);
		
		mPattern_O.saveToPrefs(editor, PATTERN_KEY + OUTLINE_KEY + suffix);
		
		mTMZ_F.saveToPrefs(editor, TMZ_KEY + FILL_KEY + suffix);
		mTMZ_O.saveToPrefs(editor, TMZ_KEY + OUTLINE_KEY + suffix);
		
		mRMZ_F.saveToPrefs(editor, RMZ_KEY + FILL_KEY + suffix);
		mRMZ_O.saveToPrefs(editor, RMZ_KEY + OUTLINE_KEY + suffix);
		
		mPark_F.saveToPrefs(editor, PARK_KEY + FILL_KEY + suffix);
		mPark_O.saveToPrefs(editor, PARK_KEY + OUTLINE_KEY + suffix);
		
		mFIR_F.saveToPrefs(editor, FIR_KEY + FILL_KEY + suffix);
		mFIR_O.saveToPrefs(editor, FIR_KEY + OUTLINE_KEY + suffix);
		
		mPara_F.saveToPrefs(editor, PARA_KEY + FILL_KEY + suffix);
		mPara_O.saveToPrefs(editor, PARA_KEY + OUTLINE_KEY + suffix);
		
		mGolf_F.saveToPrefs(editor, GOLF_KEY + FILL_KEY + suffix);
		mGolf_O.saveToPrefs(editor, GOLF_KEY + OUTLINE_KEY + suffix);
		
		mARA_F.saveToPrefs(editor, ARA_KEY + FILL_KEY + suffix);
		mARA_O.saveToPrefs(editor, ARA_KEY + OUTLINE_KEY + suffix);
		
		mCTR_F.saveToPrefs(editor, CTR_KEY + FILL_KEY + suffix);
		mCTR_O.saveToPrefs(editor, CTR_KEY + OUTLINE_KEY + suffix);
		
		for(int i=0; i<9; i++)
			{
			mZoneCon_F[i].saveToPrefs(editor, ZONE_CONT_KEY + "_F_" + i + suffix);
			mZoneCon_O[i].saveToPrefs(editor, ZONE_CONT_KEY + "_O_" + i + suffix);
			}//for
		}//saveToPreferences

	/**
	 * Changes colors in place and is cumulative: calling it twice moves a channel of 0 first to
	 * 0.65 and then to 0.8775. It is best applied to a copy made with the copy constructor,
	 * leaving the source set unchanged.
	 */
	public void MakeNearColors()
		{
		MakeNearColor(mUndef_F);
		MakeNearColor(mUndef_O);
		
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
		
		// Each of the nine zone-contour slots is lightened, fill and outline alike.
		for(int i=0; i<9; i++)
			{
			MakeNearColor(mZoneCon_F[i]);
			MakeNearColor(mZoneCon_O[i]);
			}//for
		}//MakeNearColors()
	
	/**
	 * Alpha is left alone, so only the hue and brightness of the color move toward white.
	 */
	private void MakeNearColor(GLColor col)
		{
		col.r = MakeNearColor(col.r);
		col.g = MakeNearColor(col.g);
		col.b = MakeNearColor(col.b);
		}//MakeNearColor()


	/**
	 * Linear blend of a channel with 1: with F = 0.65, a channel of 0 becomes 0.65, and
	 * 0.862745098 becomes about 0.9520.
	 */
	private float MakeNearColor(float f)
		{
		final float F = 0.65f;
		// For inputs in 0..1 the result stays in 0..1 and never decreases, so an input of 1
		// remains 1.
		float res = f + (1-f)*F;
		// The cap only acts for inputs above 1, where 1.2 gives 1.07 and is cut to 1; there is no
		// lower bound, so an input of -1 yields 0.3.
		if(res > 1)
			res = 1;
		return res;
		}//MakeNearColor
	
	
	/**
	 * Public and mutable, null until a constructor runs; both constructors assign each of these,
	 * and other code can read or edit the channels directly.
	 */
	public GLColor mUndef_F = null, mUndef_O = null,
			  mZodan_F = null, mZodan_O = null,
			  mPattern_O = null,
			  mTMZ_F = null, mTMZ_O = null,
			  mRMZ_F = null, mRMZ_O = null,
			  mPark_F = null, mPark_O = null,
			  mFIR_F = null, mFIR_O = null,
			  mPara_F = null, mPara_O = null,
			  mGolf_F = null, mGolf_O = null,
			  mCTR_F = null, mCTR_O = null,
			  mARA_F = null, mARA_O = null;
	/**
	 * Field initializers run before the constructor body, so these declared arrays are always
	 * replaced; the nine-slot length is hard-coded in every loop of this class.
	 */
	public GLColor [] mZoneCon_F = new GLColor[9],
				mZoneCon_O = new GLColor[9];
	}//class AirspaceColors
