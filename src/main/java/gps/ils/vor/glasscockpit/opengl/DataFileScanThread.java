/*
 * Scans the map picture overlay folder and each of its direct subfolders on a background thread,
 * then installs the resulting layers into the shared PictureTextureCache.
 * PictureTextureCache.scanFolder fills the layer list, using overrides read from an OverrideStore
 * and recording each name it sees. The store is opened before the scan and closed afterwards.
 * Stale overrides are pruned only when the scan finished without an exception. After installing
 * the layers, the thread initialises textures, refreshes the cache, recomputes bounds from the
 * cache's current texture limit, size and rotation, and requests a redraw.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.overlay.OverrideStore;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/* DataFileScanThread -- Background thread scanning picture folder files into layer info. */
public final class DataFileScanThread extends Thread {
    final PictureTextureCache cache;

    public DataFileScanThread(PictureTextureCache cache) {
        this.cache = cache;
    }

    @Override
    public final void run() {
        int i;
        ArrayList<MapLayerInfo> layers = new ArrayList();
        String dirName = DataFolders.getMapPictureOverlayDir();
        OverrideStore overrideStore = new OverrideStore();
        boolean storeOpen = overrideStore.open();
        // When the store cannot be opened, an empty map stands in for the overrides, and the store
        // is neither pruned nor closed later.
        HashMap overrides = storeOpen ? overrideStore.readAll() : new HashMap();
        HashSet seenNames = new HashSet();
        boolean scanComplete = false;
        try {
            File dataDir = new File(dirName);
            if (dataDir.isDirectory()) {
                // The top folder is scanned first, then only one level of subfolders; deeper
                // folders are not visited.
                PictureTextureCache.scanFolder(dataDir, dirName, overrides, seenNames, layers);
                File[] files = dataDir.listFiles();
                if (files != null) {
                    for (File subDir : files) {
                        if (subDir.isDirectory()) {
                            PictureTextureCache.scanFolder(subDir, dirName, overrides, seenNames, layers);
                        }
                    }
                }
            }
            // A missing folder still counts as complete, so removeMissing then receives an empty
            // set of seen names.
            scanComplete = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (storeOpen) {
            if (scanComplete) {
                overrideStore.removeMissing(seenNames);
            }
            overrideStore.close();
        }
        MapLayerInfo[] scannedLayers = layers.toArray(new MapLayerInfo[0]);
        // Each new layer starts with index -1, alongside a bitmap array of the same length whose
        // slots are all null.
        int[] newIndexes = new int[scannedLayers.length];
        for (i = 0; i < newIndexes.length; i++) {
            newIndexes[i] = -1;
        }
        // Layers, indexes and bitmaps are set with equal lengths, one entry per scanned layer,
        // before initTextures runs.
        PictureTextureCache.setLayers(cache,scannedLayers);
        PictureTextureCache.setLayerIndexes(cache,newIndexes);
        PictureTextureCache.setBitmaps(cache,new Bitmap[scannedLayers.length]);
        PictureTextureCache.initTextures(cache);
        cache.refresh();
        cache.updateBounds(PictureTextureCache.getTextureLimit(cache), PictureTextureCache.getWidth(cache), PictureTextureCache.getHeight(cache), PictureTextureCache.getRotation(cache));
        GlScreenRenderer.requestRenderIfDirty();
    }
}
