/*
 * Lets the user pick 5-degree elevation-data tiles on a scrollable world grid and returns the
 * chosen changes to the calling activity. onCreate starts a background thread that draws
 * meridians, parallels and the incoming tile states into one bitmap. That thread then posts a
 * message to a UI-thread Handler, which shows the bitmap and closes the progress dialog. Touches
 * scroll two nested scroll views. A short tap that neither dragged far nor outlasted the long-tap
 * timer lets switchTile toggle the tapped tile. OK encodes the toggled tiles back into the same
 * "lon;lat;status" text and returns it as the "Tiles" result.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Array;
import java.util.Timer;
import java.util.TimerTask;

//***********************************************************************************************************
// ElevDownloadMapSelect
//***********************************************************************************************************

public class ElevDownloadMapSelect extends Activity {

	/**
	 * The grid is 72 columns by 34 rows of 5-degree tiles, spanning longitude -180..180 and
	 * latitude -85..85. MIN_LON and MIN_LAT are the south-west corner used when tile indices are
	 * turned back into degrees.
	 */
	private static final int
			TILES_X = 72,
			TILES_Y = 34,
			BMP_WIDTH = 1440, BMP_HEIGHT = 980,
			MIN_LON = -180, MIN_LAT = -85;

	private static final int LINE_COLOR = Color.BLACK,
			LINE_WIDTH = 1, TILE_PADDING = 2,
			TILE_SIZE = 5;                                        // Tile size in degrees

	/**
	 * PIXELS_TO_LON60 is the bitmap distance in pixels from the equator to the 60-degree parallel,
	 * and it scales LAT_DIFS to pixels.
	 */
	private static final float MIN_DRAG_FOR_CANCEL_UP_CM = 0.25F,
			PIXELS_TO_LON60 = 275.0F;

	// Distances of the parallels from the equator, one entry per tile row
	private static final float[] LAT_DIFS = {0.0F, 60.0F, 121.0F, 183.0F, 246.0F, 310.0F, 375.0F, 441.0F, 510.0F,
			585.0F, 665.0F, 748.0F, 837.0F, 933.0F, 1035.0F, 1145.0F, 1263.0F, 1390.0F}; // LAT_DIFS(12) = 60deg
	/**
	 * 275 / 837 is about 0.3286 pixels per LAT_DIFS unit, so LAT_DIFS[12] maps to 275 px and the
	 * outermost entry, 1390, to 456 px from the equator.
	 */
	private static final float LAT_DIFS_KOEF = PIXELS_TO_LON60 / LAT_DIFS[12]; // Parallels 0 ... 60 deg (px)

	private float mDownX, mDownY;                                // Coordinates of the screen down touch
	private float mX, mY;                                        // Last X, Y
	private Handler mHandler = null;                            // Handler to change bitmap
	private Bitmap mTilesBmp;                                    // Meridians and parallels with tiles bitmap
	private ProgressDialog mProgressDialog = null;                // Progress dialog / here for simple catch
	private boolean mHideUI = false;                            // Hide User Interface
	/**
	 * onCreate replaces this with a quarter centimetre converted to pixels; the large start value
	 * only holds until then.
	 */
	private float mMinDragForCancelActionUpPx = 1000;            // Minimum map drag to cancel up
	private HScroll mHScroll = null;                            // Horizontal Scroll
	private VScroll mVScroll = null;                            // Vertical Scroll
	/**
	 * The long-tap timer runs on its own thread and sets mActionUpTimeOK there, so the UI thread
	 * reads a flag written by another thread.
	 */
	private Timer mDownTimer = null;                            // Activate menu after long tap
	/**
	 * A tap toggles a tile only when, at ACTION_UP, mEnableActionUp is still true and
	 * mActionUpTimeOK is still false.
	 */
	private boolean mEnableActionUp = false,                    // Enable action ACTION_UP
			mActionUpTimeOK = false;                                // Down event timer expired

	/**
	 * createTilesField creates these paints. The not-selected paint has no colour but uses CLEAR
	 * mode, so drawing with it makes the pixels fully transparent.
	 */
	private Paint mImportedPaint = null,
			mToDownloadPaint = null,
			mToDeletePaint = null,
			mNotSelectedPaint = null;

	// Tiles status [X = longitude index][Y = latitude index]
	private int[][] mTileStatus = null;

	/**
	 * 1440 / 72 gives 20 px per tile column, and the equator sits at the vertical middle, y = 490.
	 */
	private int mLonDiff = BMP_WIDTH / TILES_X, mEquatorY = BMP_HEIGHT / 2;
	private boolean mScrollToCenterDone = false;

	//**********************************************************************************************
	// Called when the activity is first created.
	//**********************************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FIFActivity.SetScreen(this);
		setContentView(R.layout.elev_download_map_select);

		// The Handler must exist before the drawing thread starts, because that thread posts its
		// completion message to mHandler.
		createNewHandlerProgress();
		// Requires a "Tiles" string extra whose entries are space-separated "lon;lat;status"
		// triples.
		setAllPicturesThread(getIntent().getExtras().getString("Tiles"));

		// Define action DOWN minimum and create class
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts 0.25 cm to pixels via inches; at 320 dpi, for example, this is 0.25 / 2.54 *
		// 320, about 31.5 px.
		mMinDragForCancelActionUpPx = MIN_DRAG_FOR_CANCEL_UP_CM / 2.54F * dm.xdpi;

		mHScroll = (HScroll) findViewById(R.id.scrollHorizontal);
		mVScroll = (VScroll) findViewById(R.id.scrollVertical);

		// Restore instance state saved in onRetainNonConfigurationInstance
		ElevDownload.SavedState state = (ElevDownload.SavedState) getLastNonConfigurationInstance();
		// A retained state exists only after a configuration change, so the intro dialog appears
		// on the first creation and not after rotation.
		if (state == null) ShowIntroDlg();
	}


	//**********************************************************************************************
	// Handle the touch event for manual scroll
	//**********************************************************************************************
	float mCurX, mCurY;

	/**
	 * Consumes every touch and scrolls both the vertical and the horizontal container by the
	 * finger movement, passing the same deltas to each.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {
				// A down event resets the tap state: all reference points start at the touch
				// point, a tap is enabled again and the 600 ms long-tap timer restarts.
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
			}

			case MotionEvent.ACTION_UP: {
				mCurX = event.getX();
				mCurY = event.getY();
				// Scrolls by the movement left over since the last MOVE, so the final finger step
				// is not lost.
				mVScroll.scrollBy((int) (mX - mCurX), (int) (mY - mCurY));
				mHScroll.scrollBy((int) (mX - mCurX), (int) (mY - mCurY));
				removeDownTimer();
				// Handle on action up
				if (mEnableActionUp && !mActionUpTimeOK) switchTile(mCurX, mCurY);
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				mCurX = event.getX();
				mCurY = event.getY();
				mVScroll.scrollBy((int) (mX - mCurX), (int) (mY - mCurY));
				mHScroll.scrollBy((int) (mX - mCurX), (int) (mY - mCurY));
				// mX and mY follow the finger, so each MOVE scrolls only by the step since the
				// previous event. mDownX and mDownY keep the start point for the drag test.
				mX = mCurX;
				mY = mCurY;
				// find if there was not large scroll move needed to do not switch the tile after finger up
				float
						diffX = Math.abs(mCurX - mDownX),
						diffY = Math.abs(mCurY - mDownY);
				// The drag test uses the total distance from the down point on either axis. Once
				// it is exceeded, the gesture counts as a scroll and neither the tap nor the long
				// tap may fire, even if the finger comes back.
				if ((diffX > mMinDragForCancelActionUpPx) || (diffY > mMinDragForCancelActionUpPx)) {
					removeDownTimer();
					mEnableActionUp = false;
				}
				break;
			}
		}
		return true;
	}


	//**********************************************************************************************
	// Scroll to middle of the screen with 0,0 lat,lon
	//**********************************************************************************************
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs only on the first focus change, when the laid-out view sizes are available.
		if (mScrollToCenterDone == false) {
			mScrollToCenterDone = true;
			try {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				ImageView imageView = (ImageView) findViewById(R.id.mapBackground);
				// Centres the map: an image 1440 px wide on a 1080 px screen, for example, scrolls
				// by 180 px. A map no larger than the screen is left unscrolled.
				int
						x = (imageView.getWidth() - dm.widthPixels) / 2,
						y = (imageView.getHeight() - dm.heightPixels) / 2;
				if (x > 0) mHScroll.scrollTo(x, 0);
				if (y > 0) mVScroll.scrollTo(0, y);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	//**********************************************************************************************
	// Preview of Manual
	//**********************************************************************************************
	private void ShowIntroDlg() {
		DoNotShowAgainInfoDlg info =
				new DoNotShowAgainInfoDlg(this, this, 7, mHideUI);
		if (!isFinishing()) if (info.ShowDialog()) info.show();
	}


	//**********************************************************************************************
	// Remove timer
	//**********************************************************************************************
	private void removeDownTimer() {
		if (mDownTimer != null) {
			mDownTimer.cancel();
			mDownTimer = null;
		}
	}


	//**********************************************************************************************
	// Set timer to activate long tap action
	//**********************************************************************************************
	private void setTouchDownTimer() {
		// Any earlier timer is cancelled first, so only one long-tap timer is ever pending.
		removeDownTimer();
		mDownTimer = new Timer();
		mDownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The long-tap message is posted only if no drag has disabled the tap meanwhile.
				// The flag is set in either case, so the following ACTION_UP does not also toggle
				// a tile.
				if (mEnableActionUp) {
					// Send message to my main thread to activate menu
					MyPrefs.SendMessage(13, 100, mHandler, "Long tap");
				}
				mActionUpTimeOK = true;
			}
		}, 600);
	}


	//**********************************************************************************************
	// Define action for "Cancel" button
	//**********************************************************************************************
	public void onCancelPressed(View v) {
		finish();
	}


	//**********************************************************************************************
	// Define action for "OK" button
	//**********************************************************************************************
	public void onOKPressed(View v) {

		// tilesToString fills this array: index 0 counts tiles to download and index 1 counts
		// tiles to delete. tiles is final so the OK listener can capture it.
		int[] downloadDelete = new int[2];
		final String tiles = tilesToString(downloadDelete);

		// An empty string means no tile is marked to download or delete, so the caller gets
		// RESULT_CANCELED without data.
		if (tiles.isEmpty()) {
			// No change
			setResult(RESULT_CANCELED);
			finish();
		} else if (downloadDelete[1] > 0) {
			// Some files will be deleted/marked to delete, ask user before
			MessageDlg dlg = new MessageDlg(this,
					new MessageDlg.CancelListener() {
						@Override
						public void cancelPressed() {
						}
					},
					new MessageDlg.OKListener() {
						@Override
						public void okPressed(String md5file) {
							finish(tiles);
						}
					}, mHideUI);

			dlg.setTitle(R.string.elevData_DeleteFileTitle);
			dlg.setMessage(R.string.elevData_DeleteFileText);
			dlg.setTitleIcon(R.drawable.stop);
			if (!isFinishing()) dlg.show();

		} else {
			// Files to be downloaded, no question...
			finish(tiles);
		}
	}

	//**********************************************************************************************
	// Finish activity with return back to parent
	//**********************************************************************************************
	private void finish(String tiles) {
		// The result uses the same "lon;lat;status" encoding as the input extra, limited to tiles
		// marked to download or to delete.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("Tiles", tiles);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}


	//**********************************************************************************************
	// Finish progress dialog
	//**********************************************************************************************
	private void finishProgressDlg() {

		// Dismiss is tried only while the dialog is showing. The reference is cleared only after a
		// successful dismiss, and exceptions are logged instead of propagated.
		if (mProgressDialog != null)                    // Cancel dialog
			if (mProgressDialog.isShowing()) {
				try {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	//**********************************************************************************************
	// Create new Handler
	//**********************************************************************************************
	private void createNewHandlerProgress() {
		// Created on the UI thread, so messages from the drawing thread and the timer thread are
		// handled here. Message 13 runs the long-tap action, 37 closes the progress dialog and 54
		// shows the finished bitmap.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					String string = msg.getData().getString("message");
					switch (msg.what) {
						case 13:                // Long tap
							FIFActivity.LongTapAction(msg.getData().getInt("total"), ElevDownloadMapSelect.this);
							break;

						case 37:                // Finish progress
							finishProgressDlg();
							break;

						case 54:                // Bitmap loaded
							bitmapLoaded();
							break;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	//**********************************************************************************************
	// Bitmap loaded
	//**********************************************************************************************
	private void bitmapLoaded() {
		// Set bitmap to image view
		setBitmap(R.id.mapTiles, mTilesBmp);
		// set finished
		finishProgressDlg();
	}

	//**********************************************************************************************
	// Set bitmap to Android ImageView background object with id "imageID"
	// from bmp bitmap
	//**********************************************************************************************
	private void setBitmap(int imageID, Bitmap bmp) {
		// Set image to image view
		ImageView imageView = (ImageView) findViewById(imageID);
		// A null bitmap hides the view instead of showing an empty image.
		if (bmp == null) imageView.setVisibility(View.INVISIBLE);
		else {
			imageView.setImageBitmap(bmp);
			imageView.setVisibility(View.VISIBLE);
		}
	}


	//**********************************************************************************************
	// Set all bitmaps in separate thread.
	//**********************************************************************************************
	private void setAllPicturesThread(final String tiles) {
		// show please wait
		mProgressDialog = ProgressDialog.show(this, "", getString(R.string.dialogs_PleaseWait), true);
		// Drawing runs off the UI thread while the progress dialog is visible. The grid must be
		// drawn before the tiles, because setTileAtBitmap draws into mTilesBmp.
		Thread CheckFilesThread = new Thread() {
			public void run() {
				createMeridiansAndParallels();
				createTilesField(tiles);
				// Send message to Handler to set it to image view
				MyPrefs.SendMessage(54, 0, mHandler, "");
			}
		};
		CheckFilesThread.start();
	}


	//**********************************************************************************************
	// create meridians and parallels
	//**********************************************************************************************
	private boolean createMeridiansAndParallels() {
		// Create Bitmap
		try {
			// ARGB_8888 keeps an alpha channel, which unselected tiles need because they are
			// cleared to transparent.
			mTilesBmp = Bitmap.createBitmap(BMP_WIDTH, BMP_HEIGHT, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Canvas canvas = new Canvas(mTilesBmp);

		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(LINE_WIDTH);
		int x, y;

		// print meridians
		int meridians = BMP_WIDTH / mLonDiff;
		// The <= also draws a closing line at x = 1440, giving 73 meridians for 72 columns.
		for (int n = 0; n <= meridians; n++) {
			x = n * mLonDiff;
			canvas.drawLine(x, 0, x, BMP_HEIGHT, linePaint);
		}

		// Draw parallels
		for (int i = 0; i < LAT_DIFS.length; i++) {
			y = getMapY(i);        // South hemisphere
			canvas.drawLine(0, y, BMP_WIDTH, y, linePaint);
			y = getMapY(-i);    // North hemisphere
			canvas.drawLine(0, y, BMP_WIDTH, y, linePaint);
		}
		return true;
	}

	//**********************************************************************************************
	// Get parallels Y position from LAT_DIFS array
	//**********************************************************************************************
	private int getMapY(int pos) {
		// Positive positions go down the bitmap, toward the south. For example, getMapY(1) = 490 +
		// (int)(60 * 0.3286) = 509, and getMapY(-1) = 471.
		if (pos >= 0) return mEquatorY + (int) (LAT_DIFS[pos] * LAT_DIFS_KOEF);
		else return mEquatorY - (int) (LAT_DIFS[-pos] * LAT_DIFS_KOEF);
	}


	//**********************************************************************************************
	private boolean createTilesField(String tiles) {

		// With a null string, no paints or status array are created and the method returns false.
		if (tiles != null) {

			//  Positions X and Y where were downloaded the tiles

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
			mNotSelectedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

			int[] dim = new int[2];
			dim[0] = TILES_X;
			dim[1] = TILES_Y;

			// Define array with tiles
			mTileStatus = (int[][]) Array.newInstance(int.class, dim);
			String[] tiles_arr = tiles.split("[ ]");
			for (int i = 0; i < tiles_arr.length; i++) {
				// Decode tile
				String[] XYS = tiles_arr[i].split("[;]");
				// Entries without exactly three semicolon-separated fields are skipped. If a tile
				// appears more than once, the last entry wins.
				if (XYS.length == 3) {
					int x = convertLongitudeToX(Integer.valueOf(XYS[0])),
							y = convertLatitudeToY(Integer.valueOf(XYS[1]));
					mTileStatus[x][y] = Integer.valueOf(XYS[2]);
					setTileAtBitmap(x, y);
				}
			}
			return true;
		}
		return false;
	}


	//**********************************************************************************************
	private int convertLongitudeToX(int longitude) {
		// Integer division picks a 5-degree column: -180 gives 0, 0 gives 36 and 175 gives 71,
		// while 180 gives 72 and wraps to column 0.
		int x = ((longitude + 180) / TILE_SIZE);
		if (x >= TILES_X) x = 0;
		return x;
	}

	//**********************************************************************************************
	private int convertLatitudeToY(int latitude) {
		// -85 gives row 0, 0 gives row 17 and 80 gives row 33, while 85 gives 34 and wraps to row
		// 0.
		int y = (latitude + 85) / TILE_SIZE;
		if (y >= TILES_Y) y = 0;
		return y;
	}


	//**********************************************************************************************
	// Draw Tile at XY position with color according to its status
	//**********************************************************************************************
	private void setTileAtBitmap(int XPos, int YPos) {

		Paint paint;
		// Any unknown status is reset to 0 and falls through to be drawn as not selected.
		switch (mTileStatus[XPos][YPos]) {

			case 12:                // Imported
				paint = mImportedPaint;
				break;

			case 10:                // To download
				paint = mToDownloadPaint;
				break;

			case 13:                // To delete
				paint = mToDeletePaint;
				break;

			default:
				mTileStatus[XPos][YPos] = 0;
			case 0:                 // Not selected
				paint = mNotSelectedPaint;
				break;
		}

		Rect r = getBitmapTileRect(XPos, YPos);
		// Set bitmap to clear with transparent
		Canvas canvas = new Canvas(mTilesBmp);
		canvas.drawRect(r, mNotSelectedPaint);

		canvas.drawRect(r, paint);
	}

	//**********************************************************************************************
	// Get rectangle X, Y in the bitmap by tile XY
	//**********************************************************************************************
	Rect getBitmapTileRect(int tileX, int tileY) {

		Rect r = new Rect();
		// Columns are inset by TILE_PADDING so the grid lines at tile boundaries stay visible;
		// column 0, for example, spans x 2..18.
		r.left = (tileX * mLonDiff) + TILE_PADDING;
		r.right = ((tileX + 1) * mLonDiff) - TILE_PADDING;
		// Row 17 is the band just north of the equator, and lower rows lie further south. Row 17
		// spans y 473..488, row 0 spans y 906..944 and row 33 spans y 36..74.
		r.bottom = getMapY(-(tileY - (TILES_Y / 2))) - TILE_PADDING;
		r.top = getMapY(-(tileY - (TILES_Y / 2)) - 1) + TILE_PADDING;
		return r;
	}


	//**********************************************************************************************
	// Switch tile after Action up: not selected <> to download, imported <> to delete
	//**********************************************************************************************
	private void switchTile(float x, float y) {

		// Get tile X
		ImageView imageView = (ImageView) findViewById(R.id.mapBackground);
		float
				fx = (mHScroll.getScrollX() + x) / imageView.getWidth(),
				fy,
				f;
		// The fraction of the map width under the finger, including the scroll offset, times 72
		// gives the column.
		int TilePosX = (int) (fx * TILES_X);

		// Get Tile Y. This is more complex because there are y pixels on the one meridian by parallel
		f = imageView.getHeight() / (float) BMP_HEIGHT;        // Displayed image may be scaled
		f *= LAT_DIFS_KOEF;                                    // Predefined pixels density on parallel
		// fy becomes the distance from the equator in LAT_DIFS units, positive to the north and
		// negative to the south.
		fy = (imageView.getHeight() / 2.0f) - (mVScroll.getScrollY() + y);
		fy /= f;

		// -100 marks that no row was found; it stays so if fy matches no band, and then nothing
		// changes.
		int TilePosY = -100;
		// Example on an unscaled 980 px image: a touch 30 px above the equator gives fy of about
		// 91.3, which lies between LAT_DIFS[1] and [2], so the row is 1 + 17 = 18. A touch 30 px
		// below the equator matches at i = 2 with n = 15, so the row is 15.
		if (fy < 0) {
			fy = -fy;
			// Touches beyond the outermost parallel leave the tiles unchanged.
			if (fy > LAT_DIFS[LAT_DIFS.length - 1]) return;
			for (int i = LAT_DIFS.length - 1, n = 0; i > 0; i--, n++)
				if ((fy <= LAT_DIFS[i]) && (fy > LAT_DIFS[i - 1])) {
					TilePosY = n;
					break;
				}
		} else {
			if (fy > LAT_DIFS[LAT_DIFS.length - 1]) return;
			for (int i = 0; i < LAT_DIFS.length - 1; i++)
				if ((fy >= LAT_DIFS[i]) && (fy < LAT_DIFS[i + 1])) {
					TilePosY = i + (TILES_Y / 2);
					break;
				}
		}
		if (TilePosY > -100) {
			// Limits the column to 0..71 for touches past the left or right edge.
			if (TilePosX < 0) TilePosX = 0;
			if (TilePosX >= TILES_X) TilePosX = TILES_X - 1;
			if (TilePosY < 0) TilePosY = 0;
			if (TilePosY >= TILES_Y) TilePosX = TILES_Y - 1;

			// Change status
			switch (mTileStatus[TilePosX][TilePosY]) {
				case 0:                 // Not selected
					mTileStatus[TilePosX][TilePosY] = 10;
					break;

				case 10:                // To download
					mTileStatus[TilePosX][TilePosY] = 0;
					break;

				case 12:                // Imported
					mTileStatus[TilePosX][TilePosY] = 13;
					break;

				case 13:                // To delete
					mTileStatus[TilePosX][TilePosY] = 12;
					break;

				default:
					return;
			}
			// Only the changed tile is redrawn, and then the bitmap is set on the view again.
			setTileAtBitmap(TilePosX, TilePosY);
			setBitmap(R.id.mapTiles, mTilesBmp);
		}
	}


	//**********************************************************************************************
	// Export tiles status to string
	//**********************************************************************************************
	private String tilesToString(int[] downloadDelete) {

		// Both counters are reset here, so the caller only needs to pass an array of length 2.
		downloadDelete[0] = 0;
		downloadDelete[1] = 0;

		StringBuffer buff = new StringBuffer(1024);
		// Walks column by column, all rows of column 0 first. Each entry is converted back to the
		// tile's south-west corner in degrees; column 36, row 17 with status 10, for example,
		// becomes "0;0;10".
		for (int x = 0; x < TILES_X; x++)
			for (int y = 0; y < TILES_Y; y++)
				switch (mTileStatus[x][y]) {
					case 10:                // To download
						downloadDelete[0]++;
						if (buff.length() > 0) buff.append(" ");
						buff.append((x * TILE_SIZE + MIN_LON) + ";"
								+ (y * TILE_SIZE + MIN_LAT) + ";" + mTileStatus[x][y]);
						break;
					case 13:                // To delete
						downloadDelete[1]++;
						if (buff.length() > 0) buff.append(" ");
						buff.append((x * TILE_SIZE + MIN_LON) + ";"
								+ (y * TILE_SIZE + MIN_LAT) + ";" + mTileStatus[x][y]);
						break;
				}
		return buff.toString();
	}

}

//***********************************************************************************************************
//***********************************************************************************************************
