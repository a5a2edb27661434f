package aircraft;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------------
public class WeightEnvelope
//--------------------------------------------------------------------------------------------------
{
//--------- Constructor of WeightEnvelope --------
public WeightEnvelope()
{
name = "";
pointArr = null;
}

public String name;               // Envelope name
public WeightPoint[] pointArr;    // Array of points of the chart of this envelope

//---------- Set point array from array list ----------
public final void setPointArr(ArrayList<WeightPoint> arrList)
{
// Throws if arrList is null; an empty list leaves pointArr null, never a zero-length array.
int cnt = arrList.size();

switch(cnt)
{
case 0  : pointArr = null; break;

default : pointArr = new WeightPoint[cnt];
          for(int i = 0; i < cnt; i++) 
              pointArr[i] = arrList.get(i); 
         
}
       
}

}
