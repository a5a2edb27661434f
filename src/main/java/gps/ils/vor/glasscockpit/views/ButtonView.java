/*
 * Builds a composite button from a vertical or horizontal layout and styles it from the
 * ButtonAttrs XML attributes, which are read by index in the constructor. Clicks, long clicks and
 * touches are not handled here: they go from the inner frame to adapter objects that receive this
 * view. setIcon, applyStyle and the constructor record the resource ids for the normal and
 * activated states, and setActivated later uses them to swap the icon tint and image. The listener
 * and the y1/y2 swipe coordinates are reached through static accessors that take the view as an
 * argument.
 */
package gps.ils.vor.glasscockpit.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/**
 * General action button
 */

public class ButtonView extends RelativeLayout {

    /**
     * Button type values as they appear in the XML type attribute (index 1); the constructor's
     * switch compares strings, so "20" and "21" both get the keyboard style.
     */
    public static final String TYPE_0 = "0";
    public static final String BAR_BUTTON = "1";
    public static final String ROW_BUTTON = "2";

    public static final String KEYBOARD_NUMBER = "20";
    public static final String KEYBOARD_ICON = "21";

    /**
     * Layout attribute values (index 6); only "1" selects the horizontal layout, and any other
     * value, including a missing one, gives the vertical layout.
     */
    public static final String LAYOUT_TYPE_VERTICAL = "0";
    public static final String LAYOUT_TYPE_HORIZONTAL = "1";

    public static final int SWIPE_UP = 0;
    public static final int SWIPE_DOWN = 1;

    // End point Y coords for the covered swipe distance
    private float y1, y2;
    // at least 150px swipe down/up to make command
    private static final int MIN_DISTANCE = 150;

    /**
     * Looked up by id after inflation; every styling, enable and listener call works on frame, so
     * it must exist in whichever layout was inflated.
     */
    private RelativeLayout frame;
    private ImageView icon;
    private TextView name;

    private ActionCallback2 listener = null;
    private UpdateNotifier longClickListener = null;
    private ChartListener swipeListener = null;

