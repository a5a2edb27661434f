/*
 * Restores the previously selected tile map on a background thread, then sends the handler either
 * a message naming the map and listing its zoom levels or an error message. Afterwards it asks the
 * renderer to set the map for the last latitude, longitude, drawing distance and scale order it
 * had. The renderer's static find-default flag is raised before the restore and lowered just
 * before that map request.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.os.Handler;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class MapInfoThread extends Thread {
	final Handler handler;
	final TileMapRenderer renderer;

	public MapInfoThread(final TileMapRenderer renderer, final Handler handler) {
		this.renderer = renderer;
		this.handler = handler;
	}

	@Override
	public final void run() {
		TileMapRenderer.mIsInFindDefaultDatabase = true;

		if (this.renderer.mMBTiles.restoreSelectedMap(TileMapRenderer
				.getContext(this.renderer))) {
			if (this.handler != null) {
				String name = this.renderer.mMBTiles.mSelectedMapName;
				// An empty name is treated like null, so no message is sent for it.
				name = name != null && !name.isEmpty() ? this.renderer.mMBTiles.mSelectedMapName
						: null;

				if (name != null) {
					String zoomText = "";
					final int[] zooms = this.renderer.mMBTiles.readZoomLevels();
					if (zooms != null) {
						this.renderer.mMBTiles.invertZoomLevels(zooms);
						// Listed from the last entry to the first
						for (int i = zooms.length - 1; i >= 0; i--) {
							zoomText = zoomText + zooms[i];
							if (i != 0) {
								zoomText = zoomText + ", ";
							}
						}
					}

					// Sent only when the restore succeeded, a handler exists and the name is
					// non-empty.
					AppUtils.sendProgressMessage(3, 0, this.handler, TileMapRenderer
							.getContext(this.renderer).getString(
									R.string.OpenGLTopo_Selected)
							+ " "
							+ name
							+ "\n"
							+ TileMapRenderer.getContext(this.renderer).getString(
									R.string.OpenGLTopo_MOBACZooms)
							+ " "
							+ zoomText);
				}
			}
		} else if (this.handler != null) {
			AppUtils.sendProgressMessage(47, R.string.OpenGLTopo_MapError,
					this.handler, "");
		}

		// Runs whether or not the restore succeeded, so the renderer always receives a new map
		// request.
		this.renderer.resetStartLatLon();
		TileMapRenderer.mIsInFindDefaultDatabase = false;
		this.renderer.requestMapSet(
				TileMapRenderer.getLastLatitude(this.renderer),
				TileMapRenderer.getLastLongitude(this.renderer),
				TileMapRenderer.getLastMaxDistanceToDraw(this.renderer),
				TileMapRenderer.getLastScaleOrder(this.renderer));
	}
}
