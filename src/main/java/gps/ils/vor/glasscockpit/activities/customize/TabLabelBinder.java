package gps.ils.vor.glasscockpit.activities.customize;

import tabs.TabBinder;
import tabs.TabHolder;

/** Sets the labels of the tabs. */
public final class TabLabelBinder implements TabBinder
 {
  final ScreenCustomizePager owner;


  public TabLabelBinder (ScreenCustomizePager owner)
   { this.owner = owner;
   }

  @Override
  public final void bind (TabHolder holder, int i)
   {
    // The tab position is mapped through owner.tabs to a title index, so the two arrays must stay
    // consistent.
    holder.setText(ScreenCustomizePager.getTabTitleIds()[owner.tabs[i]]);
   }

 }
