package gps.ils.vor.glasscockpit.tools;

/** Touch-sensitive rectangular region.
 */
 
public final class TouchRegion
  {
  /** Parent handler */
  final MapTouchHandler handler; 
  /** Rectangle of region*/
  FloatRect rect;
  /** Action of the region */
  public int action; 
  /** Region identifier */
  int id; 
  
  //*************************************************************************
  
  /** Creates a touch area.
      @param handler parent handler object
      @param leftX left X of the rectangle
      @param rightX right X of the rectangle
      @param bottomY bottom Y of the rectangle
      @param topY top Y of the rectangle
      @param action action of the region
      @param id region identifier*/
   
  public TouchRegion
    (final MapTouchHandler handler,
     final float leftX, final float rightX, final float bottomY, final float topY,
     final int action, final int id)
    {
    this.handler = handler;
    rect = new FloatRect();
    // The constructor takes bottomY before topY, unlike the field order used here. Each value is
    // assigned by field name, so callers must pass the bottom Y value as the fifth argument.
    rect.left = leftX;
    rect.right = rightX;
    rect.top = topY;
    rect.bottom = bottomY;
    // The action is public and can be changed later. The handler and id are fixed once the region
    // is created.
    this.action = action;
    this.id = id;
    }
  }
