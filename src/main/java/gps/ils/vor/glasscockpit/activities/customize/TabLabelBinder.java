/*
 * Sets each tab's title from the tab title id table. The pager's tabs array maps a tab position to
 * an index in that table, so position i shows the title at index tabs[i].
 */
package gps.ils.vor.glasscockpit.activities.customize;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/** Sets the labels of the tabs. */
public final class TabLabelBinder implements TabLayoutMediator.TabConfigurationStrategy
 {
  final ScreenCustomizePager owner;


  public TabLabelBinder (ScreenCustomizePager owner)
   { this.owner = owner;
   }

  @Override
  public final void onConfigureTab (TabLayout.Tab holder, int i)
   {
    holder.setText(ScreenCustomizePager.getTabTitleIds()[owner.tabs[i]]);
   }

 }
