/*
 * Applies a map chosen from a list. It saves the chosen MapSource to preferences, then starts a
 * MapInfoThread for the current geo map's topo tile renderer and hands it the activity's progress
 * handler.
 */
package gps.ils.vor.glasscockpit.activities;

import android.os.Handler;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.opengl.GeoMap;
import gps.ils.vor.glasscockpit.opengl.MapInfoThread;
import gps.ils.vor.glasscockpit.opengl.MapSource;
import gps.ils.vor.glasscockpit.opengl.TileMapManager;
import gps.ils.vor.glasscockpit.opengl.TileMapRenderer;

public final class MapSelectListener implements RangeListener {
  final FIFActivity activity;
  final MapSource[] maps;

  public MapSelectListener(FIFActivity fifActivity, MapSource[] mapsList) {
	  activity = fifActivity;
	  maps = mapsList;
  }

	@Override
	public void onRangeChanged(int selectedMapOrdinal, int indexDeprecated) {
		// selectedMapOrdinal indexes the array given to the constructor, so it must be within that
		// array's bounds.
		TileMapManager.saveSelectedMapPrefs(activity, maps[selectedMapOrdinal]);
		final GeoMap mapLayers = FIFActivity.getRenderer(activity).geoMap;
		Handler handler = FIFActivity.getHandlerProgress(activity);
		TileMapRenderer topo = mapLayers.mTopo;
		MapInfoThread mapInfoThread = new MapInfoThread(topo, handler);
		mapInfoThread.start();
	}
}
