/*
 * Feeds a RecyclerView with radar traffic rows, one per RadarObject, all of a single view type.
 * setNewList swaps in a new list, stamps the current time in seconds and triggers a full rebind.
 * Each bind then fills the callsign, source, distance and age text and colours all four views by
 * age. Ages are measured against that stamp, not against the bind time.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.radar.RadarObject;
import gps.ils.vor.glasscockpit.opengl.RadarOverlay;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import java.util.ArrayList;

public class RadarTrafficAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
 { private static final int ITEM_TYPE_AIRCRAFT = 0;
    
   /**
    * Replaced wholesale by setNewList and may become null, which getItemCount treats as an empty
    * list.
    */
   private ArrayList<RadarObject> rowList = new ArrayList<RadarObject>();
   /**
    * Wall-clock seconds taken when the current list arrived; setData subtracts each object's time
    * from it.
    */
   private long currTime_s;
   private Context appContext;
   
   public RadarTrafficAdapter(Context context)
    { appContext = context;  
    }
  
   @Override
   public int getItemCount() 
    { if (rowList == null) return 0;
      
      return rowList.size();
    }
    
   @Override
   public int getItemViewType(int position) 
    { return ITEM_TYPE_AIRCRAFT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) 
     { ViewHolderTraffic trafficHolder = (ViewHolderTraffic)holder;
       RadarObject object = rowList.get(position);

       trafficHolder.setData(object); 
     }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
     { View trafficRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_radar_traffic_row, parent, false); 
       return new ViewHolderTraffic(trafficRow);
     }
       
    public class ViewHolderTraffic extends RecyclerView.ViewHolder 
     { TextView callSign;
       TextView distance;
       TextView source;
       TextView age;
       
       public ViewHolderTraffic(View traffiColView) 
        { super(traffiColView);
      
          callSign = (TextView)traffiColView.findViewById(R.id.callSign);
          distance = (TextView)traffiColView.findViewById(R.id.distance);
          source   = (TextView)traffiColView.findViewById(R.id.source);
          age      = (TextView)traffiColView.findViewById(R.id.age);
        }

       /**
        * Returns empty text when isNone flags the distance. Otherwise it converts metres to km,
        * then to the current unit, using fewer decimals as the value grows: 0.456 keeps two
        * decimals, 3.27 shows as 3.3, and 12.6 as 13.
        */
       private String getDistString(RadarObject object)
        { if (NavigationState.isNone((float)object.distance_m))
             return "";  
          
          double dist_km = object.distance_m / 1000.0;
          float distConv = NavigationState.convertToCurrentDistance(dist_km, 1);
        
          if (distConv < 1.0f)
             return String.format("%.2f %s", distConv, NavigationState.getDistUnitLabel());
          else if (distConv < 10.0f)
             return String.format("%.1f %s", distConv, NavigationState.getDistUnitLabel());         
             else return String.format("%.0f %s", distConv, NavigationState.getDistUnitLabel()); 
        }
       
       public void setData(RadarObject object)
        { callSign.setText(object.callSign);
          source.setText(object.getSourceName());
          distance.setText(getDistString(object));
          
          // A row keeps its age from list arrival until the next setNewList, even if it is rebound
          // later; for example, 125 s prints as 02:05.
          long age_s = currTime_s - object.time;
          
          // Only strictly more than an hour switches to ">60", so exactly 3600 s still prints
          // 60:00.
          if (age_s > 3600)
             age.setText(">60");
             else
             { long age_m = age_s / 60;
               long age_sRest = age_s % 60;
               
               age.setText(String.format("%02d:%02d", age_m, age_sRest));            
             }
          
          int color = RadarOverlay.colorForAge(age_s);
          callSign.setTextColor(color);
          distance.setTextColor(color);
          source.setTextColor(color);
          age.setTextColor(color);
        }        
     }
    
    public void setNewList(ArrayList<RadarObject> newRowList)
     { rowList = newRowList;
       currTime_s = System.currentTimeMillis() / 1000;
       notifyDataSetChanged();
     }    
 }
