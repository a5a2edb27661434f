/*
 * Holds one NOTAM list row: a row type code, default -1, plus its untyped payload.
 */
package gps.ils.vor.glasscockpit.adapters;

public class NotamListItem
 { public static final int ROW_NOTAM    = 0;
   public static final int ROW_TYPE_COUNT =  1;
   
   public NotamListItem()
    { rowType = -1;
      data = null;
    }
        
   public int    rowType;
   public Object data;
 }