    /**
     * -1 means "not set". setActivated only applies ids greater than 0, so an unset id leaves the
     * current tint or image unchanged.
     */
    private int iconTintColorResId = -1;
    private int iconTintColorActivatedResId = -1;
    private int notActivatedIconResId = -1;
    private int activatedIconResId = -1;

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null){
            // Attributes are read by their index in R.styleable.ButtonAttrs
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonAttrs, 0, 0);
            // If reading the layout attribute throws, exception stays set and layoutResourceId
            // keeps its vertical default.
            Exception exception = null;
            String layoutType = "";
            int layoutResourceId = R.layout.view_button_vertical;
            int colorIconResId = -1;
            try {
                layoutType = typedArray.getString(6);
                if (layoutType == null) layoutType = "";
            }
            catch (Exception ex){
                exception = ex;
            }
            if (exception == null){
                if (layoutType.equals(LAYOUT_TYPE_HORIZONTAL))
                    layoutResourceId = R.layout.view_button_horizontal;
                else
                    layoutResourceId = R.layout.view_button_vertical;
            }

            // Reset so that this flag only reports a failure of the inflation below; if inflating
            // the chosen layout throws, the vertical layout is inflated instead.
            exception = null;
            try {
                inflateViews(layoutResourceId);
            }
            catch (Exception ex){
                exception = ex;
            }
            if (exception != null)
                inflateViews(R.layout.view_button_vertical);

            try {
                // Index 3 is an explicit icon color, which overrides the type's default tint in
                // applyStyle. Index 4 is the tint used while activated.
                colorIconResId = typedArray.getResourceId(3, -1);
                iconTintColorActivatedResId = typedArray.getResourceId(4, -1);
                // A missing icon attribute gives -1, which hides the icon and records -1 as the
                // non-activated icon.
                setIcon(typedArray.getResourceId(2, -1));
                setName(typedArray.getString(7));
                String type = typedArray.getString(1);
                if (type == null) type = "";
                // A missing or unknown type applies no style, so iconTintColorResId stays -1 and
                // deactivation will not retint the icon.
                switch (type){
                    case ROW_BUTTON:
                        applyStyle(R.drawable.info_button_states, R.color.buttonTextViewColorRow, R.color.buttonImageColorBar, colorIconResId);
                        break;
                    case BAR_BUTTON:
                        applyStyle(R.drawable.button_selector_type_bar, R.color.buttonTextViewColorBar, R.color.buttonImageColorBar, colorIconResId);
                        break;
                    case KEYBOARD_NUMBER:
                    case KEYBOARD_ICON:
                        applyStyle(R.drawable.button_keyboard_selector, R.color.KeyboardButtonTextViewColor, R.color.KeyboardButtonImageColor, colorIconResId);
                        break;
                    case TYPE_0:
                        applyStyle(R.drawable.button_three_states, R.color.buttonTextViewColor0, R.color.buttonImageColor0, colorIconResId);
                        break;
                    default:
                        break;
                }

                setBold(typedArray.getBoolean(0, false));
                // A missing size gives 0, which setTextSize ignores, so the layout's text size
                // remains.
                setTextSize(typedArray.getDimensionPixelSize(8, 0));
                // Read after setIcon; setActivated swaps images only when both this id and the
                // icon set above are positive.
                activatedIconResId = typedArray.getResourceId(5,-1);
            }
            finally {
                // In finally so the TypedArray is recycled even when a getter or style call
                // throws.
                typedArray.recycle();
            }
        } else
            inflateViews(R.layout.view_button_vertical);


        // Reached on both paths, with and without attributes, so the frame always gets the click
        // adapter.
        frame.setOnClickListener(new ButtonClickAdapter(this));
    }


    /**
     * Inflates into this view (attach = true) and then resolves the child views. If the layout
     * lacks an id, the matching field is null.
     */
    public final void inflateViews(int layoutId){
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        icon = this.findViewById(R.id.icon);
        name = this.findViewById(R.id.name);
        frame = this.findViewById(R.id.frame);
    }

    /**
     * An explicit icon color (explicitIconColorResId >= 0) overrides the type's default icon tint, and
     * the chosen id becomes the tint restored on deactivation.
     */
    public final void applyStyle(int backgroundResource, int textColorResId, int iconColorResId, int explicitIconColorResId) {
        frame.setBackground(getContext().getDrawable(backgroundResource));
        if (name != null) name.setTextColor(getContext().getResources().getColor(textColorResId, null));
        if (icon != null) {
            // Example: applyStyle(bg, text, buttonImageColorBar, -1) tints with
            // buttonImageColorBar and stores it; passing a color id of 0 or more stores that id
            // instead.
            iconTintColorResId = (explicitIconColorResId >= 0) ? explicitIconColorResId : iconColorResId;
            icon.setColorFilter(getContext().getResources().getColor(iconTintColorResId, null));
        }
    }

    /**
     * Activation is shown by the frame's activated state and also by a tint or icon swap, each
     * done only when its ids were configured.
     */
    @Override
    public void setActivated(boolean activated) {
        frame.setActivated(activated);
        if (activated) {
            if (iconTintColorActivatedResId > 0)
                icon.setColorFilter(getContext().getResources().getColor(iconTintColorActivatedResId, null));
        }
        else if (iconTintColorResId > 0)
            icon.setColorFilter(getContext().getResources().getColor(iconTintColorResId, null));


        // Both ids are needed: notActivatedIconResId comes from setIcon and activatedIconResId
        // from attribute 5.
        if (activatedIconResId > 0 && notActivatedIconResId > 0)
            icon.setImageResource(activated ? activatedIconResId : notActivatedIconResId);
    }

    /**
     * Can only turn bold on; false returns without clearing an existing bold typeface.
     */
    public void setBold(boolean bold){
        if (!bold) return;
        name.setTypeface(name.getTypeface(), Typeface.BOLD);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The disabled look is an overlay view with id disableOverlay in the inflated layout,
        // shown over the button while the frame stops taking clicks.
        View disableOverlayView = findViewById(R.id.disableOverlay);
        if (enabled) {
            disableOverlayView.setVisibility(GONE);
            frame.setClickable(true);
        } else {
            disableOverlayView.setVisibility(VISIBLE);
            frame.setClickable(false);
        }
    }

    /**
     * Also records the id as the image that setActivated(false) restores; a negative id hides the
     * icon instead of loading it.
     */
    public void setIcon(int iconResId) {
        notActivatedIconResId = iconResId;
        if (iconResId < 0) icon.setVisibility(GONE);
        else {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(iconResId);
        }
    }

    public void setListener(ActionCallback2 listener) {
        this.listener = listener;
    }

    public static ActionCallback2 getListener(ButtonView view) {
        return view.listener;
    }

    /**
     * Both stored and installed on the frame at once, so this can be called at any time after
     * construction.
     */
    public void setLongClickListener(UpdateNotifier longClickListener) {
        this.longClickListener = longClickListener;
        frame.setOnLongClickListener(new ButtonLongClickListener(this, longClickListener));
    }

    public void setName(String name) {
        // Null is treated as empty, and an empty name hides the label instead of showing blank
        // text.
        if (name == null) name = "";
        if (name.isEmpty()) this.name.setVisibility(GONE);
        else {
            this.name.setVisibility(VISIBLE);
            this.name.setText(name);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setSwipeListener(ChartListener swipeListener) {
        this.swipeListener = swipeListener;
        // The touch adapter is installed on the frame, not on this view, so it sees the same
        // touches as the click adapter.
        frame.setOnTouchListener(new ButtonTouchAdapter(this, swipeListener));
    }

    public void setTextSize(float sizePixels){
        // 0 means "keep the current size"; otherwise the value is applied in pixels, not sp.
        if (sizePixels == 0) return;
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePixels);
    }

    /**
     * Static access to the swipe start and end Y positions that the touch handling stores in this
     * view.
     */
    public static float getY1(ButtonView view) {
        return view.y1;
    }

    public static void setY1(ButtonView view, float y1) {
        view.y1 = y1;
    }

    public static float getY2(ButtonView view) {
        return view.y2;
    }

    public static void setY2(ButtonView view, float y2) {
        view.y2 = y2;
    }
}
