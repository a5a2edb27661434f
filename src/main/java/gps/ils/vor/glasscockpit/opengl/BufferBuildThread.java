/*
 * Background thread that fills whichever of the cache's two buffer sets is idle for a given
 * position and scale. It then switches the cache to that set and asks the renderer to redraw. Runs
 * take turns on the cache's build lock, and a shared counter lets a run skip its work when another
 * run is queued behind it.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.nio.FloatBuffer;

public final class BufferBuildThread extends Thread {
    final PictureTextureCache cache;
    final float startLat;
    final float startLon;
    final float maxDistanceToDraw;
    final int scaleOrder;

    public BufferBuildThread(PictureTextureCache cache
            , float startLat, float startLon, float maxDistanceToDraw, int scaleOrder) {
        this.cache = cache;
        this.startLat = startLat;
        this.startLon = startLon;
        this.maxDistanceToDraw = maxDistanceToDraw;
        this.scaleOrder = scaleOrder;
    }

    @Override
    public final void run() {
        // Counted before taking the lock, so a thread blocked on the lock is already visible to
        // the running build's check; the finally block undoes the count even on early return.
        PictureTextureCache.getBuildCounter(cache).incrementAndGet();
        synchronized (PictureTextureCache.getBuildLock(cache)) {
            try {
                // Ak caka dalsi thread, tento nic nepocita
                if (PictureTextureCache.getBuildCounter(cache).get() > 1) return;

                // Writes to the set not being drawn: with mSetInUse 0 the build fills set 1,
                // otherwise set 0.
                final int tmp = (cache.mSetInUse == 0) ? 1 : 0;

                FloatBuffer[] quad = PictureTextureCache.buildBuffers(cache
                        , startLat, startLon, maxDistanceToDraw, scaleOrder);
                PictureTextureCache.prepareBuffers(cache, quad);

                synchronized (PictureTextureCache.getBufferSets(cache)) {
                    PictureTextureCache.getBufferSets(cache)[tmp].startLat = startLat;
                    PictureTextureCache.getBufferSets(cache)[tmp].startLon = startLon;
                    PictureTextureCache.getBufferSets(cache)[tmp].scaleOrder = scaleOrder;
                    PictureTextureCache.getBufferSets(cache)[tmp].quad = quad;
                }

                // Switched only after the set is fully written under the buffer-set lock, so a
                // reader following mSetInUse finds complete data.
                cache.mSetInUse = tmp;
                cache.setStatus(1);

                GlScreenRenderer.requestRenderIfDirty();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                PictureTextureCache.getBuildCounter(cache).decrementAndGet();
            }
        }
    }
}
