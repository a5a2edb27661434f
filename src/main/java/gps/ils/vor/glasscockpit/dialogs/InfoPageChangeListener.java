/*
 * Page callback of PositionInfoDialog's ViewPager2. On each selection it records the page in the
 * dialog and sets the title bar's right icon, and on page 1 it asks the listener to refresh all.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import androidx.viewpager2.widget.ViewPager2;

public final class InfoPageChangeListener extends ViewPager2.OnPageChangeCallback {

   final PositionInfoDialog owner;

   /**
    * The title bar is passed in rather than looked up, and its right icon follows the selected
    * page.
    */
   final TitleBarView titleBar;

   public InfoPageChangeListener( PositionInfoDialog dialog,TitleBarView titleBar ) {
        owner = dialog;
        this.titleBar=titleBar;
    }


    @Override
    public final void onPageSelected( int position ) {
        // The page is stored before the icon and refresh steps run.
        PositionInfoDialog.setCurrentPage(owner, position );
        // Only page 1 shows the filter icon; -1 removes the right icon.
        titleBar.setRightIcon(position == 1 ? R.drawable.icon_filter_white : -1);
        // A refresh is triggered only once creation has finished and a listener is present, so
        // selecting the tab during setup does nothing.
        if( position == 1 && PositionInfoDialog.isOnCreateFinish(owner) && PositionInfoDialog.getListener( owner ) != null ) PositionInfoDialog.getListener( owner ).refreshAll();
    }
}
