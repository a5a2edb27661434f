/*
 * Holds a process-wide, mutable static item limit, set to 40 initially.
 */
package gps.ils.vor.glasscockpit.tools;

public class ItemLimits {

      public static int mMaxItems=40; 
     
      public ItemLimits() {}
}
