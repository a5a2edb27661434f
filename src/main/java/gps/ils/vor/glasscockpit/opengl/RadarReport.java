package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.Arrays;

/**
 * Most of the fields is exist in JSON but not used in code. They need to kept as defined to be able to parse JSON file.
 */
@SuppressWarnings("unused")
public class RadarReport
   {
   private String version = "";
   private String host = "";
   private RadarData radar = new RadarData();

   /**
    * Parses JSON string to RadarReport. Returns null if the data is empty or invalid.
    */
   public static RadarReport parse(String data)
      {
      try
         {
         if (AppUtils.isNullOrEmpty(data))
            return null;

         // Returns null when the JSON has no host or no past frames, so callers never get a report
         // without frames.
         RadarReport report = new com.google.gson.Gson().fromJson(data, RadarReport.class);
         if (report == null || AppUtils.isNullOrEmpty(report.host) || report.radar.past == null || report.radar.past.length == 0)
            return null;

         return report;
         }
      catch (com.google.gson.JsonSyntaxException e)
         {
         e.printStackTrace();
         return null;
         }
      }

   /**
    * Returns time array for last N past times, sorted ascending.
    */
   public final long[] recentTimes(int count)
      {
      long[] result = new long[radar.past.length];
      for (int i = 0; i < radar.past.length; i++)
         result[i] = radar.past[i].time;

      Arrays.sort(result);

      int toIndex = Math.min(count, result.length);
      return Arrays.copyOfRange(result, result.length - toIndex, result.length);
      }

   /**
    * @return Returns path (String) for the radar picture of specified time (long).
    * If there is no radar path data for specified time empty string ("") will be returned.
    */
   public final String findPath(long time)
      {
      // Times must match exactly, and the first match wins. The returned path has its leading "/"
      // removed.
      for (RadarFrame frame: radar.past)
         //Check for exact match
         if (frame.time == time)
            {
            String result = frame.path;
            if (result.startsWith("/"))  //Removes leading '/'
               return result.substring(1);
            return result;
            }
      return "";
      }

   public static class RadarData
      {
      RadarFrame[] past;
      }

   public static class RadarFrame
      {
      private long time;
      private String path;
      }
   }
