/*
 * Lets the user pick 5-degree elevation tiles on a scrollable world map and returns which ones to
 * download or delete. onCreate starts a background thread that draws a grid of meridians and
 * parallels into a 1440x980 bitmap, parses the "Tiles" extra into a 72x34 status array and paints
 * each tile's square. A handler message then shows the bitmap on the UI thread and closes the
 * progress dialog. Touch handling scrolls the map while dragging and turns a short tap into a
 * status toggle, with a 600 ms timer deciding between tap and long tap. On OK the marked tiles go
 * back in the result in the same "lon;lat;status" form.
 */
package gps.ils.vor.glasscockpit.activities.elev;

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
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.dlgs.DoNotShowAgainInfoDlg;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.HScroll;
import gps.ils.vor.glasscockpit.views.VScroll;

import java.util.Timer;
import java.util.TimerTask;

public class ElevDownloadMapSelect extends Activity {
    /**
     * The width holds 72 columns of mLonDiff (20) pixels; the height holds the parallels at ±85
     * degrees around mEquatorY, which range from row 34 to row 946.
     */
    private static final int BMP_WIDTH = 1440;
    private static final int BMP_HEIGHT = 980;
    /**
     * MIN_LON and MIN_LAT are the lower-left corner of tile (0,0); indices come from (degrees -
     * MIN)/TILE_SIZE, so longitude -180 is column 0 and latitude -85 is row 0.
     */
    private static final int MIN_LON = -180;
    private static final int MIN_LAT = -85;
    private static final int TILE_SIZE = 5;
    private static final int LINE_WIDTH = 1;

    // Latitude differences from the equator for each 5 degree parallel, in map units
    private static final float[] LAT_DIFS = {0,60,121,183,246,310,375,441,510,585,665,748,837,933,1035,1145,1263,1390};

    // Map Y (pixels on bitmap) from equator to latitude 60
    private static final float PIXELS_TO_LON60 = 275;

    // Scale from LAT_DIFS units to bitmap pixels
    private static final float LAT_DIFS_KOEF = PIXELS_TO_LON60/ LAT_DIFS[12];

    // Inset of a tile square from its grid lines in pixels
    private static final int TILE_PADDING = 2;

    /**
     * Created on the UI thread in onCreate; the loader thread and the long-tap timer post to it
     * with codes 54 and 13.
     */
    private Handler mHandler = null;
    private ProgressDialog mProgressDialog = null;
    private boolean mHideUI = false;

    /**
     * Set on the first focus change so the map is centred once, not each time focus returns.
     */
    private boolean mScrollToCenterDone;
    /**
     * Starts at 1000 px; onCreate replaces it with 0.25 cm of screen.
     */
    private float mMinDragForCancelActionUpPx = 1000;
    private HScroll mHScroll = null;
    private VScroll mVScroll = null;
    /**
     * mDown* is the touch-down point used to measure drag distance, mCur* the latest event, and
     * mX/mY the point of the previous scroll step so each MOVE scrolls only by its own delta.
     */
    private float mDownX, mCurX, mX;
    private float mDownY, mCurY, mY;
    private Timer mDownTimer = null;
    private boolean mEnableActionUp = false;        // up action requirements at point of tap
    private boolean mActionUpTimeOK = false;        // for action up after timer
    private Paint mImportedPaint = null;
    private Paint mToDownloadPaint = null;
    private Paint mToDeletePaint = null;
    private Paint mNotSelectedPaint = null;

    private Bitmap mTilesBmp = null;
    /**
     * 1440/20 gives exactly TILES_X = 72 columns.
     */
    private int mLonDiff = 20;
    /**
     * The middle of BMP_HEIGHT; switchTile relies on the equator sitting at half the displayed map
     * height.
     */
    private int mEquatorY = 490;


    /**
     * 72 longitude columns and 34 latitude rows, covering -85 to +85 degrees.
     */
    private static final int TILES_X = (360/TILE_SIZE);
    private static final int TILES_Y = (170/TILE_SIZE);

    /**
     * Indexed [column][row]: 0 none, 10 to download, 12 imported, 13 to delete. Filled by the
     * loader thread; null until it runs.
     */
    private int mTileStatus[][] = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FIFActivity.SetScreen(this);

