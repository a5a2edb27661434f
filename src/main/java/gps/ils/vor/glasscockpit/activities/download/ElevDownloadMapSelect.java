package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dlgs.DoNotShowAgainInfoDlg;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.LocaleHelper;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.HScroll;
import gps.ils.vor.glasscockpit.views.VScroll;

import java.util.Timer;
import java.util.TimerTask;

/***********************************************************************************************
 * Map screen for selecting elevation data tiles to download or delete.
 * 
 * Tile status codes: 10 - to download, 12 - imported, 13 - to delete.
****/
public class ElevDownloadMapSelect extends Activity {

	// Bitmap size.
	private static final int BMP_WIDTH = 1440; // Longitudes 360 degrees.
	/**
	 * 980 px holds the 17 table rows on each side of the equator, about 914 px of the 980.
	 */
	private static final int BMP_HEIGHT = 980; // Latitudes 170 degrees.
	
	// Black.
	private static final int LINE_COLOR = 0xFF000000;
	// 1 pixel.
	private static final int LINE_WIDTH = 1;
	private static final int TILE_SIZE = 5; // Degrees per tile.
	private static final int MIN_LON = -180;
	private static final int MIN_LAT = -85;
	// So this is for 5x5 degrees on picture 20 x 20 pixels ...
	private static final int TILE_PADDING = 2; // somthing to display as selected smaller.
	
	/**
	 * 360 / 5 = 72 tile columns; 170 / 5 = 34 tile rows, half of them on each side of the equator.
	 */
	private static final int TILES_X = 72;
	private static final int TILES_Y = 34;
	
	private static final float MIN_DRAG_FOR_CANCEL_UP_CM = (float)0.25;

	// Drag distance in pixels that cancels the tap.
	private float mMinDragForCancelActionUpPx = 1000f;

	/**
	 * Width of one tile column in pixels; 72 columns * 20 px = 1440 = BMP_WIDTH.
	 */
	private int mLonDiff = 20;
	private int mEquatorY = BMP_HEIGHT / 2;
	
	private final static float PIXELS_TO_LON60 = 275.0f;
	/**
	 * Scale from table units to pixels: LAT_DIFS[12] (837) maps to 275 px, so one unit is about
	 * 0.33 px and the last entry 1390 lands about 457 px from the equator.
	 */
	private final static float LAT_DIFS_KOEF; // static constructor - here we have LAT_DIFS defined.
	private final static float [] LAT_DIFS; 
	
	static {
		// Static constructor.
		LAT_DIFS = new float [] 
			{ 0.0f, 60.0f, 
				121.0f, 183f, 246f, 310f, 375f, 441f, 510f, 585f, 665f, 748f, 837f, 933f, 1035f, 1145f, 1263f, 
				1390f};
		// Pixel koefficient.
		LAT_DIFS_KOEF = PIXELS_TO_LON60 / LAT_DIFS[12];
	}

	private Paint mImportedPaint = null;
	private Paint mToDownloadPaint = null;
	private Paint mToDeletePaint = null;
	private Paint mNotSelectedPaint = null;

	private float mX;
	private float mY;
	float mCurX;
	float mCurY;
	private Bitmap mTilesBmp = null;

	// Swipe detection.
	private float mDownX;
	private float mDownY;
	private HScroll mHScroll = null;
	private VScroll mVScroll = null;
	private Timer mDownTimer = null;
	private boolean mEnableActionUp = false;
	private boolean mActionUpTimeOK = false;
	private int[][] mTileStatus = null;
	private boolean mScrollToCenterDone = false;

	private boolean hideUi = false;

	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		    	
		hideUi = LocaleHelper.setScreen(
				this.getClass().getName(), 
				this, 
				R.layout.activity_elev_download_map_select, 
				R.id.mainLayout);

		// Load all images.
		// Run in thread if there's too much of work ...
		setAllPicturesThread(this.getIntent().getExtras().getString("Tiles")); 

		// Measure drag - otherwise action up shall not happen.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();

		display.getMetrics(displayMetrics);
		// 0.25 cm converted to pixels; at 320 xdpi this is about 31 px of drag before a tap is
		// dropped.
		this.mMinDragForCancelActionUpPx = displayMetrics.xdpi * (MIN_DRAG_FOR_CANCEL_UP_CM / 2.54f);
			
