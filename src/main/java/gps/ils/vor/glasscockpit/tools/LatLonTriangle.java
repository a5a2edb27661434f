/*
 * Holds three LatLon corners in a fixed three-element array and passes SetNoneValue on to each of
 * them.
 */
package gps.ils.vor.glasscockpit.tools;

public class LatLonTriangle
{
  public LatLon latLon[];

  public LatLonTriangle(LatLon ll0, LatLon ll1, LatLon ll2)
  {
    latLon = new LatLon[3];
    latLon[0] = ll0;
    latLon[1] = ll1;
    latLon[2] = ll2;
  }
  public void     SetNoneValue()
  {
    latLon[0].SetNoneValue();
    latLon[1].SetNoneValue();
    latLon[2].SetNoneValue();
  }
}
