package gps.ils.vor.glasscockpit.tools;

import java.util.ArrayList;

/**
 * Produces numbered variants of names, counting repeats without regard to letter case. With
 * separator "_" and startIndex 1, adding "Wpt" gives "Wpt_1", and then "wpt" gives "wpt_2",
 * because the count is shared while the returned text keeps the caller's spelling. The counts live
 * in the items list of this object.
 */
public class IndexedName
{
  /**
   * One distinct name and how many times it has been added; num starts at 1 on the first add.
   */
  private class Item
  {
    String name;
    int    num;

    public Item(String n)
    {
      name = n;
      num  = 1;
    }
  }

  private String            separator = "";
  private int               startIndex = 0;
  private ArrayList<Item>   items = new ArrayList<Item>();
  //**************************************************************************************************************************************
  public IndexedName(String separator, int startIndex)
  {
    this.separator = separator;
    this.startIndex = startIndex;
  }

  //**************************************************************************************************************************************
  public String    addString(String s)
  {
    Item it = findItem(s);
    if (it == null)
    {
      it = new Item(s);
      items.add(it);
    }
    else
      it.num++;

    // The first occurrence gets startIndex, and each repeat adds one.
    return s + separator + (startIndex + (it.num - 1));
  }

  //**************************************************************************************************************************************
  public Item findItem(String s)
  {
    for (Item it : items)
      if (it.name.equalsIgnoreCase(s))
        return it;
    return null;
  }

  //**************************************************************************************************************************************
}