        setContentView(R.layout.activity_elev_download_map_select);

        createNewHandlerProgress();

        // Expects a "Tiles" string extra; the bitmap and status array are built off the UI thread.
        setAllPicturesThread(getIntent().getExtras().getString("Tiles"));

        // Dimensions (0.25 cm expressed in inches)
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 0.098425195 in is 0.25 cm; at an xdpi of 400 the threshold is about 39 px.
        mMinDragForCancelActionUpPx = dm.xdpi * 0.098425195F;

        // Get scroll views
        mHScroll = (HScroll) findViewById( R.id.scrollHorizontal );
        mVScroll = (VScroll) findViewById( R.id.scrollVertical );

        // The intro dialog appears only on a fresh start; when a retained ElevDownload.SavedState
        // comes back after recreation it is skipped.
        ElevDownload.SavedState state = (ElevDownload.SavedState) getLastNonConfigurationInstance();

        if (state == null) {
            ShowIntroDlg();
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture makes the tap eligible again and restarts the long-tap timer.
                mDownX = mX = event.getX();
                mDownY = mY = event.getY();
                mCurX = mDownX;
                mCurY = mDownY;
                mEnableActionUp = true;
                mActionUpTimeOK = false;
                setTouchDownTimer();
                break;

            case MotionEvent.ACTION_UP:
                mCurX = event.getX();
                mCurY = event.getY();
                // Applies the movement since the last MOVE; both scroll views get the same delta,
                // so the map follows the finger.
                mVScroll.scrollBy((int) (mX - mCurX), (int) (mY - mCurY));
                mHScroll.scrollBy((int) (mX - mCurX), (int) (mY - mCurY));
                // The timer is stopped before the check so no long-tap message can follow this
                // lift.
                removeDownTimer();

                // A tile toggles only if the finger did not drag and was lifted before the 600 ms
                // timer.
                if (mEnableActionUp && !mActionUpTimeOK) {
                    switchTile(mCurX, mCurY);

                }
                break;

            case MotionEvent.ACTION_MOVE:
                mCurX = event.getX();
                mCurY = event.getY();
                mVScroll.scrollBy((int) (mX - mCurX), (int) (mY - mCurY));
                mHScroll.scrollBy((int) (mX - mCurX), (int) (mY - mCurY));

                // Saved so the next MOVE scrolls only by its own delta.
                mX = mCurX;
                mY = mCurY;

                // Check if was really move
                    float dx = Math.abs(mX - mDownX);
                    // Measured from the touch-down point, not the last event, so a slow drag still
                    // crosses the threshold and cancels the tap.
                    float dy = Math.abs(mCurY - mDownY);

                    if (dx > mMinDragForCancelActionUpPx || dy > mMinDragForCancelActionUpPx) {
                        removeDownTimer();
                        mEnableActionUp = false;
                    }
                break;
        }

