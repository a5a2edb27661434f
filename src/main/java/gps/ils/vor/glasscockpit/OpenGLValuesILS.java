/*
 * Lays out and draws an ILS-style instrument screen in OpenGL. The constructor builds every widget
 * and fills both label-slot tables with defaults. OnSurfaceChanged must run before Draw: it sets
 * the frame line width and orientation, loads the user's saved label choices, then gives each
 * widget a rectangle in GL units spanning minus to plus mMaxVisibleX and mMaxVisibleY. Draw then
 * renders the widgets each frame, and the value labels it draws follow the count set by the last
 * layout.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLValuesILS
	{
	private NavigationEngine mNavEngine;
	private Context mOwnerContext;
	private TouchEventEngine mTouchEngine;
	/**
	 * Landscape uses one column of 6 rows, portrait a grid of 3 rows by 2 columns, so both layouts
	 * fill all LABEL_NUM labels.
	 */
	private static final int LABEL_LINES_L=6;
	private static final int LABEL_LINES_P=3;
	private static final int LABEL_COLUMNS_P=2;
	
	public static final String mLabelPrefixL="ScreenLabelValuesILS_L"; 
	public static final int LABEL_NUM=6;
	/**
	 * Per-slot defaults for landscape. They are copied into mLabelsListL in the constructor and
	 * overwritten from preferences in LoadWhatToDisplay.
	 */
	public static final int mLabelsListDefaultL[]={5,11,38,15,53,4};
	/**
	 * Number of mLabels given shapes by the last layout. It is 0 until the first OnSurfaceChanged,
	 * so Draw skips the value labels before then.
	 */
	private int mLabelsCreated=0;
	private int mLabelsListL[]=new int[LABEL_NUM];
	private float mMaxVisibleX;
	private float mMaxVisibleY;
	private float mScreenDiagonal;
	private float mScreenRatio;
	private float mframeLineWidth;
	private boolean mIsPortrait;
	
	private OpenGLCompass mCompass;
    private OpenGLMapLabel mTrial;

	
	
	public static final String mLabelPrefixP="ScreenLabelValuesILS_P"; 
	public static final int mLabelsListDefaultP[]={11,5,1,26,0,4};

	private int mLabelsListP[]=new int[LABEL_NUM];

	
	private OpenGLSelectedWPTLabel mRouteNextWPT;

	
	private OpenGLLabel mTRKLabel;
	private OpenGLLabel mHDGLabel;
	private OpenGLLabel mCRSLabel;
	/**
	 * Filled by CustomizeScreen.LoadWhatToDisplay; index 0 is passed to the CRS box and index 1 to
	 * the HDG box.
	 */
	private int mCompassLabels[]=new int[2];
	private OpenGLLabel[] mLabels;
	private OpenGLBattery mBattery;
	private OpenGLAnalog mAltitude;
	private OpenGLAnalog mSpeed;
	private OpenGLVario mVario;
	
	private OpenGLMarkerBeacons mMarkers;
	public OpenGLValuesILS(NavigationEngine navengine,Context context,TouchEventEngine tie)
		{
		mNavEngine=navengine;
		mOwnerContext=context;
		mTouchEngine=tie;
		
		mRouteNextWPT=new OpenGLSelectedWPTLabel(mOwnerContext,mTouchEngine);
				
		mTRKLabel=new OpenGLLabel(mNavEngine,mOwnerContext,3,mTouchEngine,0.6f);
		mHDGLabel=new OpenGLLabel(mNavEngine,mOwnerContext,3,mTouchEngine,0.6f);
		mCRSLabel=new OpenGLLabel(mNavEngine,mOwnerContext,3,mTouchEngine,0.6f);
		
		
		mCompass=new OpenGLCompass(mNavEngine,mOwnerContext,mTouchEngine);

		mBattery=new OpenGLBattery();
		
        mTrial=new OpenGLMapLabel(mNavEngine,mOwnerContext,mTouchEngine);
		mTrial.LabelType=2;

		mAltitude=new OpenGLAnalog(mOwnerContext,mTouchEngine,1);
		mSpeed=new OpenGLAnalog(mOwnerContext,mTouchEngine,2);
		mVario=new OpenGLVario(mNavEngine,mOwnerContext);
		
		mMarkers=new OpenGLMarkerBeacons(mNavEngine,mOwnerContext);
		
		mLabels=new OpenGLLabel[LABEL_NUM];
		
		for (int i=0;i<LABEL_NUM;i++)
			{
			mLabels[i]=new OpenGLLabel(mNavEngine,mOwnerContext,5,mTouchEngine,(float)0.7f);
			mLabelsListL[i]=mLabelsListDefaultL[i];
			mLabelsListP[i]=mLabelsListDefaultP[i];
			}
		}
	public void onSurfaceCreated(GL10 gl)
		{
		mRouteNextWPT.onSurfaceCreated(gl);
		}
	public void OnSurfaceChanged(GL10 gl, float ratio, float maxx ,float maxy)
		{		
		mScreenRatio=ratio;
		mMaxVisibleX=maxx;
		mMaxVisibleY=maxy;
		// InitBaseValues must come first because it sets mIsPortrait, which picks the preference
		// prefix LoadWhatToDisplay reads. On the first call mLabelsCreated is still 0, so the
		// saved ids reach the labels only through the InitShapes calls below.
		InitBaseValues();
		LoadWhatToDisplay();
		
		// The portrait branch never lays out speed, altitude or vario, so they stay disabled
		// there.
		mAltitude.mEnableDraw=false;
		mSpeed.mEnableDraw=false;
		mVario.mEnableDraw=false;
		mCompass.mEnableROTBackground=false;
		
		if (mIsPortrait)
			{
			mCompass.mOrientationVertical=2;
			mCompass.OnSurfaceChanged(-mMaxVisibleX,mMaxVisibleX,mMaxVisibleY,-mMaxVisibleY,(float)0.0,true);
			// Portrait TRK box is 2*maxX/3.6 wide and half as tall, centred on the compass just
			// above its top drawing; with maxX=1 it is 0.556 by 0.278.
			float TRKWidth_=2.0f*mMaxVisibleX/3.6f;
			float TRKHeight=TRKWidth_/2.0f;
			float TRKTop=mCompass.GetMaxTopDrawing()+TRKHeight;
			float TRKLeft=mCompass.GetCompassCenterX()-TRKWidth_/2.0f;
			float TRKRight=mCompass.GetCompassCenterX()+TRKWidth_/2.0f;
			mTRKLabel.InitShapes(2, mframeLineWidth,   TRKLeft, TRKTop-TRKHeight,   TRKRight, TRKTop-2.5f*mframeLineWidth,  0.0f,0.0f);
			
			// CRS and HDG boxes are stacked at the left edge, CRS above HDG, overlapping by half a
			// frame line. With maxX=1 they are 0.417 wide.
			float CRSWidth_=2.0f*mMaxVisibleX/4.8f;
			float CRSHeight=CRSWidth_/2.0f;
			float CRSRight=-mMaxVisibleX+CRSWidth_;
			mCRSLabel.InitShapes(mCompassLabels[0],mframeLineWidth,    -mMaxVisibleX, TRKTop-CRSHeight-mframeLineWidth/2.0f,   CRSRight, TRKTop-2.5f*mframeLineWidth,  0.0f,0.0f);
			mHDGLabel.InitShapes(mCompassLabels[1],mframeLineWidth,    -mMaxVisibleX, TRKTop-2.0f*CRSHeight+2.5f*mframeLineWidth,   CRSRight, TRKTop-CRSHeight+mframeLineWidth/2.0f,  0.0f,0.0f);
			
			//Pomer a velikost se ridi okolnimi objekty
			float mkeft=TRKTop-2.5f*mframeLineWidth;
			// The marker square fits the gap between CRSRight and TRKLeft, less four line widths.
			// With compass centre 0 and maxX=1, TRKLeft=-0.278 and CRSRight=-0.583, so the gap is
			// 0.305 before the margin.
			float mkcenterx=(TRKLeft+CRSRight)/2.0f;
			float mkWidth=TRKLeft-CRSRight-4.0f*mframeLineWidth;
			float mkHeight=mkeft-mCompass.GetMaxTopDrawing();
			float mkSize=Math.min(mkWidth,mkHeight);
			mMarkers.InitShapes(mframeLineWidth,  mkcenterx-mkSize/2.0f,  mkeft-mkSize,    mkcenterx+mkSize/2.0f,  mkeft);
			
			mRouteNextWPT.InitShapes(4.0f*mframeLineWidth+TRKRight,(TRKTop-TRKHeight+mCompass.GetTopOfGS())/2.0f,mMaxVisibleX,TRKTop-mframeLineWidth);
			

			// Value-label grid above TRKTop, two columns each half the screen width. Label index
			// is row*2+column. Cells overlap by half a line width so neighbours share one frame
			// line.
			float cellSizeX=(mMaxVisibleX*2.0f)/LABEL_COLUMNS_P;
			float cellSizeY=(mMaxVisibleY-TRKTop)/LABEL_LINES_P;
			for (int i=0;i<LABEL_LINES_P;i++)
				{
				mLabels[i*LABEL_COLUMNS_P+0].InitShapes(mLabelsListP[i*LABEL_COLUMNS_P+0],mframeLineWidth,-mMaxVisibleX,TRKTop+i*cellSizeY-mframeLineWidth/2.0f,-mMaxVisibleX+cellSizeX+mframeLineWidth/2.0f,(i+1)*cellSizeY+TRKTop+mframeLineWidth/2.0f,0,0);
				mLabels[i*LABEL_COLUMNS_P+1].InitShapes(mLabelsListP[i*LABEL_COLUMNS_P+1],mframeLineWidth,-mMaxVisibleX+cellSizeX-mframeLineWidth/2.0f,TRKTop+i*cellSizeY-mframeLineWidth/2.0f,mMaxVisibleX,(i+1)*cellSizeY+TRKTop+mframeLineWidth/2.0f,0,0);
				}

			mLabelsCreated=LABEL_LINES_P*LABEL_COLUMNS_P;
			
			//battery
			float batteryWidth_=mMaxVisibleX/2.2f;
			float batteryHeight=batteryWidth_/3.0f;
			mBattery.InitShapes(-mMaxVisibleX,-mMaxVisibleY,-mMaxVisibleX+batteryWidth_,(-mMaxVisibleY)+batteryHeight);
			mTrial.InitTrialShapes(-mMaxVisibleX , mMaxVisibleX , mCompass.GetTopOfGS());
			
			
			}
		else
			{
			
			
			
			// In landscape the compass gives up gsSize on the right for the altitude strip and the
			// TRK height at the top.
			float TRKWidth_=mMaxVisibleX/4.0f;
			float TRKHeight=TRKWidth_/2.0f;
			float gsSize=mMaxVisibleY/6.0f; //velikost stupnice altitude
			float vsSize=mMaxVisibleY/3.5f;
			mCompass.mOrientationHorizontal=4;
			mCompass.OnSurfaceChanged(-mMaxVisibleX,mMaxVisibleX-gsSize,mMaxVisibleY-TRKHeight,-mMaxVisibleY,(float)0.0,true);
			// Right edge of the value-label column: the compass's left drawing edge moved further
			// left by vsSize.
			float KMLeft=mCompass.GetMaxLeftDrawing()-vsSize;  //od zacatku kompasu vlevo nalevo
			
			float TRKLeft=mCompass.GetCompassCenterX()-TRKWidth_/2.0f;
			mTRKLabel.InitShapes(2, mframeLineWidth,   TRKLeft, mMaxVisibleY-TRKHeight,   mCompass.GetCompassCenterX()+TRKWidth_/2.0f, mMaxVisibleY,  0.0f,0.0f);
			
			float CRSWidth_=mMaxVisibleX/5.2f;
			float CRSHeight=CRSWidth_/2.0f;
			// Used as the lower edge of the HDG box, which sits under the CRS box.
			float CRSTop=mMaxVisibleY-2.0f*CRSHeight+2.5f*mframeLineWidth;
			float CRSLeft=mCompass.GetMaxLeftDrawing()+2.5f*mframeLineWidth-vsSize;
			float CRSRight=CRSLeft+CRSWidth_;
			
			mCRSLabel.InitShapes(mCompassLabels[0],mframeLineWidth,    CRSLeft, mMaxVisibleY-CRSHeight-mframeLineWidth/2.0f,   CRSRight, mMaxVisibleY,  0.0f,0.0f);
			mHDGLabel.InitShapes(mCompassLabels[1],mframeLineWidth,    CRSLeft, CRSTop,   CRSRight, mMaxVisibleY-CRSHeight+mframeLineWidth/2.0f,  0.0f,0.0f);
			
			//Markers - pomer a velikost se ridi okolnimi objekty tak aby byl ctverec
			float mkeft=mMaxVisibleY;
			float mkcenterx=(TRKLeft+CRSRight)/2.0f;
			float mkWidth=TRKLeft-CRSRight-4.0f*mframeLineWidth;
			float mkHeight=mkeft-mCompass.GetMaxTopRoseDrawing();
			float mkSize=Math.min(mkWidth,mkHeight);
			
			mMarkers.InitShapes(mframeLineWidth,  mkcenterx-mkSize/2.0f,  mkeft-mkSize,    mkcenterx+mkSize/2.0f,  mkeft);
			
			// Six equal rows over the full height; with maxY=1 each row is 0.333 tall.
			float cellSizeY=(mMaxVisibleY*2.0f)/LABEL_LINES_L;
			for (int i=0;i<LABEL_LINES_L;i++)
				{
				float touchLabelStart=0;
				// Only the bottom row gets a nonzero last InitShapes argument, 0.3 of a cell above
				// its bottom edge; the other rows pass 0.
				if (i==0)
					{
					touchLabelStart=-mMaxVisibleY+i*cellSizeY-mframeLineWidth/2.0f+0.3f*cellSizeY;
					}
				mLabels[i].InitShapes(mLabelsListL[i],mframeLineWidth,-mMaxVisibleX,-mMaxVisibleY+i*cellSizeY-mframeLineWidth/2.0f,KMLeft,-mMaxVisibleY+(i+1)*cellSizeY+mframeLineWidth/2.0f,0,touchLabelStart);
				}
			mLabelsCreated=LABEL_LINES_L;
			
	
			// Next-waypoint label spans from right of the TRK box to the right edge, between the
			// compass GS top and the screen top.
			mRouteNextWPT.InitShapes(TRKLeft+TRKWidth_+4.0f*mframeLineWidth,mCompass.GetTopOfGS(),mMaxVisibleX,mMaxVisibleY);
			
			
			//battery
			float batteryWidth_=mMaxVisibleX/5.0f;
			float batteryHeight=batteryWidth_/3.0f;
			float batteryTop=(-mMaxVisibleY)+batteryHeight;
			mBattery.InitShapes(CRSLeft,-mMaxVisibleY,CRSLeft+batteryWidth_,batteryTop);
			// Trial label covers the middle 65% of the width at y=0.
			mTrial.InitTrialShapes(-mMaxVisibleX*0.65f , mMaxVisibleX*0.65f , 0.0f);
			
			//speed mezi battery a HDG
			float gsCenterX=CRSLeft;
			float gsCenterY=mCompass.GetCenterY();
			// Speed strip half-height is the smaller room from compass centre down to the battery
			// top or up to the HDG box, less two line widths, so it overlaps neither.
			float gsHalfHeight=Math.min(mCompass.GetCenterY()-batteryTop  ,CRSTop-mCompass.GetCenterY())-2.0f*mframeLineWidth;
			mSpeed.OnSurfaceChanged(gsCenterX,mCompass.GetMaxLeftDrawing()+mCompass.GetDelkaVnejsiCary()/2.0f,gsCenterY+gsHalfHeight,gsCenterY-gsHalfHeight,mCompass.GetLineWidth());
			
			float altRight=mMaxVisibleX;
			// With VS on the altitude strip, the right quarter of the space right of the compass
			// goes to the vario. Example: compass right 0.8 and altRight 1.6 give boxAltLeft 1.4
			// and varioWidth 0.2.
			if (AltitudeEngine.displayVSAtAltitudeStrip())
				{
				float boxAltLeft=altRight-(altRight-mCompass.GetMaxRightDrawing())/4.0f;
				mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), boxAltLeft, mCompass.GetTopOfGS()+1.5f*mCompass.GetLineWidth(),mCompass.GetBottomOfGS()-1.5f*mCompass.GetLineWidth() , mCompass.GetLineWidth());
				float varioWidth=altRight-boxAltLeft;
				mVario.OnSurfaceChanged(mAltitude.GetRight(), altRight, mCompass.GetTopOfGS() -varioWidth, mCompass.GetBottomOfGS() +varioWidth, mCompass.GetLineWidth());
				}
			else
				{	
				// Without the vario, the altitude box extends to the screen edge.
				float boxAltLeft=altRight;
				mAltitude.OnSurfaceChanged(mCompass.GetMaxRightDrawing(), boxAltLeft, mCompass.GetTopOfGS()+1.5f*mCompass.GetLineWidth(),mCompass.GetBottomOfGS()-1.5f*mCompass.GetLineWidth() , mCompass.GetLineWidth());
				}
	
			
			}
		}
	public void LoadWhatToDisplay()
		{
		// Depends on mIsPortrait from the last layout and updates only labels already created; the
		// compass label ids are read as well.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		if (mIsPortrait)
			{
			CustomizeScreen.LoadWhatToDisplay(preferences, mLabelPrefixP, mLabelsListDefaultP, mLabelsListP, mCompassLabels);
			for (int i=0;i<mLabelsCreated;i++)
				mLabels[i].mShowWhat=mLabelsListP[i];
			}
		else
			{
			CustomizeScreen.LoadWhatToDisplay(preferences, mLabelPrefixL, mLabelsListDefaultL, mLabelsListL, mCompassLabels);
			for (int i=0;i<mLabelsCreated;i++)
				mLabels[i].mShowWhat=mLabelsListL[i];
			}
		}
	private void InitBaseValues()
		{
		// Example: maxX=1.6 and maxY=1 give a diagonal of 1.887 and a line width of 0.00566
		// (0.3%), raised to 1.1 pixels if that is thicker.
		mScreenDiagonal=(float) Math.sqrt((mMaxVisibleX*mMaxVisibleX)+(mMaxVisibleY*mMaxVisibleY)); //pozor mMaxVisible uz zohlednuje ratio x,y
		mframeLineWidth=mScreenDiagonal*0.003f; //tloustka 0.3% prijatelna
		if (FIFRenderer.PixelToGL(1.0f)*1.1f>mframeLineWidth)
			mframeLineWidth=FIFRenderer.PixelToGL(1.0f)*1.1f; //1px + 10% line
		// A ratio of exactly 1 (a square surface) counts as portrait.
		if (mScreenRatio <=1.0f)
			mIsPortrait=true;
		else
			mIsPortrait=false;
		
		}
	public void NewLocation()
		{
		}

	public void Draw(GL10 gl)
		{
	    mRouteNextWPT.DrawText(gl);
	    mCompass.Draw(gl, 1);
	    mVario.Draw(gl);
	    mAltitude.Draw(gl);
	    mSpeed.Draw(gl);
		mTRKLabel.DrawFrame(gl);
		mHDGLabel.DrawFrame(gl);
		
		mCRSLabel.DrawFrame(gl);
		
		

		mMarkers.Draw(gl, 1);
		


		mBattery.DrawBattery(gl,1);

		for (int i=0;i<mLabelsCreated;i++)
			mLabels[i].DrawFrame(gl);
		// The trial label is drawn only after the refresh count exceeds 60.
		if (FIFLicence.TrialGPSRefreshCount>60)
			mTrial.DrawLabel(gl);
		
		}
	/**
	 * Recomputes line width and orientation only; widget rectangles change only on the next
	 * OnSurfaceChanged.
	 */
	public void ReloadAll()
		{
		InitBaseValues();
		}
	/**
	 * Only raises the label's refresh flag; the label's own code acts on it.
	 */
	public void NextWPTChanged()
		{
		mRouteNextWPT.mRefreshTextLabel=true;
		}
	
	
	}
