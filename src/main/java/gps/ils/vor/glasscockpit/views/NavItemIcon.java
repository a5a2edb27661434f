/*
 * Shows a NavItem's type icon inside a frame whose clicks go to a ControlClickListener built with
 * this view. setData picks the image and makes the frame unclickable for item types 100 and 101.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import geo.NavItem;
import gps.ils.vor.glasscockpit.R;

public class NavItemIcon extends RelativeLayout {
    ImageView icon;
    RelativeLayout frame;
    IconClickListener listener;

    public NavItemIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_nav_item_icon, this, true);

        icon = findViewById(R.id.icon);
        frame = findViewById(R.id.frame);

        // Installed once here, so clickability later depends only on setData.
        frame.setOnClickListener(new ControlClickListener(this, 6));
    }

    public void setData(NavItem navItem){
        icon.setImageResource(NavItem.getIconResource(navItem.itemType, navItem.iconType, navItem.detail));
        // Item types 100 and 101 do not react to clicks
        if (navItem.itemType == 100 || navItem.itemType == 101)
            frame.setClickable(false);
        else
            frame.setClickable(true);
    }

    /**
     * Takes an IconClickListener, so it adds an overload beside View.setOnClickListener instead of
     * replacing it; it only stores the listener in the package-visible field.
     */
    public void setOnClickListener(IconClickListener listener){
        this.listener = listener;
    }
}
