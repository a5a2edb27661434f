/*
 * Reads the map country table from the app assets into MapCountry rows and normalizes names for
 * comparison. Each non-empty line that does not start with '#' is split into a map name, a region
 * and an optional comma list of ICAO codes. Rows without a region field or with an empty map name
 * are dropped.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MapCountry {
 public static final String FILE_NAME = "map_countries.txt";
 public String mapName = "";
 public String region = "";
 public String[] icaoCodes = new String[0]; // can be empty

 public static ArrayList loadMapCountries(Context context) {
  ArrayList ret = new ArrayList();
  BufferedReader br;
  InputStream istream = null;
  try {
   AssetManager assets = context.getResources().getAssets();
   istream = assets.open(FILE_NAME);
   br = new BufferedReader(new InputStreamReader(istream));
   String line;
   while ((line = br.readLine()) != null) {
    line = line.trim();
    if (line.isEmpty())
     continue;
    if (line.startsWith("#")) // comment
     continue;

    // Split by semicolon and keep empty fields.
    // Expected format:
    // Map name;REGION/COUNTRY;ICAO1,ICAO2,ICAO3
    String[] fields = line.split("[;]", -1);
    // The -1 limit keeps trailing empty fields, so "Alps;EU;" gives three fields with an empty
    // third and no codes.
    if (fields.length < 2)
     continue; // at least map name and region must be present

    MapCountry mapCountry = new MapCountry();
    mapCountry.mapName = fields[0].trim();
    mapCountry.region = fields[1].trim();

    if (fields.length >= 3) {
     String icaoPart = fields[2];
     if (!icaoPart.trim().isEmpty()) {
      String[] parts = fields[2].split("[,]");
      ArrayList list = new ArrayList();
      for (String s : parts) {
       // Codes are trimmed and upper-cased, and blank ones are skipped: " lowi, ,lszh" gives LOWI
       // and LSZH.
       String code = s.trim().toUpperCase();
       if (!code.isEmpty())
        list.add(code);
      }
      mapCountry.icaoCodes = (String[]) list.toArray(new String[0]);
     }
    }

    // Skip rows with empty map name
    if (!mapCountry.mapName.isEmpty())
     ret.add(mapCountry);
   }
  } catch (IOException e) {
   // A read error is only logged; the rows parsed before it are still returned.
   e.printStackTrace();
  } finally {
   if (istream != null) {
    try {
     istream.close();
    } catch (IOException ignore) {
    }
   }
  }
  return ret;
 }

 /**
  * Lower-cases the text, turns '-' and '_' into spaces and collapses whitespace runs, so
  * "Czech_Republic - North" becomes "czech republic north"; null gives an empty string.
  */
 public static String normalizeName(String s) {
  if (s == null)
   return "";
  String ret = s.toLowerCase();
  ret = ret.replace('-', ' ');
  ret = ret.replace('_', ' ');
  ret = ret.replaceAll("\\s+", " ").trim();
  return ret;
 }
}