		// Show the intro only on first creation.
		ElevDownload.SavedState lastNonConfigurationInstance = (ElevDownload.SavedState) getLastNonConfigurationInstance();
		// A retained instance exists only after a configuration change, so the intro shows just on
		// a fresh start.
		if (lastNonConfigurationInstance == null) {
			ShowIntroDlg();
		}
		
		mHScroll = (HScroll) findViewById(R.id.scrollHorizontal);
		mVScroll = (VScroll) findViewById(R.id.scrollVertical);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		switch(event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				mX = event.getX();
				mY = event.getY();
				mDownX = mX;
				mDownY = mY;
				mCurX = mX;
				mCurY = mY;
				mEnableActionUp = true;
				mActionUpTimeOK = false;
				setTouchDownTimer();
				break;

			case MotionEvent.ACTION_MOVE:
				mCurX = event.getX();
				mCurY = event.getY();
				// Both scroll views get the same delta, letting a single drag pan in both
				// directions.
				mVScroll.scrollBy((int)(mX - mCurX), (int)(mY - mCurY));
				mHScroll.scrollBy((int)(mX - mCurX), (int)(mY - mCurY));
				mX = mCurX;
				mY = mCurY;
	   			// Remove long tap - can not detect both.
				if (   ((Math.abs(mX - mDownX) > this.mMinDragForCancelActionUpPx)) 
					|| ((Math.abs(mCurY - mDownY) > this.mMinDragForCancelActionUpPx))) 
				{
	   				removeDownTimer();
	   				mEnableActionUp = false;
	   			}
				break;
				
			case MotionEvent.ACTION_UP:
				mCurX = event.getX();
				mCurY = event.getY();
				mVScroll.scrollBy((int)(mX - mCurX), (int)(mY - mCurY));
				mHScroll.scrollBy((int)(mX - mCurX), (int)(mY - mCurY));
				removeDownTimer();
				// A tile switches only when the finger stayed still and was lifted before the
				// timer delay.
				if (    mEnableActionUp 
					 && !mActionUpTimeOK 
					) 
				{
					switchTile(mCurX, mCurY);
				}
				break;
				
		}
					
