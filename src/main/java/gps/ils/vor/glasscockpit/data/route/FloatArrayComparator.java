package gps.ils.vor.glasscockpit.data.route;

import java.util.Comparator;

/** Compares object arrays by their first element, which is a Float */
public class  FloatArrayComparator implements Comparator
{
  @Override
  public final int compare(Object arg0, Object arg1)
  {
    // Both arguments must be Object arrays whose first element is a non-null Float, otherwise the
    // casts or unboxing throw. Float.compare orders NaN above all other values.
    return Float.compare((Float)((Object[])arg0)[0], (Float)((Object[])arg1)[0]);
  }
}
