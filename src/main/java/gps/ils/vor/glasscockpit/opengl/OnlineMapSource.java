package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Holds information how to download tiles from online server.
 */

public class OnlineMapSource {
  public boolean cacheEnabled; // Tile should be cached on device
  public long updateTime; // after this period tile should be updated, in milliseconds
  public long updateDelay; // delay between following requests for tiles, in milliseconds
  private int minZoom; // minimum zoom (map index) how far user can go to use this server
  private int maxZoom; // maximum zoom (map index) how far user can go to use this server
  public static final int RESOLUTION_VERY_LOW = 1;
  public static final int RESOLUTION_LOW = 2;
  public static final int RESOLUTION_MEDIUM = 3;
  public static final int RESOLUTION_HIGH = 4;
  public int resolution; // one of the constants above, -1 when disabled
  public String url; // server url, optionally with {z}, {x}, {y}, {ts} (time stamp in seconds) and {partUrl}

  public void disable() {
    minZoom = -1;
    maxZoom = -1;
    cacheEnabled = false;
    updateTime = -1;
    updateDelay = -1;
    url = "";
    resolution = -1;
  }

  /**
   * Stores the value and reports whether it parsed. Times in the file are seconds and are stored
   * as milliseconds, so an unparsable time becomes -1000. Unknown names return false.
   */
  private boolean decode(String contentName, String contentValue) {

    switch (contentName) {
      case "minZoom":
        minZoom = getIntValue(contentValue, -1);
        // A literal -1 in the file is indistinguishable from a parse error.
        return minZoom != -1L;
      case "maxZoom":
        maxZoom = getIntValue(contentValue, -1);
        return maxZoom != -1L;
      case "cacheEnabled":
        cacheEnabled = getTrueFalse(contentValue);
        return true;
      case "updateTime":
        updateTime = getLongValue(contentValue, -1);
        updateTime *= 1000L;
        return updateTime != -1000L;
      case "updateDelay":
        updateDelay = getLongValue(contentValue, -1);
        updateDelay *= 1000L;
        return updateDelay != -1000L;
      case "url":
        url = contentValue;
        return !url.isEmpty();
      case "resolution":
        resolution = getResolution(contentValue);
        return resolution != -1;
    }
    return false; // unknown content name
  }

  private boolean getTrueFalse(String contentValue) {
    return contentValue.equalsIgnoreCase("true");
  }

  private int getResolution(String contentValue) {
    switch (contentValue) {
      case "veryLow":
        return RESOLUTION_VERY_LOW;
      case "low":
        return RESOLUTION_LOW;
      case "medium":
        return RESOLUTION_MEDIUM;
      case "high":
        return RESOLUTION_HIGH;
    }
    return -1; // unknown resolution
  }

  private int getIntValue(String contentValue, int defaultValue) {
    int ret = defaultValue;
    try {
      // An invalid number yields -1 whatever default is passed.
      ret = Integer.valueOf(contentValue);
    } catch(NumberFormatException ex) {
      ret = -1;
    }
    return ret;
  }

  private long getLongValue(String contentValue, long defaultValue) {
    long ret = defaultValue;
    try {
      ret = Long.valueOf(contentValue);
    } catch(NumberFormatException ex) {
      ret = -1L;
    }
    return ret;
  }

  private String removeComment(String s) {
      try {
          if (s.isEmpty()) return "";
          if (s.startsWith("//")) return "";
          // in case of url, the empty space " //" separates // inside url from comment
          String ss[];
          if (s.startsWith("url")) ss = s.split(" //");
          else ss = s.split("//");
          return ss[0].trim();
      } catch (Exception ex) {
          return "";
      }
  }

  private boolean parseMapSource(String content) {
    // Disables first, so keys absent from the content stay invalid and validate() fails.
    disable();
    if (content.isEmpty()) return false;

    String s[] = content.split("[\r\n]+");
    for (int i=0; i < s.length; i++) {
        String line = s[i].trim();
        line = removeComment(line);
        if (line.isEmpty()) continue;
        // Splits on the first "=" only, so URL query strings keep their own "=". A value that
        // contains "@@@" is dropped by the length check.
        String[] e = line.replaceFirst("=", "@@@").split("@@@");
        if (e.length != 2) continue;

      decode(e[0], e[1]);
    }
    return validate();
  }

  private boolean loadMapSourceFromAssets(Context context, String contentPath, String contentName) {
    // fall back to the default server when the configuration is missing
    String content = AppUtils.readAssetText(context, contentPath, contentName);
    // A missing or empty asset falls back to the bundled default server file.
    if (AppUtils.isNullOrEmpty(content)) content = AppUtils.readAssetText(context, "WeatherTileServers", "Universal blue low res.txt");

    return parseMapSource(content);
  }

  private boolean loadMapSourceFromPath(Context context, String contentPath, String contentName) {
    String content = AppUtils.readFileText(contentPath + "/" + contentName);
    if (AppUtils.isNullOrEmpty(content)) content = AppUtils.readAssetText(context, "WeatherTileServers", "Universal blue low res.txt");

    return parseMapSource(content);
  }

  public boolean loadMapSource(Context context, int contentLocation, String contentPath, String contentName) {
    switch (contentLocation) {
      case 1: // assets
        return loadMapSourceFromAssets(context, contentPath, contentName);
      case 2: // file path
        return loadMapSourceFromPath(context, contentPath, contentName);
      default:
          // Unknown locations disable the source but still report success.
          disable();
          return true;
    }
  }

  /**
   * minZoom, maxZoom, resolution and url are required. The cache and timing keys are optional.
   */
  private boolean validate() {
    if (minZoom == -1) return false;
    if (maxZoom == -1) return false;
    if (resolution == -1) return false;
    return !url.isEmpty();
  }

  public boolean isEnabled() {
    return validate();
  }

  public boolean isZoomLevelAvailable(int orderOfMap) {
    return orderOfMap >= minZoom && orderOfMap <= maxZoom;
  }

  /**
   * The url keeps {partUrl} literally when prefix is null. A prefix containing '$' or '\' is
   * interpreted by replaceAll.
   */
  public String getUrlTileName(int orderOfMap, int col, int row, long epochSec,  String prefix) {
    String tileName = "";
    tileName = url.replaceAll("\\{z\\}", ""+orderOfMap);
    tileName = tileName.replaceAll("\\{x\\}", ""+col);
    tileName = tileName.replaceAll("\\{y\\}", ""+row);
    tileName = tileName.replaceAll("\\{ts\\}", ""+epochSec);
    if (prefix!=null) {
    	tileName = tileName.replaceAll("\\{partUrl\\}", prefix);
    }
    return tileName;
  }
}
