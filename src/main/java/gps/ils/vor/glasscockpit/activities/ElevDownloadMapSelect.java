package gps.ils.vor.glasscockpit.activities;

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

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dlgs.DoNotShowAgainInfoDlg;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.HScroll;
import gps.ils.vor.glasscockpit.views.VScroll;

import java.util.Timer;
import java.util.TimerTask;

/*
    Activity which shows world map with selected (downloaded) regions and asks for selecting regions to
    download and/or to delete
 */
public class ElevDownloadMapSelect extends Activity{
    // ________________ PRIVATE ____________________
    // Global
    private Handler mHandler = null;
    private ProgressDialog mProgressDialog = null;
    private boolean mHideUI = false;
    private float mMinDragForCancelActionUpPx = 1000; // Min drag needed for cancel of action UP
    private HScroll mHScroll=null;
    private VScroll mVScroll=null;
    private Timer mDownTimer = null;
    private boolean mEnableActionUp = false;
    private boolean mActionUpTimeOK = false;

    /**
     * Map bitmap size in pixels. 72 tiles of 20 px each give exactly 1440, so the meridians fill
     * the width.
     */
    private static final int BMP_WIDTH = 1440;
    private static final int BMP_HEIGHT = 980;
    private static final int MIN_LAT = -85;
    private static final int MIN_LON = -180;
    /**
     * The grid is 72 x 34 tiles of 5 degrees, longitudes -180..175 and latitudes -85..80 by their
     * lower-left corners.
     */
    private static final int TILES_X = 72;
    private static final int TILES_Y = 34;
    private static final int LINE_WIDTH = 1;
    private static final int TILE_PADDING = 2; // Padding in pixels in bitmap from each side
    private static final int LINE_COLOR = Color.BLACK;
    private static final float MIN_DRAG_FOR_CANCEL_UP_CM = 0.25f;
    private static final int TILE_SIZE = 5;
    /**
     * 60 degrees of latitude are drawn as this many pixels, so LAT_DIFS is scaled to match it.
     */
    private static final float PIXELS_TO_LON60 = 275; // Pixels to 60 deegres longitude

    private Paint mImportedPaint = null;
    private Paint mToDownloadPaint = null;
    private Paint mToDeletePaint = null;
    private Paint mNotSelectedPaint = null;

    private Bitmap mTilesBmp = null; // Map with imported, to download and to delete tiles
    private int mLonDiff = 20; // Width of one tile (5 degrees of longitude) in pixels in bitmap

    // Scroll variables
    private float mDownX; // Coordinates of press down (touch)
    private float mDownY;
    private float mX;
    private float mY;
    float mCurX; // Current coordinates
    float mCurY;

    /*

    Latitude					Implied difference in
				ECoordinate arc separation/s
					(south positive,
					north negative)
    s(0) =		0.0			0
    s(1) =		5.0			60.0
    s(2) =		10.0			121.0
    s(3) =		15.0			183.0
    s(4) =		20.0			246.0
    s(5) =		25.0			310.0
    s(6) =		30.0			375.0
    s(7) =		35.0			441.0
    s(8) =		40.0			510.0
    s(9) =		45.0			585.0
    s(10) =		50.0            665.0
    s(11) =		55.0            748.0
    s(12) =		60.0            837.0
    s(13) =		65.0            933.0
    s(14) =		70.0            1035.0
    s(15) =		75.0            1145.0
    s(16) =		80.0            1263.0
    s(17) =		85.0            1390.0
    */
    // Latitude differences for latitude 0-90 degrees for determining Y coordinate position in map when
    // latitude is below or above equator. Location of latitudes is not equidistant
    private static final float LAT_DIFS[]={0f,60,121,183,246,310,375,441,510,585,665,748,837,933,1035,1145,1263,1390};
    /**
     * About 275 / 837 = 0.3286 bitmap pixels per LAT_DIFS unit. For example, 85 degrees gives
     * (int)(1390 * 0.3286) = 456 px from the equator.
     */
    private static final float LAT_DIFS_KOEF = PIXELS_TO_LON60 / LAT_DIFS[12];

    /**
     * 490 px. Rows grow downward, so north is above this line.
     */
    private int mEquatorY = BMP_HEIGHT / 2; // Equator Y in bitmap coordinates

    private int [][] mTileStatus =null; // Location of imported tiles
    // States
    private static final int IMPORTED = 12;
    private static final int TO_DOWNLOAD = 10;
    private static final int TO_DELETE = 13;

