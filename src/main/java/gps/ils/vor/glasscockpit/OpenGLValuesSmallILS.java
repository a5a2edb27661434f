/*
 * Lays out and draws a compact instrument screen: a compass with glide slope, altitude and speed
 * tapes, a vario, marker beacons, a battery, a next-waypoint label, CRS/HDG/TRK boxes and a 5×2
 * grid of configurable value labels. The constructor builds every widget once. OnSurfaceChanged
 * must run before any layout exists: it calls InitBaseValues to split the visible GL area into a
 * values rectangle and a compass rectangle by aspect ratio, loads label choices from default
 * shared preferences, then positions each widget for portrait or landscape. The rectangles and
 * mframeLineWidth set by InitBaseValues feed all later placement, and Draw renders the grid labels
 * only once that layout has run.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLValuesSmallILS {
	private OpenGLVario mVario;
	private OpenGLAnalog mAltitude;
	private OpenGLAnalog mSpeed;
	private OpenGLLabel mHDGLabel;
	private OpenGLLabel mCRSLabel;
	private OpenGLLabel mTRKLabel;
	private OpenGLBattery mBattery;
	private OpenGLMarkerBeacons mMarkers;   // Marker Beacons
	private OpenGLMapLabel mTrial;
	private OpenGLSelectedWPTLabel mRouteNextWPT;
	private OpenGLLabel[] mLabels;
	public OpenGLCompass mCompass;    //Compass

	private TouchEventEngine mTouchEngine;
	private Context mOwnerContext;
	private NavigationEngine mNavEngine;
	
	private float mScreenRatio;       //MapProjection view ratio   ( x / y )
	private float mScreenWidth;
	private float mScreenHeight;
	private float mScreenDiagonal;       //Diagonal of the screen

	private float mMaxVisibleX;       //Size of visible space in OpenGL space
	private float mMaxVisibleY;
	
	private float mframeLineWidth;  //Width of frame lines
	private boolean mIsPortrait;
	/**
	 * GL coordinates grow upward, so top is greater than bottom in these rectangles.
	 */
	private FloatRect mValuesRect = new FloatRect();
	private FloatRect mCompassRect = new FloatRect();
	private FloatRect mTRKRect = new FloatRect();
	/**
	 * Stays 0 until the first OnSurfaceChanged, so Draw and LoadWhatToDisplay skip the grid labels
	 * before they have shapes.
	 */
	private int mLabelsCreated = 0;
	private static final int LABEL_LINES = 5;
	private static final int LABEL_COLUMNS = 2;
	public static final int LABEL_NUM = ( LABEL_LINES * LABEL_COLUMNS );
	/**
	 * Landscape default codes, in grid index order starting from the bottom line; each code
	 * becomes a label's mShowWhat.
	 */
	public static final int[] mLabelsListDefaultL = { 
			11, 5, 
			33, 24,
			26, 38, 
			1, 15,
			0, 4
			};
	public static final int[] mLabelsListDefaultP = { 
			11, 5, 
			33, 24,
			14, 37, 
			15, 38,
			4, 53
			};

	/**
	 * Seeded from the defaults in the constructor and overwritten from preferences in
	 * LoadWhatToDisplay.
	 */
	private int[] mLabelsListL = new int[LABEL_NUM];
	private int[] mLabelsListP = new int[LABEL_NUM];
	public static final String mLabelPrefixL = "ScreenLabelValuesSmallILS_L";
	public static final String mLabelPrefixP = "ScreenLabelValuesSmallILS_P";
	/**
	 * Filled by CustomizeScreen.LoadWhatToDisplay; portrait gives index 0 to CRS and 1 to HDG,
	 * while landscape swaps them.
	 */
	private int	mCompassLabels[] = new int  [ 2 ]; 
	
	public OpenGLValuesSmallILS( NavigationEngine navengine, Context context, TouchEventEngine tie ){
		mNavEngine = navengine;
		mOwnerContext = context;
		mTouchEngine = tie;					

		mRouteNextWPT = new OpenGLSelectedWPTLabel( mOwnerContext, mTouchEngine );

		mTRKLabel = new OpenGLLabel( mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f );
		mHDGLabel = new OpenGLLabel( mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f );
		mCRSLabel = new OpenGLLabel( mNavEngine, mOwnerContext, 3, mTouchEngine, 0.6f );

		mCompass = new OpenGLCompass( mNavEngine, mOwnerContext, mTouchEngine );
		mBattery = new OpenGLBattery();
		mTrial = new OpenGLMapLabel( mNavEngine, mOwnerContext, mTouchEngine );
		mTrial.LabelType = 2;

		mAltitude = new OpenGLAnalog( mOwnerContext, mTouchEngine, 
				1 );
		mSpeed = new OpenGLAnalog( mOwnerContext, mTouchEngine, 
				2 );
		mVario = new OpenGLVario( mNavEngine, mOwnerContext );

		mMarkers = new OpenGLMarkerBeacons( mNavEngine, mOwnerContext );
		// Copying the defaults here keeps both lists valid even if preferences are never read.
		mLabels = new OpenGLLabel[ LABEL_NUM ]; 
		for ( int i = 0; i < LABEL_NUM; i++ ){
			mLabels[ i ] = new OpenGLLabel( mNavEngine, mOwnerContext, 5, mTouchEngine, 0.8f );
			mLabelsListL[ i ] = mLabelsListDefaultL[ i ];
			mLabelsListP[ i ] = mLabelsListDefaultP[ i ];
		}		
	}	

	public void onSurfaceCreated(GL10 gl) {
		mRouteNextWPT.onSurfaceCreated( gl );
	}
	
	/**
	 * screenratio at or below 1 selects portrait; mapProjectionX and mapProjectionY are
	 * half-extents, so the visible area runs from -X to X and from -Y to Y.
	 */
	public void OnSurfaceChanged(GL10 gl, float screenratio, float mapProjectionX, float mapProjectionY) {		  
		mScreenRatio = screenratio;
		mMaxVisibleX = mapProjectionX;
		mMaxVisibleY = mapProjectionY;

		// InitBaseValues must come first because LoadWhatToDisplay picks its list by mIsPortrait.
		InitBaseValues( );
		LoadWhatToDisplay();		

		mAltitude.mEnableDraw = false;
		mSpeed.mEnableDraw = false;
		mVario.mEnableDraw=false;
		mCompass.mEnableROTBackground = false;

		int[] labelList;
		if ( mIsPortrait ) {
			labelList = mLabelsListP;
			mCompass.mOrientationVertical = 0;
			mCompass.OnSurfaceChanged(	mCompassRect.left, mCompassRect.right, 
					mCompassRect.top, mCompassRect.bottom, 
					0.0f, true );

			// TRK block
			float sizeBottom = mTRKRect.top - mframeLineWidth * 2.5f;
			// TRK box runs from mTRKRect.bottom up to sizeBottom, leaving a gap of 2.5 line widths
			// below the value grid.
			mTRKLabel.InitShapes( 2, mframeLineWidth, 
					mTRKRect.left, mTRKRect.bottom, 
					mTRKRect.right, sizeBottom, 0.0f, 0.0f );
			// CRS and HDG block
			float CRSsize = mMaxVisibleX / 2.5f;
			// CRS/HDG column hugs the left edge with width X/2.5 and box height width/2.3; for X =
			// 1 that is 0.4 wide and about 0.174 high.
			float CRSleft = -mMaxVisibleX;
			float CRSright = -mMaxVisibleX + CRSsize;
			float CRSQDlineHeight = CRSsize / 2.3f;
			// Two box heights below sizeBottom, plus half a line width, so the HDG box overlaps
			// the CRS box on their shared border.
			float HDGBottom = sizeBottom - 2.0f * CRSQDlineHeight + mframeLineWidth / 2.0f;
			mCRSLabel.InitShapes( mCompassLabels[ 0 ], mframeLineWidth, 
					CRSleft, sizeBottom - CRSQDlineHeight - mframeLineWidth / 2.0f, 
					CRSright, sizeBottom, 
					0.0f, 0.0f
					);
			mHDGLabel.InitShapes( mCompassLabels[ 1 ], mframeLineWidth, 
					CRSleft, HDGBottom, 
					CRSright, sizeBottom - CRSQDlineHeight, 
					0.0f, 0.0f
					);

			// NextWPT block - from TRK to right
			mRouteNextWPT.InitShapes( mTRKRect.right + 4.0f * mframeLineWidth,
					mCompass.GetTopOfGS(), 
					mMaxVisibleX, sizeBottom );


			// Markers - between CRS/HDG block and TRK block
			float CenterX = ( mTRKRect.left + CRSright ) / 2.0f;
			float MaxMarkerWidth = mTRKRect.left - CRSright - 4.0f * mframeLineWidth;
			float MaxMarkerHeight = sizeBottom - mCompass.GetMaxTopRoseDrawing();
			float MarkerDimension = Math.min( MaxMarkerWidth, MaxMarkerHeight );
			mMarkers.InitShapes( mframeLineWidth, 
					CenterX - MarkerDimension / 2.0f, 
					sizeBottom - MarkerDimension,
					CenterX + MarkerDimension / 2.0f, 
					sizeBottom
					);

			// Battery
			float batteryWidth = mMaxVisibleX / 3.0f;
			// Battery sits in the bottom-left corner, X/3 wide and a third of that high; its top
			// bounds the speed tape below.
			float TriangleWidth = batteryWidth / 3.0f;
			mBattery.InitShapes( -mMaxVisibleX, -mMaxVisibleY, -mMaxVisibleX + batteryWidth, -mMaxVisibleY + TriangleWidth );
			mTrial.InitTrialShapes( -mMaxVisibleX , mMaxVisibleX , mCompass.GetTopOfGS() );

			// Altitude & speed
			float MaxHeight = mCompass.GetCenterY() - ( -mMaxVisibleY + TriangleWidth );
			// Speed half-height is the smaller of the room down to the battery and up to the HDG
			// box, less two line widths; MaxHeight 0.5, HeightToCRS 0.4 and line width 0.005 give
			// 0.39.
			float HeightToCRS =  HDGBottom - mCompass.GetCenterY();

			float HalfHeightSpeed;

			if ( MaxHeight < HeightToCRS ) HalfHeightSpeed = MaxHeight - 2.0f * mframeLineWidth;
			else HalfHeightSpeed = HeightToCRS - 2.0f * mframeLineWidth;

			// Speed tape runs from the left edge to half an outer compass line past the compass's
			// leftmost drawing, centred on the compass centre.
			mSpeed.OnSurfaceChanged(	-mMaxVisibleX, 
					mCompass.GetMaxLeftDrawing() 
					+ mCompass.GetDelkaVnejsiCary()/2.0f, 
					mCompass.GetCenterY() + HalfHeightSpeed, 
					mCompass.GetCenterY() - HalfHeightSpeed,
					mCompass.GetLineWidth() );

			float AltitudeVSRight = mMaxVisibleX;
			// With vertical speed shown, the space right of the compass is split so the vario gets
			// a quarter; for a span of 0.4 the vario is 0.1 wide and reaches 0.1 beyond the glide
			// slope ends.
			if ( AltitudeEngine.displayVSAtAltitudeStrip() ) {
				float VarioWidth = ( AltitudeVSRight - mCompass.GetMaxRightDrawing() ) / 4.0f;
				mAltitude.OnSurfaceChanged( mCompass.GetMaxRightDrawing(),
						AltitudeVSRight - VarioWidth,
						mCompass.GetTopOfGS() + 1.5f * mCompass.GetLineWidth(), 
						mCompass.GetBottomOfGS() - 1.5f * mCompass.GetLineWidth(),
						mCompass.GetLineWidth() );

				mVario.OnSurfaceChanged( 
						mAltitude.GetRight(),
						AltitudeVSRight,
						mCompass.GetTopOfGS() - VarioWidth, 
						mCompass.GetBottomOfGS() + VarioWidth,
						mCompass.GetLineWidth() 
						);
			}
			else {
				float AltitudeRight = AltitudeVSRight;
				mAltitude.OnSurfaceChanged( mCompass.GetMaxRightDrawing(),
						AltitudeRight,
						mCompass.GetTopOfGS() + 1.5f * mCompass.GetLineWidth(), 
						mCompass.GetBottomOfGS() - 1.5f * mCompass.GetLineWidth(),
						mCompass.GetLineWidth() );  	
			}

		} 
		else { 
			// Landscape 
			labelList = mLabelsListL;
			mCompass.mOrientationVertical = 2;
			mCompass.OnSurfaceChanged(	
					mCompassRect.left, mCompassRect.right, 
					mCompassRect.top, mCompassRect.bottom, 
					0, true );  	

			float LeftCompass = mCompassRect.left;
			float RightCompass = mCompassRect.right;
			// Landscape puts one row of three boxes directly on top of the compass drawing.
			float BottomCompass = mCompass.GetMaxTopDrawing();

			float diff = 2.5f * mframeLineWidth;
			float BottomLabel = BottomCompass;
			float LeftLabel = LeftCompass + diff;
			float RightLabel = RightCompass;
			// Row height is width/7.5 and each box width/3.03; a 0.9 wide row gives boxes about
			// 0.297 wide and 0.12 high, overlapping by half line widths.
			float triangleWidth = ( RightLabel - LeftLabel ) / 3.0f;
			float TopLabel = BottomLabel + triangleWidth / 2.5f;
			float HalfLabelWidth = ( RightLabel - LeftLabel ) / 3.03f;

			// Order is CRS, TRK, HDG from left to right.
			mCRSLabel.InitShapes( mCompassLabels[ 1 ], mframeLineWidth, 
					LeftLabel, 
					BottomLabel,
					LeftLabel + HalfLabelWidth + mframeLineWidth / 2.0f, 
					TopLabel, 
					0.0f, 0.0f
					);
			mTRKLabel.InitShapes( 2, mframeLineWidth, 
					LeftLabel + HalfLabelWidth - mframeLineWidth / 2.0f, 
					BottomLabel,
					LeftLabel + 2.0f * HalfLabelWidth + mframeLineWidth / 2.0f, 
					TopLabel, 
					0.0f, 0.0f
					);
			mHDGLabel.InitShapes( mCompassLabels[ 0 ], mframeLineWidth, 
					LeftLabel + 2.0f * HalfLabelWidth - mframeLineWidth / 2.0f, 
					BottomLabel,
					LeftLabel + 3.0f * HalfLabelWidth + mframeLineWidth / 2.0f, 
					TopLabel, 
					0.0f, 0.0f
					);

			// Markers
			float AreaRadius = mCompass.GetCompassRadius() / 3.3f;
			// Marker area is AreaRadius wide and AreaRadius high, inset 2.5 line widths from the
			// compass left and below the compass top.
			float CenterX = mCompassRect.left + diff + AreaRadius / 2.0f;
			float CenterY = BottomCompass - 2.5f * mframeLineWidth;
			mMarkers.InitShapes( mframeLineWidth, 
					CenterX - AreaRadius / 2.0f, 
					CenterY - AreaRadius,
					CenterX + AreaRadius / 2.0f, 
					CenterY 
					);

			// Next waypoint fills the space from the top of the box row to the top edge.
			mRouteNextWPT.InitShapes(
					LeftLabel, TopLabel,
					RightLabel,
					mMaxVisibleY );

			// Battery is a fifth of the row width wide and a third of that high, at the bottom of
			// the compass column.
			float batteryWidth = ( RightLabel - LeftLabel ) / 5.0f;
			mBattery.InitShapes( LeftLabel, -mMaxVisibleY, LeftLabel + batteryWidth, -mMaxVisibleY + batteryWidth / 3.0f );
			mTrial.InitTrialShapes( -mMaxVisibleX * 0.65f , mMaxVisibleX * 0.65f , 0.0f );

		}  // Landscape mode


		// Cells split mValuesRect evenly; inner edges extend half a line width so neighbours share
		// borders, while outer columns snap to the rectangle edges.
		float deltaX = ( mValuesRect.right - mValuesRect.left ) / LABEL_COLUMNS; 
		float deltaY = ( mValuesRect.top - mValuesRect.bottom ) / LABEL_LINES; 
		for ( int l = 0; l < LABEL_LINES; l++ )
			for ( int c = 0; c < LABEL_COLUMNS; c++ ){
				// Extended touch area for the bottom line in landscape
				float yDown = 0.0f;
				// yDown is the cell bottom plus 0.3 of a line height; every other cell passes 0.
				if ( ( l == 0 ) && ! mIsPortrait )  yDown = mValuesRect.bottom + l * deltaY - mframeLineWidth / 2.0f + 0.3f * deltaY; 

				int LabelNumber = c + l * LABEL_COLUMNS;
				mLabels[ LabelNumber ].InitShapes( 					
						labelList[ LabelNumber ], 
						mframeLineWidth, 
						( c == 0 ) ? mValuesRect.left : mValuesRect.left + c * deltaX - mframeLineWidth / 2.0f, 
						mValuesRect.bottom + l * deltaY - mframeLineWidth / 2.0f , 
						( c == LABEL_COLUMNS - 1 ) ? mValuesRect.right : mValuesRect.left + ( c + 1 ) * deltaX + mframeLineWidth / 2.0f, 
						mValuesRect.bottom + ( l + 1 ) * deltaY + mframeLineWidth / 2.0f,
						0.0f, yDown
						);	

			}
		// From here on Draw and LoadWhatToDisplay cover all grid labels.
		mLabelsCreated = LABEL_NUM;
	} 
	/**
	 * Reads the choices for the current orientation into the list and mCompassLabels, then pushes
	 * them to laid-out labels; before the first layout only the lists change, and the landscape
	 * list is used because mIsPortrait is still false.
	 */
	public void LoadWhatToDisplay(){		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( mOwnerContext );
		if ( mIsPortrait ) {
			CustomizeScreen.LoadWhatToDisplay( prefs, mLabelPrefixP, mLabelsListDefaultP, mLabelsListP, mCompassLabels );
			for ( int i = 0; i < mLabelsCreated; i++ ) mLabels[ i ].mShowWhat = mLabelsListP[ i ];
		}
		else {
			CustomizeScreen.LoadWhatToDisplay( prefs, mLabelPrefixL, mLabelsListDefaultL, mLabelsListL, mCompassLabels );	
			for ( int i = 0; i < mLabelsCreated; i++ ) mLabels[ i ].mShowWhat = mLabelsListL[ i ];
		}		
	} // LoadWhatToDisplay

	/**
	 * Returns early, keeping earlier values, while either half-extent is zero.
	 */
	private void InitBaseValues( ) {
		if ( ( mMaxVisibleX == 0.0f ) || ( mMaxVisibleY == 0.0f ) ) return;
		mScreenWidth = mMaxVisibleX * 2.0f;
		mScreenHeight = mMaxVisibleY * 2.0f;
		mScreenDiagonal = (float)Math.sqrt( ( mMaxVisibleX * mMaxVisibleX ) + ( mMaxVisibleY * mMaxVisibleY ) ); 
		// Line width is 0.3% of the half-diagonal but never under 1.1 pixels; X = 0.6 and Y = 1
		// give about 0.0035.
		mframeLineWidth = mScreenDiagonal * 0.003f;
		if ( FIFRenderer.PixelToGL( 1.0f ) * 1.1f > mframeLineWidth ) mframeLineWidth = 1.1f * FIFRenderer.PixelToGL( 1.0f );	  

		// Portrait values span the full width at the top; with X = 1 and Y = 1.5 the aspect is
		// under 1.8, so bottom is 1.5 - 0.55 * 3 = -0.15.
		if ( mScreenRatio <= 1 ) {  // Portrait mode    
			mIsPortrait = true; 
			mValuesRect.left = - mMaxVisibleX;
			mValuesRect.right = mMaxVisibleX;
			mValuesRect.top = mMaxVisibleY;				
			if ( mMaxVisibleY / mMaxVisibleX < 1.8f  ) mValuesRect.bottom = mMaxVisibleY - 0.55f * mScreenHeight;
			else mValuesRect.bottom = -mMaxVisibleY + mScreenWidth * 0.80f ;

			float triangleWidth = mMaxVisibleX / 2.2f;
			float triangleHeight = triangleWidth / 2.2f;

			// TRK rect is X/2.2 wide and width/2.2 high, centred on the compass centre X and
			// hanging just below the values; the compass fills everything beneath.
			mTRKRect.left = -triangleWidth / 2.0f + mCompass.GetCompassCenterX();
			mTRKRect.right= triangleWidth / 2.0f + mCompass.GetCompassCenterX(); 
			mTRKRect.top = mValuesRect.bottom ;
			mTRKRect.bottom = mTRKRect.top - triangleHeight ;

			mCompassRect.left = -mMaxVisibleX;
			mCompassRect.right= mMaxVisibleX; 
			mCompassRect.top = mTRKRect.bottom;
			mCompassRect.bottom = -mMaxVisibleY;

		} // Portrait mode
		else {   // Landscape mode
			mIsPortrait = false;  
			mValuesRect.left = - mMaxVisibleX; 
			// Landscape values take the left part: 55% of the width when the aspect is under 1.8,
			// otherwise all but 0.8 screen heights kept for the compass.
			if ( mMaxVisibleX / mMaxVisibleY < 1.8f  ) mValuesRect.right= -mMaxVisibleX + mScreenWidth * 0.55f;
			else mValuesRect.right = mMaxVisibleX - mScreenHeight * 0.80f;
			mValuesRect.top = mMaxVisibleY; 
			mValuesRect.bottom= -mMaxVisibleY; 

			mCompassRect.left = mValuesRect.right;
			mCompassRect.right = mMaxVisibleX;
			mCompassRect.top = mMaxVisibleY;
			mCompassRect.bottom = -mMaxVisibleY; 
		} // Landscape mode
	} // InitBaseValues


	public void NewLocation(){	
	}

	/**
	 * Grid labels are drawn only once laid out, and the trial label only when
	 * FIFLicence.TrialGPSRefreshCount exceeds 60.
	 */
	public void Draw(GL10 gl) {
		mRouteNextWPT.DrawText( gl );
		mCompass.Draw( gl, 1 );
		mVario.Draw(gl);
		mAltitude.Draw (gl);
		mSpeed.Draw (gl);
		mTRKLabel.DrawFrame( gl );
		mHDGLabel.DrawFrame( gl );
		mCRSLabel.DrawFrame( gl );

		mMarkers.Draw( gl, 1 );

		mBattery.DrawBattery( gl, 1 );

		for ( int i = 0; i < mLabelsCreated; i++ ) mLabels[ i ].DrawFrame( gl );
		if ( FIFLicence.TrialGPSRefreshCount > 60 ) mTrial.DrawLabel( gl );
	} //Draw

	/**
	 * Recomputes only the base rectangles and line width; widget positions change only through
	 * OnSurfaceChanged.
	 */
	public void ReloadAll() { InitBaseValues( );	};

	/**
	 * Sets a flag so the next-waypoint label rebuilds its text on a later draw.
	 */
	public void NextWPTChanged(){
		mRouteNextWPT.mRefreshTextLabel = true;
	}

}