		return true;
	} // public boolean onTouchEvent(MotionEvent event) 

	@Override 
	protected void attachBaseContext(Context newBase) 
	{
	     super.attachBaseContext(	LocaleHelper.setLanguage(newBase));
	 }

	@Override
	/*
	Centers the map once, the first time the window focus changes.
	*/
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// Focus can change many times; centering runs only once so it does not undo the user's
		// scrolling.
		if (mScrollToCenterDone) return;
		mScrollToCenterDone = true;

		try
		{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			Display display = getWindowManager().getDefaultDisplay();

			// Default display is the primary display.
			display.getMetrics(displayMetrics);

			// Distance.
			ImageView imageView = (ImageView)findViewById(R.id.mapBackground);
			// A negative result means the map is smaller than the screen, and no scroll is
			// applied.
			int horizontalToCenter = (imageView.getWidth() - displayMetrics.widthPixels) / 2;
			int verticalToCenter = (imageView.getHeight() - displayMetrics.heightPixels) / 2;
			if (horizontalToCenter > 0)
				mHScroll.scrollTo(horizontalToCenter, 0);
			if (verticalToCenter > 0)
				mVScroll.scrollTo(0, verticalToCenter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}



	private void ShowIntroDlg() 
	{
		DoNotShowAgainInfoDlg introDlg = new DoNotShowAgainInfoDlg(
				ElevDownloadMapSelect.this,
				ElevDownloadMapSelect.this,
				// Intro message ID.
				7,
				hideUi);

		// Show the dialog.
		if (   (!this.isFinishing())
			&& introDlg.ShowDialog()
			) 
		{
			introDlg.show(); 
		}
	}



	private void removeDownTimer() 
	{
		if (mDownTimer != null) {
			mDownTimer.cancel();
			mDownTimer = null;
		}		
	}



	private void setTouchDownTimer() 
	{
		// Long tap detection.
		this.removeDownTimer();
		mDownTimer = new Timer();  
		// After 600 ms the up event no longer switches a tile, and a haptic long-tap action runs
		// if the finger has not moved. This runs on the timer thread.
		mDownTimer.schedule( new TimerTask() {
			@Override
			public void run() {
				if (mEnableActionUp) {	
					// Long tap.
					Tools.longTapActionAsync(ElevDownloadMapSelect.this, 100);					
				}
				mActionUpTimeOK = true;
			}
		}, 600);		
	}



	public void onCancelPressed(View view) 
	{
		finish();
	}



	/**
	 * A selection holding only downloads finishes right away; any delete asks for confirmation
	 * first.
	 */
	public void onOkPressed(View view) 
	{
		// All selected tiles as string.
		final int [] counts = new int[2];
		final String tiles = tilesToString(counts);
		
		// Nothing selected.
		if (tiles.isEmpty())
		{
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
		// Should the range be deleted?
		else if (counts[1] <= 0) 
		{
			finish(tiles);
		}	
		else
		{
			MessageDlg dlg = new MessageDlg(this,
					// Cancel ... no need to process
					new MessageDlg.CancelListener()
			{
				@Override
				public void cancelPressed() {
					// Nothing.
				}
			},
			// OK listener.
			new MessageDlg.OkListener() 
			{
				@Override
				public void okPressed(String phrase) 
				{
					finish(tiles);
				}
			},
			hideUi
			);
			
			dlg.setTitle(R.string.elevData_DeleteFileTitle);
			dlg.setMessage(R.string.elevData_DeleteFileText);
			dlg.setTitleIcon(R.drawable.icon_stop_red);

			if (!isFinishing()) {
				dlg.show();
			}
		}
	}



	private void finish(final String tiles) 
	{
		Intent intent = new Intent();
		// Set the result string to intent.
		intent.putExtra("Tiles", tiles);
		
		// Set the result for caller to know we were OK.
		this.setResult(RESULT_OK, intent);
		this.finish();
	}



	private void setBitmap(int viewID, Bitmap bitmap) 
	{
		// Set the map.
		ImageView map = (ImageView)findViewById(viewID);
		if (bitmap == null) {
			map.setVisibility(View.INVISIBLE);	
		}
		else {
			map.setImageBitmap(bitmap);
			map.setVisibility(View.VISIBLE);
		}
		
	}



	private void setAllPicturesThread(final String tiles) 
	{
		final ProgressDlg progressDlg = ProgressDlg.showProgressDlg(
				ElevDownloadMapSelect.this, 
	    		"", 
    			getString(R.string.dialogs_PleaseWait),
    			hideUi);

		// Lets try ... load resources asynchronously.
	    Thread thread = new Thread() 
	    {
	        @Override
	        public void run()
	        {
	    		// The grid is drawn before the tiles because setTileAtBitmap paints onto
	    		// mTilesBmp.
	    		createMeridiansAndParallels();
	    		createTilesField(tiles); // the rest of the stuff ...
	        	
	        	 //publish on the main UI Thread
	        	ElevDownloadMapSelect.this.runOnUiThread(new Runnable() 
	            {
	                 @Override
	                 public void run()
	                 {
			 			// Set also the tiles bitmap with the user selection.
	                	 setBitmap(R.id.mapTiles, mTilesBmp);
						ProgressDlg.dismissProgress(progressDlg, ElevDownloadMapSelect.this);							
	                 }
	             });

	        }
	    };

	    // Start the thread.
      	thread.start();
      	
	}

	
	
	private boolean createMeridiansAndParallels() 
	{
		// Create key bitmap of parallels / meridians.
		try {
			mTilesBmp = Bitmap.createBitmap(BMP_WIDTH, BMP_HEIGHT, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure mTilesBmp stays null, and setBitmap then hides the tiles view.
			return false;
		}
		
		Canvas canvas = new Canvas(mTilesBmp);
		 
		// Create line plotter.
		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(LINE_WIDTH);
	        
		// Lines of longitude.
		int lines = BMP_WIDTH / mLonDiff;
		// Uses <= so the right edge at x = 1440 gets a line too: 73 lines in all.
		for (int i = 0; i <= lines; i++) {
			int x = i * mLonDiff;
			canvas.drawLine(x, 0, x, BMP_HEIGHT, linePaint);
		}
		
		for (int i = 0; i < LAT_DIFS.length; i++) {
			int y = getMapY(i);
			canvas.drawLine(0, y, BMP_WIDTH, y, linePaint);
			// Index 0 draws the equator twice; the other indexes draw the mirrored line above the
			// equator.
			y = getMapY(-1 * i);
			canvas.drawLine(0, y, BMP_WIDTH, y, linePaint);
		}

		return true;
	}



	/**
	 * Positive indexes move down (south) and negative ones up (north). |indX| must stay within
	 * 0..17.
	 */
	private int getMapY(int indX) 
	{
		if (indX >= 0) {
			return mEquatorY + (int)(LAT_DIFS[indX] * LAT_DIFS_KOEF);			
		}
		return mEquatorY - (int)(LAT_DIFS[-indX] * LAT_DIFS_KOEF);			
	}



	private boolean createTilesField(String tiles) 
	{
		if (tiles == null) return false;

		// Paints to draw tiles.
		mImportedPaint = new Paint();
		mImportedPaint.setAntiAlias(true);
		mImportedPaint.setColor(Color.argb(150, 0, 255, 0));
		mToDownloadPaint = new Paint();
		mToDownloadPaint.setAntiAlias(true);
		mToDownloadPaint.setColor(Color.argb(150, 255, 255, 0));
		mToDeletePaint = new Paint();
		mToDeletePaint.setAntiAlias(true);
		mToDeletePaint.setColor(Color.argb(150, 255, 0, 0));
		mNotSelectedPaint = new Paint();
		mNotSelectedPaint.setAntiAlias(true);
		// CLEAR erases pixels, so this paint wipes a tile back to transparent.
		mNotSelectedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		// Tiles in memory.
		mTileStatus = new int[TILES_X][TILES_Y];
		
		// Create all tiles (rectangles - status for longitudes / latitudes).
		String[] imported = tiles.split("[ ]");
		for (int i = 0; i < imported.length; i++) {
			String[] params = imported[i].split("[;]");
			if (params.length == 3) {
				// A non-numeric field throws NumberFormatException, which stops the background
				// thread.
				int tileX = convertLongitudeToX(Integer.valueOf(params[0]));
				int tileY = convertLatitudeToY(Integer.valueOf(params[1]));
				mTileStatus[tileX][tileY] = Integer.valueOf(params[2]);
				
				// Draw the tile into the bitmap.
				setTileAtBitmap(tileX, tileY);
			}
		}
		
		return true;
	}



	private int convertLongitudeToX(int lon) 
	{
		int longitude = (lon + 180) / TILE_SIZE;
		// An out-of-range result wraps to column 0, e.g. lon 180 gives 72, which becomes 0.
		return longitude >= TILES_X ? 0 : longitude;
	}



	private int convertLatitudeToY(int lat) 
	{
		int latitude = (lat + 85) / TILE_SIZE;
		// A latitude of 85 or more gives a row index of 34 or higher, which is mapped to 0.
		return latitude >= TILES_Y ? 0 : latitude;
	}
	
	
	
	private void setTileAtBitmap(int tileX, int tileY) 
	{
		Paint paint = null;
		switch (mTileStatus[tileX][tileY]) {
			case 0:
				paint = mNotSelectedPaint;
				break;
			case 12: // Imported.
				paint = mImportedPaint;
				break;
			case 10: // To download.
				paint = mToDownloadPaint;
				break;
			case 13: // To delete.
				paint = mToDeletePaint;
				break;
			default:
				paint = mNotSelectedPaint;
				// Unknown status codes are reset to not-selected.
				mTileStatus[tileX][tileY] = 0;
				break;
		}
		
		Rect tile = getBitmapTileRect(tileX, tileY);
		Canvas canvas = new Canvas(mTilesBmp);
		
		// The tile is cleared first so a translucent colour does not pile onto the previous one.
		canvas.drawRect(tile, mNotSelectedPaint);
		canvas.drawRect(tile, paint);
		
	}



	Rect getBitmapTileRect(int tileX, int tileY) 
	{
		Rect tile = new Rect();
		tile.left = tileX * mLonDiff + TILE_PADDING;  
		tile.right = (tileX + 1) * mLonDiff - TILE_PADDING; 
		// Row 17 is the first tile north of the equator: its bottom is the equator line and its
		// top is line 1 north of it.
		tile.bottom = getMapY(-(tileY - (TILES_Y / 2))) - TILE_PADDING;  
		tile.top = getMapY(-(tileY - (TILES_Y / 2)) - 1) + TILE_PADDING;
				
		return tile;
	}



	private void switchTile(float x, float y) 
	{
		ImageView imageView = (ImageView)findViewById(R.id.mapBackground);
		
		// Where the x.y click is.
		int tileX = (int)(((float)(x + mHScroll.getScrollX()) / (float)imageView.getWidth()) * (float)TILES_X);
		float lonDif = ((float)imageView.getHeight()) / (float)BMP_HEIGHT;
		float latDif = LAT_DIFS_KOEF * lonDif;
		
		// Distance above the screen-centre equator, in table units after dividing by the scaled
		// coefficient.
		float y1 = imageView.getHeight() / 2.0f - (y + mVScroll.getScrollY());
		float lat = y1 / latDif;
		int tileY = -100;
		if (lat < 0.0f) 
		{
			// Play with absolute value.
			float latP = -1.0f * lat; 
			if (latP > LAT_DIFS[LAT_DIFS.length - 1]) return;
			// South side: the band between table lines i-1 and i gives row p, so the band just
			// below the equator is row 16.
			for (int i = (LAT_DIFS.length - 1), p = 0; i > 0 ; i--, p++) {
				if ((latP <= LAT_DIFS[i]) && (latP > LAT_DIFS[i - 1])) {
					tileY = p;
					break;
				}
			}
		}
		else
		{
			if (lat > LAT_DIFS[LAT_DIFS.length - 1]) return;
			for (int i = 0; i < (LAT_DIFS.length - 1); i++) {
				if ((lat >= LAT_DIFS[i]) && (lat < LAT_DIFS[i + 1])) {
					tileY = i + (TILES_Y / 2);
					break;
				}				
			}
			
		}	

		// -100 marks a touch that fell into no band.
		if (tileY > -100) 
		{
			// Switch the tile.
			if (tileX < 0) tileX = 0;
			if (tileX >= TILES_X) tileX = TILES_X - 1;
			if (tileY < 0) tileY = 0;
			if (tileY >= TILES_Y) tileX = TILES_Y - 1;
			
			switch (mTileStatus[tileX][tileY]) {
				case 0:
					mTileStatus[tileX][tileY] = 10;
					break;
				case 12: // Imported -> to delete.
					mTileStatus[tileX][tileY] = 13;
					break;
				case 10: // To download -> not selected.
					mTileStatus[tileX][tileY] = 0;
					break;
				case 13: // To delete -> imported.
					mTileStatus[tileX][tileY] = 12;
					break;
				default:
					return;
			}

			setTileAtBitmap(tileX, tileY);
			setBitmap(R.id.mapTiles, mTilesBmp);
		}
	}



	private String tilesToString(int[] counts) 
	{
		// counts[0] holds tiles to download and counts[1] tiles to delete. The array must hold at
		// least two entries.
		counts[0] = 0; // how many tiles we have to download.
		counts[1] = 0; // how many we have to delete.
		StringBuffer tiles = new StringBuffer(1024);
		for (int i = 0; i < TILES_X; i++) {
			for (int j = 0; j < TILES_Y; j++) {
				switch (mTileStatus[i][j]) {
				case 10: // To download.
					counts[0]++;
					if (tiles.length() > 0) tiles.append(" ");
					// Writes each tile's south-west corner, e.g. column 0, row 0 gives
					// "-180;-85;10".
					tiles.append((i * TILE_SIZE + MIN_LON) + ";" + (j * TILE_SIZE + MIN_LAT) + ";" + mTileStatus[i][j]);
					break;
				case 13: // To delete.
					counts[1]++;
					if (tiles.length() > 0) tiles.append(" ");
					tiles.append((i * TILE_SIZE + MIN_LON) + ";" + (j * TILE_SIZE + MIN_LAT) + ";" + mTileStatus[i][j]);
					break;
				}
			}
		}
		return tiles.toString();
	}

	
	
}
