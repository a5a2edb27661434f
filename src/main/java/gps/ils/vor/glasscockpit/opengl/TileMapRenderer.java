/*
 * Draws a moving-map background from raster tiles with OpenGL ES 1.x. It keeps two TileCache sets
 * so that one can be refilled while the other is drawn. tryLoadMapSet refills a set through
 * TileMapManager.loadTileGrid and builds one GL quad per tile. On the GL thread, draw takes the
 * set named by mSetInUse and marks it busy in mIsDraw. It then uploads that set's bitmaps as
 * textures through createTextures and draws each textured tile, rotated by heading and shifted to
 * the aircraft position. setScale supplies the metre-to-GL ratio that every tile offset and
 * aircraft offset is multiplied by.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import geo.NavItem;

public final class TileMapRenderer {
    /**
     * Texture coordinates shared by every tile quad: corners (0,0),(1,0),(0,1),(1,1), in the same
     * order as the vertex buffers built in buildTileGLCoords.
     */
    private FloatBuffer LabelTextureBuffer;
    public static final int COPYRIGHT_FREE = 0;
    public static final int COPYRIGHT_OSM = 1;
    public static final int COPYRIGHT_TPO = 2;
    /**
     * While true, draw returns without drawing; being static, it affects every renderer instance.
     */
    public static volatile boolean mIsInFindDefaultDatabase = false;
    /**
     * Upload states for textures; draw goes past createTextures only when the state is
     * TEXTURE_LOADED.
     */
    private static final int TEXTURE_SRF_CREATED = 0;
    private static final int TEXTURE_NOT_LOADED = 1;
    private static final int TEXTURE_LOADED = 2;
    private Context mContext;
    private float mScaleDiameterGL;
    private float mScaleDiameterMetre;
    private AutoMapSwitcher mAutoMapSwitch;
    /**
     * Index into mMapSet of the set draw should show; -1 means none yet, and draw then returns
     * early.
     */
    public volatile int mSetInUse = -1;
    /**
     * One status serves both sets, so createTextures also checks the set's own mTextures before
     * skipping the upload.
     */
    private volatile int mTexturesStatus = TEXTURE_SRF_CREATED;
    /**
     * Scale order the current view expects; draw skips a set whose mScaleOrder differs, e.g. a set
     * still loaded at the previous order.
     */
    private volatile int mMapScaleOrder = 0;
    private double[] mStartLatLon = new double[2]; // lat/lon of the start tile
    /**
     * Busy flag for each set, set by draw; the array is also the lock under which draw and
     * tryLoadMapSet check it.
     */
    private boolean[] mIsDraw = new boolean[2];
    public TileMapManager mMBTiles;

    public volatile TileCache[] mMapSet = null;
    private final AtomicInteger threadSynchronizedNum = new AtomicInteger(0);

    /**
     * Private and reached only through the static get/set methods below.
     */
    private float lastLatitude, lastLongitude, lastMaxDistanceToDraw;
    private int lastScaleOrder;

    public TileMapRenderer(Context context) {
        mMBTiles = new TileMapManager();
        // Tile cache.
        mContext = context;
        // Two caches, so that one can be shown while the other is refilled.
        mMapSet = new TileCache[2];
        mMapSet[0] = new TileCache();
        mMapSet[1] = new TileCache();
        mIsDraw[0] = false;
        mIsDraw[1] = false;

        // Set the label texture buffer.
        float texture[] = {
                // Mapping coordinates for the vertices.
                0.0f, 0.0f, // bottom left (V1)
                1.0f, 0.0f, // bottom right (V2)
                0.0f, 1.0f, // top left (V3)
                1.0f, 1.0f  // top right (V4)
        };
        // 4 vertices × 2 floats × 4 bytes = 32 bytes; glTexCoordPointer reads a direct buffer in
        // native byte order.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        LabelTextureBuffer = byteBuffer.asFloatBuffer();
        LabelTextureBuffer.put(texture);
        LabelTextureBuffer.position(0);

        // The switcher gets this renderer and is told about each set that tryLoadMapSet loads
        // successfully.
        mAutoMapSwitch = new AutoMapSwitcher(context, this);
        // Start the map info thread.
        new MapInfoThread(this, null).start();
    }

    public static float getLastLatitude(TileMapRenderer renderer) {
        return renderer.lastLatitude;
    }

    public static float getLastLongitude(TileMapRenderer renderer) {
        return renderer.lastLongitude;
    }

    public static float getLastMaxDistanceToDraw(TileMapRenderer renderer) {
        return renderer.lastMaxDistanceToDraw;
    }

    public static int getLastScaleOrder(TileMapRenderer renderer){
        return renderer.lastScaleOrder;
    }

    public static Context getContext(TileMapRenderer renderer){
        return renderer.mContext;
    }

    public static AtomicInteger getThreadSynchronizedNum(TileMapRenderer renderer){
        return renderer.threadSynchronizedNum;
    }

    public static void setLastLatitude(TileMapRenderer renderer, float latitude) {
        renderer.lastLatitude = latitude;
    }

    public static void setLastLongitude(TileMapRenderer renderer, float longitude) {
        renderer.lastLongitude = longitude;
    }

    public static void setLastMaxDistanceToDraw(TileMapRenderer renderer, float maxDistance) {
        renderer.lastMaxDistanceToDraw = maxDistance;
    }

    public static void setLastScaleOrder(TileMapRenderer renderer, int scaleOrder) {
        renderer.lastScaleOrder = scaleOrder;
    }

    /**
     * Fills mMapSet[set] around the position at zoomLevelToUseSet and passes setOther to
     * loadTileGrid as well. Returns false without touching the set if draw has it marked busy.
     * Returns false with the set emptied if loadTileGrid fails. Returns true once the tiles and
     * their GL quads are ready; making set the one in use is left to the caller.
     */
    public static boolean tryLoadMapSet(TileMapRenderer renderer, float latitude, float longitude,
                                        float maxDistanceResultPlanarMeters,
                                        int set, int setOther, int zoomLevelToUseSet) {
        synchronized (renderer.mIsDraw) {
            if(renderer.mIsDraw[set])
                return false; // mMapSet[set] is being drawn elsewhere
        }
        // Held for the whole refill, so draw's tile loop, which locks the same object, never sees
        // half-built arrays.
        synchronized (renderer.mMapSet[set]) {
            // Has to run before loadTileGrid replaces the grid, while mStartColumn, mStartRow and
            // mScaleOrder still describe the old tiles.
            recycleUnusedBitmaps(renderer.mMapSet[set], renderer.mMapSet[setOther]);
            renderer.mMapSet[set].mScaleOrder = zoomLevelToUseSet;
            if (renderer.mMBTiles.loadTileGrid(latitude, longitude, maxDistanceResultPlanarMeters,
                    renderer.mMapSet[set], renderer.mMapSet[setOther])) {
                renderer.buildTileGLCoords(set, zoomLevelToUseSet);
                renderer.mAutoMapSwitch.onTilesLoaded(renderer.mMapSet[set],
                        renderer.mMBTiles.mMapZoomLevels, zoomLevelToUseSet);
                return true;
            } else {
                // With zero columns and rows, the later loops have nothing to iterate, and
                // createTextures returns at once on the null mBitmap.
                renderer.mMapSet[set].mBitmap = null;
                renderer.mMapSet[set].mColumns = 0;
                renderer.mMapSet[set].mRows = 0;
            }
        }
        return false;
    }

    // Recycle the bitmaps of usedSet that freeSet does not also hold,
    // and force the tile GL coordinates to be rebuilt.
    public static void recycleUnusedBitmaps(TileCache usedSet, TileCache freeSet) {
        try {
            for (int x = 0; x < usedSet.mColumns; x++) {
                for (int y = 0; y < usedSet.mRows; y++) {
                    if(usedSet.mBitmap != null && usedSet.mBitmap[x][y] != null) {
                        // A bitmap is recycled only when freeSet is given and does not hold the
                        // same absolute tile at the same scale order and source. With freeSet
                        // null, nothing is recycled. Example: cell x=2 with start column 40 is
                        // checked as column 42.
                        if ((freeSet != null) && (!freeSet.matches(x + usedSet.mStartColumn,
                                y + usedSet.mStartRow, usedSet.mScaleOrder, usedSet.mMapSource))) {
                            usedSet.mBitmap[x][y].recycle();
                            usedSet.mBitmap[x][y] = null;
                        }
                    }
                }
            }
        }catch(NullPointerException e){
            // In case the set is changed concurrently.
            e.printStackTrace();
        }
        // Enforce setting view polygon coordinates.
        usedSet.mTileGLCoords = null;
    }

    /**
     * Builds one vertex buffer per tile of mMapSet[set], giving the tile's corners in GL units
     * relative to the set's mStartLat/mStartLon. Returns without building anything when no zoom
     * levels are known or the index is past the end of the list.
     */
    public final void buildTileGLCoords(int set, int zoomLevelToUseSet) {
        int[] zoomLevels = mMBTiles.mMapZoomLevels;
        if (zoomLevels == null || zoomLevelToUseSet >= zoomLevels.length)
            return; // No map
        mMapSet[set].mTileGLCoords =
                new FloatBuffer[mMapSet[set].mColumns][mMapSet[set].mRows];
        for (int x = 0; x < mMapSet[set].mColumns; x++) {
            for (int y = 0; y < mMapSet[set].mRows; y++) {
                FloatBuffer[] colTileGLCoords = mMapSet[set].mTileGLCoords[x];
                double centerLatGrid = (float) mMapSet[set].mStartLat;
                double centerLonGrid = (float) mMapSet[set].mStartLon;
                // Zoom level passed to the tile-to-degree conversions, looked up by index in the
                // map's list of levels.
                double pixelZoomLevelDegrees = zoomLevels[zoomLevelToUseSet];
                int col = x + mMapSet[set].mStartColumn;
                int row = y + mMapSet[set].mStartRow;
                // Find tile bounds.
                double minLatTile = TileMapManager.tileYToLatitude(row+1, (int)pixelZoomLevelDegrees);
                double maxLatTile = TileMapManager.tileYToLatitude(row, (int)pixelZoomLevelDegrees);
                double minLonTile = TileMapManager.tileXToLongitude(col, (int)pixelZoomLevelDegrees);
                double maxLonTile = TileMapManager.tileXToLongitude(col+1, (int)pixelZoomLevelDegrees);
                // Convert to local coordinates.
                double[] coord = new double[2];
                NavItem.computeXYMeters(centerLatGrid, centerLonGrid, minLatTile, minLonTile, coord);  // bl
                // Metres become GL units through the setScale ratio, e.g. 500 m with 2.0 GL units
                // for 10000 m gives 0.1.
                float bl_x = (float) coord[0] * mScaleDiameterGL / mScaleDiameterMetre;
                float bl_y = (float) coord[1] * mScaleDiameterGL / mScaleDiameterMetre;
                NavItem.computeXYMeters(centerLatGrid, centerLonGrid, maxLatTile, maxLonTile, coord);  // tr
                float tr_x = (float) coord[0] * mScaleDiameterGL / mScaleDiameterMetre;
                float tr_y = (float) coord[1] * mScaleDiameterGL / mScaleDiameterMetre;
                // Provide FloatBuffer reference to small square representing a tile.
                colTileGLCoords[y] = GLShape.getFloatBufferFromGLCoord(bl_x, bl_y,
                                                        tr_x, bl_y,
                                                        bl_x, tr_y,
                                                        tr_x, tr_y);
            }
        }

    }

    // Draw the tiles of the set in use.
    public final void draw(GL10 gl10, float centerLat, float centerLon, float headingDegrees) {
        if(!mMBTiles.hasSelectedMap()) {
            return; // No map
        }
        int set = mSetInUse;
        // Nothing is drawn this frame when there is no set yet, when the set's scale order lags
        // the order from setScale, or while the default-database search runs.
        if ((set == -1) || (mMapScaleOrder != mMapSet[set].mScaleOrder) || mIsInFindDefaultDatabase) {
            return; // Recreation of map set in progress
        }
        synchronized (mIsDraw) {
            // A load may have switched sets since set was read; that set may now be reloading.
            if (set != mSetInUse) return;
            // Marks the set busy so tryLoadMapSet refuses to refill it; the finally block clears
            // the flag, including after the early return below.
            mIsDraw[set] = true;
        }
        try {
            // Uploads bitmaps as textures the first time a freshly loaded set is drawn; if that
            // leaves no textures loaded, draw stops here.
            createTextures(gl10, set);
            if (mTexturesStatus != TEXTURE_LOADED) return;
            // Coordinates of plane in tiles' local coordinate system
            double[] coord = new double[2];
            // Offset from the aircraft to the grid's start corner, first in metres and then in GL
            // units, so quads built relative to that corner land around the aircraft at the
            // origin.
            NavItem.computeXYMeters(centerLat, centerLon,
                    mMapSet[set].mStartLat, mMapSet[set].mStartLon, coord);
            float dispGridX = (float) coord[0] * mScaleDiameterGL / mScaleDiameterMetre;
            float dispGridY = (float) coord[1] * mScaleDiameterGL / mScaleDiameterMetre;

            // The pushed matrix is popped below, so the rotation and translation don't leak into
            // later drawing. Because rotation is issued before translation, vertices are shifted
            // first and then turned about the origin, so the map turns around the aircraft.
            gl10.glPushMatrix();

            // Rotate the image about the Z axis, i.e. for 2D rotation.
            gl10.glRotatef(headingDegrees, 0f, 0f, 1f);

            // Position the grid.
            gl10.glTranslatef(dispGridX, dispGridY, 0f);

            // White at full alpha, so the textures keep their own colours under the default
            // modulate mode.
            gl10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

            // Texturing enabled.
            gl10.glEnable(GL10.GL_TEXTURE_2D);

            synchronized (mMapSet[set]) {
                int[][] textureCoords = mMapSet[set].mTextures;
                // Textures are missing, so the status falls back and createTextures uploads again
                // on the next frame.
                if (textureCoords == null) {
                    setTexturesStatus(TEXTURE_SRF_CREATED);
                } else {
                    FloatBuffer[][] tileCoordinates = mMapSet[set].mTileGLCoords;
                    int xDim = textureCoords.length;
                    // yDim is read from column 0 only, so a rectangular grid is assumed.
                    int yDim = xDim>0 ? textureCoords[0].length : 0;
                    if(tileCoordinates!=null) {
                        // Limit the dimensions to the available tile coordinates.
                        if( tileCoordinates.length < xDim) xDim = tileCoordinates.length;
                        if( (xDim>0) && (tileCoordinates[0]!=null) &&
                            (tileCoordinates[0].length < yDim)){
                            yDim = tileCoordinates[0].length;
                        }
                    }else xDim = 0;
                    // Index buffer shared with GlScreenRenderer.
                    for (int x = 0; x < xDim; x++) {
                        for (int y = 0; y < yDim; y++) {
                            int texture = textureCoords[x][y];
                            // -1 marks a cell that had no bitmap in createTextures.
                            if (texture == -1) continue;
                            try {
                                gl10.glBindTexture(GL10.GL_TEXTURE_2D, texture);
// Float buffer with tile corner coordinates (vertices).
                                gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                                gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);
                                gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, tileCoordinates[x][y]);
                                // Each tile is drawn as a triangle strip through the label index
                                // buffer from GlScreenRenderer, with the length read from the same
                                // class.
                                gl10.glDrawElements(GL10.GL_TRIANGLE_STRIP, GlScreenRenderer.mLabelIndexBufferLength,
                                        GL10.GL_UNSIGNED_BYTE, GlScreenRenderer.mLabelIndexBuffer);
                                gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                            }catch(NullPointerException e){
                                e.printStackTrace();
                                gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                            }
                        }
                    }
                }
            }

            // Texturing disabled.
            gl10.glDisable(GL10.GL_TEXTURE_2D);
            gl10.glPopMatrix();
        }
        finally {
            // Runs on every exit after the flag was set, so a set is never left marked busy.
            mIsDraw[set] = false;
        }
    }

    /**
     * Requests a new map set around the given position in a background thread.
     */
    final public void requestMapSet(float latitude, float longitude, float maxDistance, int zoomLevelToUseSet) {
        // Distances at or below 0.1 m request nothing; only the stored start position is reset.
        if (maxDistance <= 0.1f) {
            // 0.1 m should never be shown practically
            resetStartLatLon();
            return;
        }
        // Each request starts its own thread, so loading does not block the GL thread.
        new MapUpdateThread(this, latitude, longitude, maxDistance, zoomLevelToUseSet).start();
    }

    /**
     * Uploads every bitmap of mMapSet[set] as a GL texture after deleting the set's previous
     * textures, so it has to run on the thread that owns the GL context. Does nothing when
     * textures are already loaded or no bitmaps exist.
     */
    public final void createTextures(GL10 gl10, int set) {
        if ((set==-1) || ((mTexturesStatus == TEXTURE_LOADED) && (mMapSet[set].mTextures!=null)))
            return;
        if(mMapSet[set].mBitmap == null)
            return; // No tiles read yet
        // Delete the old textures.
        int count = 0;
        if(mMapSet[set].mTextures != null){
            int[][] tmpArray = mMapSet[set].mTextures;
            // Sized for a full grid, so count stays in range even when every cell holds a texture.
            int[] tiles = new int[tmpArray.length *
                    ((tmpArray.length > 0) ? tmpArray[0].length : 0)];
            for (int[] ints : tmpArray) {
                for (int anInt : ints) {
                    if (anInt != -1) {
                        tiles[count++] = anInt;
                    }
                }
            }
            // Only the collected ids are deleted; -1 cells are left out.
            if (count > 0)
                gl10.glDeleteTextures(count, IntBuffer.wrap(tiles, 0, count));
            mMapSet[set].mTextures = null;
        }

        mMapSet[set].mTextures = new int[mMapSet[set].mColumns][mMapSet[set].mRows];
        for (int x = 0; x < mMapSet[set].mColumns; x++) {
            for (int y = 0; y < mMapSet[set].mRows; y++) {
                // The loop runs to mColumns by mRows, so the bitmap grid must be at least that
                // large.
                Bitmap bitmap = mMapSet[set].mBitmap[x][y];
                if (bitmap != null) {
                    int[] textures = new int[1];
                    gl10.glGenTextures(1, textures, 0);
                    int currentTexture = textures[0];
                    gl10.glBindTexture(GL10.GL_TEXTURE_2D, currentTexture);
                    // Set up texture filters.
                    gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                    gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

                    // Set repeat mode. To repeat the texture use GL_REPEAT instead.
                    gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                    gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

                    // Push the bitmap onto the GPU.
                    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
                    mMapSet[set].mTextures[x][y] = currentTexture;
                } else {
                    mMapSet[set].mTextures[x][y] = -1;
                }
            }
        }
        // The status is shared by both sets, not kept for each set.
        setTexturesStatus(TEXTURE_LOADED);
    }

    public final void requestIfMoved(float mLatitude, float mLongitude,
                                     float maxDistanceResultPlanarMeters,
                                     float mRequestRadius, int mZoomLevelToUseSet) {
        try {
            // A set is requested only when NavItem.updateIfMoved returns false for the stored
            // start position and radius. Any exception is swallowed, so a failed check simply
            // requests nothing.
            if (!NavItem.updateIfMoved(mLatitude, mLongitude, mStartLatLon, mRequestRadius)) {
                requestMapSet(mLatitude, mLongitude, maxDistanceResultPlanarMeters, mZoomLevelToUseSet);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * scaleDiameter GL units stand for aircraftDiameter metres; their ratio scales every metre
     * offset in buildTileGLCoords and draw.
     */
    public final void setScale(float scaleDiameter, float aircraftDiameter, int mapScaleOrder) {
        mScaleDiameterGL = scaleDiameter;
        mScaleDiameterMetre = aircraftDiameter;
        mMapScaleOrder = mapScaleOrder;
        resetStartLatLon();
    }

    /**
     * -1000000 lies outside every valid latitude and longitude, so no real position equals the
     * stored start.
     */
    public final void resetStartLatLon() {
        mStartLatLon[0] = -1000000.0f;
        mStartLatLon[1] = -1000000.0f;
    }

    /**
     * TEXTURE_NOT_LOADED cannot overwrite TEXTURE_SRF_CREATED; e.g. SRF_CREATED followed by
     * NOT_LOADED stays SRF_CREATED. The other two states are set unconditionally, and unknown
     * values are ignored.
     */
    public final void setTexturesStatus(int newStatus) {
        switch (newStatus) {
            case TEXTURE_SRF_CREATED:
                mTexturesStatus = TEXTURE_SRF_CREATED;
                return;
            case TEXTURE_NOT_LOADED:
                if (mTexturesStatus != TEXTURE_SRF_CREATED)
                    mTexturesStatus = TEXTURE_NOT_LOADED;
                return;
            case TEXTURE_LOADED:
                mTexturesStatus = TEXTURE_LOADED;
        }
    }
}
