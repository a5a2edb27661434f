/*
 * Samples the cloud ceiling every 2 km along a route, with 300 km margins at both ends,
 * median-filters the profile and stores it in the owner's cloud cache; stopCloudScan always runs,
 * then terrain and rendering are refreshed.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.util.Log;

import gps.ils.vor.glasscockpit.data.RouteQuery;
import gps.ils.vor.glasscockpit.data.wind.WindSampler;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class CloudScanThread extends Thread
{
	final AirspaceUtil owner;
	final RouteQuery.RouteInfo info;
	final WindSampler sampler;
	final long time;

	public CloudScanThread(AirspaceUtil owner, RouteQuery.RouteInfo info, WindSampler sampler, long time) {
		this.owner = owner;
		this.info = info;
		this.sampler = sampler;
		this.time = time;
	}

	@Override
	public final void run() {
		try {
			final int spacing = 2000;
			final int before = 300000, after = 300000;
			// Subtracting -after adds both margins: a 100 km route gives ceil(700000/2000)+1 = 351
			// points, from -300000 to 400000 m.
			int NP = Math.max(2, (int)Math.ceil((info.totalDist_m + before - -after) / (float)spacing) + 1);
			float[] rd = new float[NP];
			float[] ceil = new float[NP];

			boolean ok = true;
			double[] ptr = new double[2];
			for (int i = 0; i < NP; i++) {
				float d = -before + i * (float)spacing;
				rd[i] = d;
				AirspaceUtil.getPointAlongRoute(info, d, ptr);
				synchronized (sampler) {
					ceil[i] = sampler.getCeiling(ptr[0], ptr[1], 0, time);
				}
				// NaN marks the profile incomplete only while the sampler has no ceiling data, and
				// a delayed render is then requested.
				if (Float.isNaN(ceil[i]) && !sampler.isCeilingDataAvailable()) ok = false;
			}
			float[] fceil = AirspaceUtil.medianFilter(ceil);
			AirspaceUtil.setCloudCache(owner, new AupCallback(info, time, rd, fceil, ok));
			if (!ok) GlScreenRenderer.requestRenderDelayed(2000);

		} catch (Exception e) {
			Log.e("AAA", "cloud scan ERROR: " + e.getMessage());
		} finally {
			AirspaceUtil.stopCloudScan();
		}

		owner.updateTerrain();
		GlScreenRenderer.requestRenderIfDirty();
	}
}