    // ______________ Override methods ___________
    @Override
    // User touches the screen
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            // A press starts the 600 ms timer. A tile toggles only if the finger is held that long
            // and does not drag past the threshold.
            case MotionEvent.ACTION_DOWN: // Finger presses the screen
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
            case MotionEvent.ACTION_MOVE: // Finger slides on the screen
                // Detect scroll
                mCurX = event.getX();
                mCurY = event.getY();

                // Both scroll views get the same delta. Each one moves only along its own axis.
                mVScroll.scrollBy((int)(mX - mCurX), (int)(mY - mCurY));
                mHScroll.scrollBy((int)(mX - mCurX),(int)(mY - mCurY));

                mX = mCurX;
                mY = mCurY;

                float dx = Math.abs(mX - mDownX);
                float dy = Math.abs(mY - mDownY);
                // Dragging further than about 0.25 cm from the press point turns this touch into a
                // scroll and no tile is toggled.
                if (dx > mMinDragForCancelActionUpPx || dy > mMinDragForCancelActionUpPx) {
                    removeDownTimer();
                    mEnableActionUp = false;
                }
                break;
            case MotionEvent.ACTION_UP: // Finger up
                mCurX = event.getX();
                mCurY = event.getY();

                // The final move is applied before the tap test, so the scroll position used by
                // switchTile matches the finger.
                mVScroll.scrollBy((int)(mX - mCurX), (int)(mY - mCurY));
                mHScroll.scrollBy((int)(mX - mCurX),(int)(mY - mCurY));
                removeDownTimer();
                // Both conditions are needed: no long drag, and the long-tap timer has not fired.
                if (mEnableActionUp && !mActionUpTimeOK)
                    switchTile(mCurX, mCurY);
                break;
        }
        return true;
    }

    // Load new or restored data
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FIFActivity.SetScreen(this);


        setContentView(R.layout.elev_download_map_select);

        createNewHandlerProgress();

        // Format is space-separated "lon;lat;status" entries. The extras must be present, or this
        // line throws.
        String tiles = getIntent().getExtras().getString("Tiles");


        // Background bitmap
        setAllPicturesThread(tiles);

        // Minimal drag needed to cancel action up
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Converts centimetres to pixels. At 320 dpi this gives 320 * 0.25 / 2.54, about 31.5 px.
        mMinDragForCancelActionUpPx = metrics.xdpi * (MIN_DRAG_FOR_CANCEL_UP_CM / 2.54f);

        mHScroll = (HScroll)findViewById(R.id.scrollHorizontal);
        mVScroll = (VScroll)findViewById(R.id.scrollVertical);

        ElevDownload.SavedState savedState = (ElevDownload.SavedState) getLastNonConfigurationInstance();
        // The intro dialog is skipped when the activity is recreated with retained state.
        if (savedState == null)
            ShowIntroDlg();


    }

    // Cancel button pressed
    public void onCancelPressed(View button){
        finish();
    }
    // OK button pressed
    public void onOKPressed(View button){
        int [] counts = new int[2];
        final String tiles = tilesToString(counts);
        // Nothing is marked for download or deletion, so the caller gets RESULT_CANCELED and no
        // extra.
        if (tiles.isEmpty()){
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // If some selected is marked for deletion, show confirmation dialog!
        if (counts[1] > 0){
            // Delete tile dlg with button actions
            MessageDlg deleteDlg = new MessageDlg(this, new MessageDlg.CancelListener(){
                public void cancelPressed(){
                   return;
                }
            },new MessageDlg.OKListener(){
                public void okPressed(String text){
                    finish(tiles);
                }
            },mHideUI);

            deleteDlg.setTitle(R.string.elevData_DeleteFileTitle);
            deleteDlg.setMessage(R.string.elevData_DeleteFileText);
            deleteDlg.setTitleIcon(R.drawable.stop);
            if (!isFinishing()) {
                deleteDlg.show();
            }

        } else finish(tiles);
    }

    // Window gains or loss focus
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // View sizes are known only after layout, so centering is done once, on the first focus
        // change.
        if (!mScrollToCenterDone){
            mScrollToCenterDone = true;
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                ImageView mapBackground = (ImageView) findViewById(R.id.mapBackground);
                // The value is negative when the map is smaller than the screen. No scroll happens
                // in that case.
                int hscrollTo = (mapBackground.getWidth() - metrics.widthPixels) / 2;
                int vscrollTo = (mapBackground.getHeight() - metrics.heightPixels) / 2;
                if (hscrollTo > 0) {
                    mHScroll.scrollTo(hscrollTo,0);
                }
                if (vscrollTo > 0) {
                    mVScroll.scrollTo(0,vscrollTo);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    // ________________ PRIVATE ________________________
    // Internal
    private boolean mScrollToCenterDone = false;
    // ______________ Private methods ___________

    // Create world map grid (meridians and parallels)
    private boolean createMeridiansAndParallels(){
        try {
            // An ARGB_8888 bitmap of this size needs about 5.6 MB. If allocation fails, the map
            // stays without grid.
            mTilesBmp = Bitmap.createBitmap(BMP_WIDTH, BMP_HEIGHT, Bitmap.Config.ARGB_8888);
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        Canvas canvas = new Canvas(mTilesBmp);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(LINE_COLOR);
        p.setStrokeWidth(LINE_WIDTH);
        // Make vertical lines (meridians)
        int max = BMP_WIDTH / mLonDiff;
        for (int i = 0; i <= max; i++) {
            float lon = mLonDiff * i;
            canvas.drawLine(lon, 0, lon, BMP_HEIGHT, p); // Positive longitudes
        }
        // Make horizontal lines (parallels)
        for (int i = 0; i < LAT_DIFS.length; i++) {
            // Lat
            float lat = getMapY(i);
            canvas.drawLine(0, lat, BMP_WIDTH, lat, p); // Positive latitudes
            lat = getMapY(-i);
            canvas.drawLine(0, lat, BMP_WIDTH, lat, p); // Negative latitudes
        }
        return true;
    }

    // Set all background and overlay bitmaps in separate thread
    private void setAllPicturesThread(final String tiles){
        // Show the progress bar dialog
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.dialogs_PleaseWait), true);

        Thread thread = new Thread(){
            public void run(){
                createMeridiansAndParallels();
                createTilesField(tiles);
                // Drawing happens off the UI thread. Only this message hands the bitmap to the
                // ImageView.
                AppUtils.sendProgressMessage(54, 0, mHandler, ""); // Map printed
            }
        };
        thread.start();
    }

    // Create new progress handle
    private void createNewHandlerProgress(){
        // Runs on the thread that creates it, here the UI thread. What codes mean: 13 long tap, 37
        // close progress, 54 map ready.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    String info = msg.getData().getString("message");
                    switch (msg.what){
                        case 13: // Long action
                            FIFActivity.LongTapAction(msg.getData().getInt("total"), ElevDownloadMapSelect.this);
                            break;
                        case 37: // Kill message dialog
                            finishProgressDlg();
                            break;
                        case 54: // Work (painting map with info about tiles) is done
                            bitmapLoaded();
                            break;
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    // Finish and hide progress dialog if needed
    private void finishProgressDlg() {
        // Cleared only after a successful dismiss, so a second call does nothing.
        if (mProgressDialog != null) { // If not hidden yet and dialog still active
            if (mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                } catch (IllegalArgumentException e) { // If exception is thrown in a result of closing
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Set a new bitmap for specified ImageView
    private void setBitmap(int viewId, Bitmap bitmap){
        ImageView iv = (ImageView) findViewById(viewId);
        if (bitmap == null) {
            iv.setVisibility(View.INVISIBLE);
        } else {
            iv.setImageBitmap(bitmap);
            iv.setVisibility(View.VISIBLE);
        }
    }

    // Bitmap is loaded into field
    private void bitmapLoaded(){
        setBitmap(R.id.mapTiles, mTilesBmp);
        finishProgressDlg(); // The work is finished
    }

    // Show simple Intro dialog
    private void ShowIntroDlg(){
        DoNotShowAgainInfoDlg info = new DoNotShowAgainInfoDlg(this, this,7, mHideUI);
        if (!isFinishing()) {
            if (info.ShowDialog())
                info.show();
        }
    }

    // Get Y coordinate (latitude) of over or under equator for certain latitude
    private int getMapY(int lat){
        int y = 0;
        if (lat >= 0) {
            y = mEquatorY + (int) (LAT_DIFS[lat] * LAT_DIFS_KOEF);
        }
        else
            y = mEquatorY - (int) (LAT_DIFS[-lat] * LAT_DIFS_KOEF);
        return y;
    }

    // Returns rectangle in bitmap coordinates for tile defined with mapX and mapY area 0-71 and 0-33)
    Rect getBitmapTileRect(int tx, int ty){
        Rect rect = new Rect();

        rect.left = mLonDiff * tx + TILE_PADDING;
        rect.right = mLonDiff * (tx + 1) - TILE_PADDING;

        // ty 17 gives m 0, the row between the equator and 5 N. ty 0 gives m 17, between 85 S and
        // 80 S.
        int m = - (ty - TILES_Y / 2); //Index in LAT_DIFS table

        // For example, tx 0, ty 17 gives the rectangle left 2, right 18, top 473, bottom 488.
        rect.bottom = getMapY(m) - TILE_PADDING;
        rect.top = getMapY(m - 1) + TILE_PADDING;
        return rect;
    }

    // Set whether tile (mapX and mapY area 0-71 and 0-33) is imported, to import (to be downloaded) to
    // other state. Tile mapX and mapY coordinates use bottom left corner as start point
    private void setTileAtBitmap(int mapX, int mapY){

        Paint p = null;
        switch (mTileStatus[mapX][mapY]) {
            case IMPORTED:
                p = mImportedPaint;
                break;
            case TO_DOWNLOAD:
                p = mToDownloadPaint;
                break;
            case TO_DELETE:
                p = mToDeletePaint;
                break;
            case 0: // Not selected
                p = mNotSelectedPaint;
                break;
            default:
                // Unknown status codes from the input string are reset to not selected.
                mTileStatus[mapX][mapY] = 0;
                p = mNotSelectedPaint;
                break;
        }

        Rect tile = getBitmapTileRect(mapX, mapY); // Get rectangle of tile inside bitmap

        Canvas canvas = new Canvas(mTilesBmp); // Background
        // The tile is erased with CLEAR first so translucent colours do not build up on repeated
        // toggles.
        canvas.drawRect(tile, mNotSelectedPaint); // First erase rectangle
        canvas.drawRect(tile, p); // Drow rectangle with correct paint
    }

    // Switch from imported to to download (and vice versa). 5,5 is 0
    // x and y are coordinates in the view which is bigger than actual displayed image
    private void switchTile(float x, float y) {
        ImageView ivBackground = (ImageView) findViewById(R.id.mapBackground); //mapView
        // Touch coordinates plus scroll offset, scaled from view width to 72 columns.
        int mapX = (int) (((x + mHScroll.getScrollX()) / (float)ivBackground.getWidth()) * (float)TILES_X );
        float wholeMapWidth = ivBackground.getHeight(); // Whole map including hidden parts out of view
        float koef = (wholeMapWidth / (float)BMP_HEIGHT) * LAT_DIFS_KOEF; // View pixels per one LAT_DIFS unit
        // Gives latitude in LAT_DIFS units measured from the map centre, positive north.
        float lat = (wholeMapWidth / 2.0f - (y + mVScroll.getScrollY())) / koef;

        int mapY = -100; // Unknown
        if (lat < 0) {
            lat = -lat;

            // Taps beyond 85 degrees leave mapY at -100 and are ignored.
            if (lat <= LAT_DIFS[LAT_DIFS.length - 1]) {
                for (int n = LAT_DIFS.length - 1; n > 0; n--) {
                    if (lat <= LAT_DIFS[n] && lat > LAT_DIFS[n - 1]) {
                        // Southern band n (between LAT_DIFS[n-1] and LAT_DIFS[n]) maps to row 17 -
                        // n. For example, 0..5 S gives row 16.
                        mapY = 17 - n;
                        break;
                    }
                }
            }
        } else {
            if (lat <= LAT_DIFS[LAT_DIFS.length - 1]){
                for (int n = 0; n < LAT_DIFS.length - 1; n++) {
                    if (lat >= LAT_DIFS[n] && lat < LAT_DIFS[n + 1]) {
                        // Northern band n maps to row 17 + n. For example, 0..5 N gives row 17.
                        mapY = 17 + n;
                        break;
                    }
                }
            }
        }
        if (mapY <= -100) {
            return; // Out of interest area
        }
        if (mapX < 0) {
            mapX = 0;
        }
        if (mapX >= TILES_X) {
            mapX = TILES_X - 1;
        }
        if (mapY < 0) {
            mapY = 0;
        }
        if (mapY >= TILES_Y) {
            mapX = TILES_Y - 1;
        }

        // Cycle of states: imported and to-delete swap with each other, and not-selected and
        // to-download swap with each other.
        switch (mTileStatus[mapX][mapY]) {
            case IMPORTED:
                mTileStatus[mapX][mapY] = TO_DELETE;
                break;
            case TO_DOWNLOAD:
                mTileStatus[mapX][mapY] = 0;
                break;
            case TO_DELETE:
                mTileStatus[mapX][mapY] = IMPORTED;
                break;
            case 0: // Not selected
                mTileStatus[mapX][mapY] = TO_DOWNLOAD;
                break;
            default: // Error
                return;

        }
        setTileAtBitmap(mapX, mapY); // Set tile to status in mTileStatus
        // The same bitmap object is set again so the ImageView redraws.
        setBitmap(R.id.mapTiles, mTilesBmp);
    }

    // Set timer after phone press down used for detecting long tap
    // When long tap is detected it prepares tiles AppUtils.sendProgressMessage for LongTap method of the calling activity
    private void setTouchDownTimer(){
        removeDownTimer();
        mDownTimer = new Timer();
        // Runs on a Timer thread. The long tap is reported through mHandler so that it reaches the
        // UI thread.
        mDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mEnableActionUp)
                    AppUtils.sendProgressMessage(13, 100, mHandler, "Long tap");
                mActionUpTimeOK = true;
            }
        }, 600L);
    }

    private void removeDownTimer(){
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
    }

    // Tile from coordinates
    private int convertLongitudeToX(int lon){
        // For example, lon -180 gives 0 and lon 175 gives 71. Lon 180 gives 72, which wraps to 0.
        int index = (lon - MIN_LON) / TILE_SIZE;
        if (index >= TILES_X)
            index = 0;
        return index;
    }

    private int convertLatitudeToY(int lat){
        // For example, lat -85 gives 0 and lat 0 gives 17. An index of 34 or more is folded to 0.
        int index = (lat - MIN_LAT) / TILE_SIZE;
        if (index >= TILES_Y)
            index = 0;
        return index;
    }

    // Load imported field
    private boolean createTilesField(String tilesList){
        // With null input the paints and mTileStatus stay null, so the map shows only the grid.
        if (tilesList == null)
            return false;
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

        // Initialize imported areas with zero
        mTileStatus = new int[TILES_X][TILES_Y];

        String [] tiles = tilesList.split("[ ]");
        for (int i = 0; i < tiles.length; i++){
            String [] tile = tiles[i].split("[;]");
            // Entries without exactly three fields are skipped.
            if (tile.length == 3) { // Correct definition of a tile
                int lon = Integer.valueOf(tile[0]); // Whole longitude
                int lat = Integer.valueOf(tile[1]); // Whole latitude
                int downloadStatus = Integer.valueOf(tile[2]);
                int mapX = convertLongitudeToX(lon);
                int mapY = convertLatitudeToY(lat);

                mTileStatus[mapX][mapY] = downloadStatus;
                setTileAtBitmap(mapX, mapY);
            }
        }
        return true;
    }

    // Convert imported tiles into string
    private String tilesToString(int [] counts){

        counts[0] = 0; // Number of tiles to download
        counts[1] = 0; // Number of tiles to delete
        int tileLongitude;
        int tileLatitude;
        StringBuffer imp = new StringBuffer(1024);
        // Create string containing selected tiles
        for (int x = 0; x < TILES_X; x++){
            tileLongitude = MIN_LON + (x * TILE_SIZE);
            for (int y = 0; y < TILES_Y; y++){
                tileLatitude = MIN_LAT + (y * TILE_SIZE);
                // Only pending changes are written. For example, tile x 0, y 0 to download gives
                // "-180;-85;10".
                switch (mTileStatus[x][y]){
                    default:
                        break;
                    case TO_DOWNLOAD:
                        counts[0]++;
                        if (imp.length() > 0)
                            imp.append(" ");
                        imp.append(tileLongitude + ";" + tileLatitude + ";" + mTileStatus[x][y]);
                        break;
                    case TO_DELETE:
                        counts[1]++;
                        if (imp.length() > 0)
                            imp.append(" ");
                        imp.append(tileLongitude + ";" + tileLatitude + ";" + mTileStatus[x][y]);
                        break;
                }
            }
        }
        return imp.toString();
    }

    // Finishes with download and passes params to the calling activity
    private void finish(String tiles){
        Intent i = new Intent();
        // Uses the same key and format as the incoming extra.
        i.putExtra("Tiles", tiles);

        setResult(RESULT_OK, i);
        finish();
    }

}