        return(true);
    }

    @Override public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (mScrollToCenterDone)
            return;

        mScrollToCenterDone = true;

        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            ImageView background = (ImageView) findViewById( R.id.mapBackground );
            // Example: a 2000 px wide background on a 1080 px screen gives scrollX 460; an axis
            // where the map already fits is left alone.
            int midX = (background.getWidth() - dm.widthPixels)/2;
            int midY = (background.getHeight() - dm.heightPixels)/2;

            if (midX > 0)
                mHScroll.scrollTo(midX, 0);

            if (midY > 0)
                mVScroll.scrollTo(0, midY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ShowIntroDlg() {
        DoNotShowAgainInfoDlg dlg = new DoNotShowAgainInfoDlg(this, this, 7, mHideUI);

        if (isFinishing())
            return;

        // Shown only when ShowDialog returns true and the activity isn't finishing.
        if (dlg.ShowDialog()) {
            dlg.show();
        }
    }

    private void removeDownTimer() {
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
    }

    // activates tap - timer
    private void setTouchDownTimer() {
        removeDownTimer();
        mDownTimer = new Timer();
        // Runs on the timer thread: it posts message 13 only if the tap is still valid, and always
        // sets mActionUpTimeOK so a later ACTION_UP won't toggle a tile.
        mDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mEnableActionUp) {
                    Tools.SendMessage(13, 100, mHandler, "Long tap");
                }

                mActionUpTimeOK = true;
            }
        }, 600);
    }

    public void onCancelPressed(View view) {
        finish();
    }

    public void onOKPressed(View view) {
        // countsDel[0] receives the number of tiles to download and countsDel[1] the number to
        // delete.
        int[] countsDel = new int[2];
        final String tiles = tilesToString(countsDel);

        // With nothing marked the result is RESULT_CANCELED and carries no extras.
        if (tiles.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Deletions need confirmation; pressing cancel keeps the activity open with the selection
        // intact.
        if (countsDel[1] > 0) {
            MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener() {
                @Override public void cancelPressed() {
                }
            }, new MessageDlg.OKListener() {
                @Override
                public void okPressed(String str) {
                    finish(tiles);
                }
            }, mHideUI);

            dlg.setTitle(R.string.elevData_DeleteFileTitle);
            dlg.setMessage(R.string.elevData_DeleteFileText);
            dlg.setTitleIcon(R.drawable.stop);
            if (!isFinishing())
                dlg.show();
            return;
        }

        finish(tiles);
    }

    /**
     * Returns RESULT_OK with the serialized selection under "Tiles", the same key the input used.
     */
    private void finish(final String tiles) {
        Intent data = new Intent();
        data.putExtra("Tiles", tiles);
        setResult( RESULT_OK, data );

        finish();
    }

    private void finishProgressDlg() {
        // Does nothing when there is no dialog or it is already hidden; exceptions from dismiss
        // are only printed.
        if (mProgressDialog == null || mProgressDialog.isShowing() == false)
            return;

        try {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Creating handler messages
    private void createNewHandlerProgress() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg){
                try {
                    msg.getData().getString("message");

                    switch (msg.what) {
                        case 13:    // long tap
                            FIFActivity.LongTapAction(msg.getData().getInt("total"), ElevDownloadMapSelect.this);
                            break;

                        case 37:
                            finishProgressDlg();
                            break;

                        case 54:    // tiles bitmap ready
                            bitmapLoaded(); break;

                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void bitmapLoaded() {
        setBitmap(R.id.mapTiles, mTilesBmp);
        finishProgressDlg();
    }

    private void setBitmap(int id, Bitmap bmp) {
        ImageView img = (ImageView) findViewById(id);
        if (bmp == null) {
            img.setVisibility(View.INVISIBLE);
        } else {
            img.setImageBitmap(bmp);
            img.setVisibility(View.VISIBLE);
        }
    }

    private void setAllPicturesThread(final String tiles) {
        // The indeterminate dialog stays up until message 54 is handled.
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.dialogs_PleaseWait), true);

        Thread thread = new Thread() {
            @Override
            public void run() {
                // Order matters: the grid is drawn first, then the squares go into the same
                // bitmap, and the message is sent last so the UI thread sees the finished bitmap.
                createMeridiansAndParallels();
                createTilesField(tiles);
                Tools.SendMessage(54, 0, mHandler, "");
            }
        };

        thread.start();
    }

    /**
     * Returns false only when allocating the bitmap throws.
     */
    private boolean createMeridiansAndParallels() {
        try {
            mTilesBmp = Bitmap.createBitmap(BMP_WIDTH, BMP_HEIGHT, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return(false);
        }

        Canvas canvas = new Canvas(mTilesBmp);

        Paint paintLines = new Paint();
        paintLines.setAntiAlias(true);
        paintLines.setColor(Color.BLACK);
        paintLines.setStrokeWidth(LINE_WIDTH);

        // Meridians
        int numLons = BMP_WIDTH/mLonDiff;
        for (int i=0; i<=numLons; i++) {
            int x = i*mLonDiff;
            canvas.drawLine(x, 0, x, BMP_HEIGHT, paintLines);
        }

        // Parallels
        for (int i=0; i<LAT_DIFS.length; i++) {
            int yPlus = getMapY(i);
            canvas.drawLine(0, yPlus, BMP_WIDTH, yPlus, paintLines);
            int yMinus = getMapY(-i);
            canvas.drawLine(0, yMinus, BMP_WIDTH, yMinus, paintLines);
        }

        return true;
    }

    /**
     * Takes a parallel index in 5-degree steps (-17..17), not degrees; a non-negative index goes
     * down the bitmap, a negative one up. Example: getMapY(-1) = 490 - (int)(60*0.3286) = 490 - 19
     * = 471.
     */
    private int getMapY(int lat) {
        if (lat >= 0)
            return (mEquatorY + (int)(LAT_DIFS[lat]*LAT_DIFS_KOEF));

        return (mEquatorY - (int)(LAT_DIFS[-lat]*LAT_DIFS_KOEF));
    }

    /**
     * A null string returns false before mTileStatus is created.
     */
    private boolean createTilesField(final String tiles) {
        if (tiles == null)
            return(false);

        // Create paints for squares
        mImportedPaint = new Paint();
        mImportedPaint.setAntiAlias(true);
        mImportedPaint.setColor(Color.argb(150, 0, 255, 0));

        mToDownloadPaint = new Paint();
        mToDownloadPaint.setAntiAlias(true);
        mToDownloadPaint.setColor(Color.argb(150, 255, 255, 0));

        mToDeletePaint = new Paint();
        mToDeletePaint.setAntiAlias(true);
        mToDeletePaint.setColor(Color.argb(150, 255, 0, 0));

        // To clear (=hide) square without rewriting its bitmap
        mNotSelectedPaint = new Paint();
        mNotSelectedPaint.setAntiAlias(true);
        // CLEAR turns pixels transparent and is used to wipe a square before it is repainted.
        mNotSelectedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mTileStatus = new int[TILES_X][TILES_Y];

        // Entries are separated by spaces, each "lon;lat;status" with the tile's lower-left corner
        // in degrees; entries without exactly three fields are skipped.
        String[] tileValues = tiles.split("[ ]");

        for (int j=0; j<tileValues.length; j++) {
            String[] parts = tileValues[j].split("[;]");

            if (parts.length != 3)
                continue;

            int x = convertLongitudeToX(Integer.valueOf(parts[0]));
            int y = convertLatitudeToY(Integer.valueOf(parts[1]));
            mTileStatus[x][y] = Integer.valueOf(parts[2]);

            setTileAtBitmap(x, y);
        }

        return(true);
    }

    private int convertLongitudeToX(int lon) {
        // Example: lon 15 gives (15+180)/5 = 39; 180 gives 72 and wraps to column 0.
        int res = (lon - MIN_LON)/TILE_SIZE;

        if (res >= TILES_X) {
            res = 0;
        }

        return(res);
    }

    private int convertLatitudeToY(int lat) {
        // Example: lat 45 gives (45+85)/5 = 26; 85 gives 34 and wraps to row 0.
        int res = (lat - MIN_LAT)/TILE_SIZE;

        if (res >= TILES_Y) {
            res = 0;
        }

        return(res);
    }

    // Draws the tile square on the bitmap in the colour of its status
    private void setTileAtBitmap(int x, int y) {
        Paint paint = null;

        // Unknown codes are reset to 0, so the array keeps only the four known states.
        switch (mTileStatus[x][y]) {
            case 0:     // not existing
                paint = mNotSelectedPaint;
                break;

            case 12:    // imported
                paint = mImportedPaint;
                break;

            case 10:    // to download
                paint = mToDownloadPaint;
                break;

            case 13:    // to delete
                paint = mToDeletePaint;
                break;

            default:
                mTileStatus[x][y] = 0;
                paint = mNotSelectedPaint;
        }

        Rect tileRect = getBitmapTileRect(x, y);
        Canvas canvas = new Canvas(mTilesBmp);
        // The colours have alpha 150, so the old square is cleared first; otherwise the new colour
        // would blend with the previous one.
        canvas.drawRect(tileRect, mNotSelectedPaint);
        canvas.drawRect(tileRect, paint);
    }

    /**
     * Row y maps to parallel index y-17 (row 17 spans 0 to 5 degrees north), and negating it puts
     * northern rows above mEquatorY. Example for row 17: bottom = 490-2 = 488, top = 471+2 = 473,
     * inset by TILE_PADDING.
     */
    Rect getBitmapTileRect(int x, int y) {
        Rect rect = new Rect();
        rect.left = x*mLonDiff + TILE_PADDING;
        rect.right = (x+1)*mLonDiff - TILE_PADDING;
        rect.bottom = getMapY(-(y-17)) - TILE_PADDING;
        rect.top = getMapY(-(y-17) - 1) + TILE_PADDING;

        return(rect);
    }

    private void switchTile(float xScr, float yScr) {
        ImageView map = ((ImageView) findViewById(R.id.mapBackground));
        // Scaled by the displayed map width, so it works at any view size; e.g. at width 2880 and
        // xWhole 800, 800/2880*72 = 20.
        float xWhole = xScr + mHScroll.getScrollX();
        int x = (int)((xWhole/(map.getWidth()))*TILES_X);

        // Latitude
        float yMidScreen = map.getHeight() / 2.0f;
        // latKoef converts LAT_DIFS units to on-screen pixels, so latDif is the distance from the
        // equator in LAT_DIFS units, positive to the north.
        float latKoef = (float)map.getHeight() / (float) BMP_HEIGHT *LAT_DIFS_KOEF;
        float yWhole = yScr + mVScroll.getScrollY();
        float yDif = yMidScreen - yWhole;
        float latDif = yDif/latKoef;

        // -100 means no row was found; only the northern search can leave it, when latDif exactly
        // equals the last entry.
        int y = -100;

        if (latDif < 0) {
            latDif = -latDif;

            if (latDif > LAT_DIFS[LAT_DIFS.length-1])
                return;

            y = 0;
            // Starting at the south pole
            for (int i=LAT_DIFS.length-1; i > 0; i--) {
                if (latDif <= LAT_DIFS[i] && latDif > LAT_DIFS[i-1]) {
                    break;
                } else {
                    y++;
                }
            }
        } else {
            if (latDif > LAT_DIFS[LAT_DIFS.length-1])
                return;

            // Starting close to equator
            for (int i=0; i < LAT_DIFS.length-1; i++) {
                if (latDif >= LAT_DIFS[i] && latDif < LAT_DIFS[i+1]) {
                    y = 17 + i;
                    break;
                }
            }
        }

        if (y <= -100)
            return;

        if (x < 0)
            x = 0;

        if (x >= TILES_X)
            x = TILES_X - 1;

        if (y < 0)
            y = 0;

        if (y >= TILES_Y)
            x = TILES_Y - 1;

        // A tap swaps the paired states, none and to-download, or imported and to-delete; other
        // values leave the tile alone.
        switch (mTileStatus[x][y]) {
            case 0:     // not existing -> to download
                mTileStatus[x][y] = 10;
                break;

            case 12:    // imported -> to delete
                mTileStatus[x][y] = 13;
                break;

            case 10:    // to download -> not existing
                mTileStatus[x][y] = 0;
                break;

            case 13:    // to delete -> imported
                mTileStatus[x][y] = 12;
                break;

            default:
                return;
        }

        // Only the touched square is repainted; the bitmap is then set on the view again so the
        // change shows.
        setTileAtBitmap(x, y);
        setBitmap(R.id.mapTiles, mTilesBmp);
    }

    /**
     * Walks column by column and writes only tiles marked 10 or 13, space separated; e.g. column
     * 39, row 26 marked for download gives "15;45;10". Imported and unmarked tiles are left out.
     */
    private String tilesToString(int tilesDel[]) {
        tilesDel[0] = 0;
        tilesDel[1] = 0;

        StringBuffer str = new StringBuffer(1024);

        for (int i=0; i<TILES_X; i++) {
            for (int j=0; j<TILES_Y; j++) {
                switch (mTileStatus[i][j]) {
                    case 10:    // to download
                        tilesDel[0]++;

                        if (str.length() > 0) {
                            str.append(" ");
                        }

                        str.append((MIN_LON + i*TILE_SIZE) + ";" + (MIN_LAT + j*TILE_SIZE) + ";" + mTileStatus[i][j]);
                        break;

                    case 13:    // to delete
                        tilesDel[1]++;

                        if (str.length() > 0) { str.append(" "); }
                        str.append((MIN_LON + i*TILE_SIZE) + ";" + (MIN_LAT + j*TILE_SIZE) + ";" + mTileStatus[i][j]);
                        break;
                }
            }
        }

        return(str.toString());
    }

}
