/*
 * Activity that shows a world map of 5-degree elevation tiles in an ElevMapSelectView and returns
 * the chosen tiles. onCreate decodes the "Tiles" extra into the mTileStatus grid, and
 * finishSelection encodes tiles with status 10 or 13 back into the same "lon;lat;status" string as
 * the result. Selections containing status 13 go through a confirm dialog before they are
 * returned.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.DoNotShowAgainDialog;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.views.TitleBarView;

public class ElevDownloadMapSelectNew extends Activity {

	public static final String EXTRA_LOCK_IMPORTED = "LockImported";
	static final int TILE_SIZE = 5;                                // Tile size in degrees
	static final int TILES_X = (360 / TILE_SIZE);                 // Number of columns 72
	static final int TILES_Y = ((170 / TILE_SIZE));                 // Number of rows 34
	static final int TILE_PADDING = 2;

	static final int BMP_WIDTH = 2868;								// Width of base bitmap
	static final int BMP_HEIGHT = 1958;								// Height of base bitmap

	static final int MIN_LON = -180;
	/**
	 * The grid covers latitudes -85 to +85, which matches TILES_Y rows of 5 degrees.
	 */
	static final int MIN_LAT = -85;

	static final float PIXELS_TO_LON60 = 547;
	/**
	 * Pixel offsets from the bitmap's equator for each 5-degree latitude step; index 0 is the
	 * equator and index 17 is 85 degrees.
	 */
	static final float LAT_DIFS[] = {
			0f, 60f, 121f, 183f, 246f, 310f, 375f, 441f, 510f, 585f, 665f, 748f, 837f, 933f, 1035f, 1145f, 1263f, 1390f};
	/**
	 * Scales the table so that 60 degrees (index 12, 837) lands at PIXELS_TO_LON60 pixels, a
	 * factor of 547/837, about 0.654.
	 */
	static final float LAT_DIFS_KOEF = PIXELS_TO_LON60 / LAT_DIFS[12];

	private ElevMapSelectView mMapView = null;
	private boolean hideUi = false;
	private boolean lockImported = false;

	private static final String TAG = "AAA";

	/**
	 * Indexed [column][row], with 0 meaning no status; filled from the "Tiles" extra in onCreate.
	 */
	int[][] mTileStatus = null;

	public ElevDownloadMapSelectNew() {
	}

	public static boolean isLockImported(ElevDownloadMapSelectNew activity) {
		return activity.lockImported;
	}

	public static void finishWithTiles(ElevDownloadMapSelectNew activity) {
		activity.finishSelection();
	}

	private void finishSelection() {
		// counts[0] counts tiles with status 10 and counts[1] counts tiles with status 13; tiles
		// with any other status are left out of the result.
		final int[] counts = new int[]{0, 0};

		StringBuffer tilesBuffer = new StringBuffer(1024);
		for (int ij  = 0; (ij  < TILES_X); ij  += 1)
		{
			for (int ik  = 0; (ik  < TILES_Y); ik  += 1)
			{
				switch (mTileStatus[ij][ik]) {
					case 10:
						counts[0] += 1;
						if (tilesBuffer.length() > 0) tilesBuffer.append(" ");
						// Each tile is written by its south-west corner as "lon;lat;status",
						// separated by spaces; for example, column 37, row 18 with status 10 gives
						// "5;5;10".
						tilesBuffer.append(ij * TILE_SIZE - 180 +
								";" + (ik * TILE_SIZE - 85) +
								";" + mTileStatus[ij][ik]);
						break;
					case 13:
						counts[1] += 1;
						if (tilesBuffer.length() > 0) tilesBuffer.append(" ");
						tilesBuffer.append(ij * TILE_SIZE - 180 +
								";" + (ik * TILE_SIZE - 85) +
								";" + mTileStatus[ij][ik]);
						break;
				}
			}
		}
		String tiles = tilesBuffer.toString();
		// With nothing selected, a locked launch still returns RESULT_OK with an empty string,
		// while an unlocked one cancels.
		if (tiles.isEmpty()) {
			if (lockImported) returnTiles(tiles);
			else {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		} else {
			// Tiles with status 13 need a confirmation before returning
			if (counts[1] > 0) {
				// The confirm callback receives the finished tile string, so the tiles are
				// returned only when the user confirms.
				ConfirmDialog dlg = new ConfirmDialog(this,
						new MapSelectNoOpListener(this),
						new MapSelectTilesCallback(this, tiles),
						hideUi);
				dlg.setTitle(R.string.elevData_DeleteFileTitle);
				dlg.setMessageResource(R.string.elevData_DeleteFileText);
				dlg.setIcon(R.drawable.icon_stop_red);
				if (!isFinishing())
					dlg.show();
			} else returnTiles(tiles);
		}
	}

	/**
	 * Maps a signed 5-degree latitude index (-17..17, since the table has 18 entries) to a bitmap
	 * y with the equator at 979. Index 12 gives about 979 + 547 = 1526, and index -12 gives about
	 * 432.
	 */
	public static float latIndexToY(int lat) {
		if (lat >= 0) {
			return 979 + LAT_DIFS[lat] * LAT_DIFS_KOEF;
		} else {
			return 979 - LAT_DIFS[-lat] * LAT_DIFS_KOEF;
		}
	}

	@Override
	public final void attachBaseContext(Context base) {
		super.attachBaseContext(ActivityHelper.applyLocale(base));
	}

	/**
	 * Returns the tile string under "Tiles" with RESULT_OK and closes the activity.
	 */
	public final void returnTiles(String tiles) {
		Intent intent = new Intent();
		intent.putExtra("Tiles", tiles);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_elev_download_map_select_new, R.id.mainLayout, true);
		TitleBarView titleBar = findViewById(R.id.titleBar);
		titleBar.setListener(new MapSelectListener(this));
		mMapView = new ElevMapSelectView(this, this);
		FrameLayout previewContainer = findViewById(R.id.mapContainer);
		previewContainer.addView(mMapView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// The launch shown in UiActionTask supplies both the Tiles and LockImported extras.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			lockImported = extras.getBoolean(ElevDownloadMapSelectNew.EXTRA_LOCK_IMPORTED, false);
			String tiles = extras.getString("Tiles", "");
			mTileStatus = new int[TILES_X][TILES_Y];
			if (tiles != null && !tiles.isEmpty()) {
				String [] arr = tiles.split("[ ]");
				for (int ij  = 0; (ij  < arr.length); ij  += 1)
				{
					String [] parts = arr[ij].split("[;]");
					if (parts.length == 3) {
						// This is the inverse of the encoding in finishSelection, so "5;5;10" maps
						// back to column 37, row 18. An index past the grid wraps to 0, so
						// longitude 180 lands in column 0 and latitude 85 in row 0.
						int i = (Integer.valueOf(parts[0]) + 180) / TILE_SIZE;
						if (i >= TILES_X) i = 0;
						int j = (Integer.valueOf(parts[1]) + 85) / TILE_SIZE;
						if (j >= TILES_Y) j = 0;
						int status = Integer.valueOf(parts[2]);
						mTileStatus[i][j] = status;
					}
				}
			}
		}
		mMapView.invalidate();

		DoNotShowAgainDialog dlg = new DoNotShowAgainDialog(this, this, 7, hideUi);
		// The dialog is shown only when shouldShow reports true and the activity is not already
		// finishing.
		if (!isFinishing() && (dlg.shouldShow()))
			dlg.show();
	}

}
