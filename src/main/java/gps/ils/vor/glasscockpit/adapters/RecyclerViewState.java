/*
 * Snapshot of a linear list's scroll state: the first visible adapter position and that row's top
 * edge in pixels, measured from the list's top padding.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewState
 { public int firstItemPos;
   public int firstItemOffset;
   
   public RecyclerViewState()
    { firstItemPos = 0;
      firstItemOffset = 0;
    }
   
   public static RecyclerViewState getInstance(RecyclerView list, LinearLayoutManager layoutMgr)    
    { View itemZeroView = list.getChildAt(0);  
      RecyclerViewState res = new RecyclerViewState();
      
      res.firstItemPos = layoutMgr.findFirstVisibleItemPosition();
      // With no laid-out child the offset falls back to 0.
      res.firstItemOffset = (itemZeroView != null ? itemZeroView.getTop()-list.getPaddingTop() : 0);
      
      return res;
    }  
   
 }
