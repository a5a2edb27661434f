/*
 * Lets the user edit the fill and outline colour of each airspace category, working on an
 * AirspaceColors object the dialog builds from the one it is given. onCreate loads the layout,
 * tints every swatch button from that object through setColors, then makes the dialog the click
 * handler of every button. Clicking a swatch opens a ColorSelectDlg whose callback writes the
 * picked channels into the matching GLColor held by mColors and repaints that swatch. OK dismisses
 * the dialog and hands mColors to the listener, while Cancel only dismisses, so the listener hears
 * nothing.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

//**************************************************************************************************************
//*******************************************   AirspaceColorsDlg   ********************************************
//**************************************************************************************************************
public class AirspaceColorsDlg extends Dialog implements View.OnClickListener
{
    /**
     * The object all edits land in: each colour pick sets the channels of one of its GLColor
     * members in place, and OKPressed passes this same object to the listener.
     */
    AirspaceColors mColors;
    /**
     * Called only from OKPressed and never null-checked there, so it must be non-null whenever the
     * OK button can be pressed.
     */
    OnColorChangedListener mListener;
    /**
     * Chooses between the plain show and the one that hides the system UI.
     */
    private boolean mHideUI = false;

    //*****************************************   AirspaceColorsDlg   *****************************************
    public AirspaceColorsDlg (Context context, AirspaceColors colors, OnColorChangedListener listener, boolean bHideUI)
    {
        super (context);
        // Building a new AirspaceColors from the argument gives the dialog its own object to edit
        // and to return on OK.
        mColors = new AirspaceColors (colors);
        mListener = listener;
        mHideUI = bHideUI;
    } // AirspaceColorsDlg

    //**************************************************   onCreate   **************************************************
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, otherwise the
        // call throws.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView (R.layout.airspace_colors_dlg);
        // setColors and setListeners both look up views with findViewById, which only finds them
        // once setContentView has loaded the layout.
        setColors();
        setListeners();
    } // onCreate

    //***************************************************   show   *************************************************
    @Override
    public void show()
    {
        if (mHideUI) {
            // The window is shown while it is not focusable, the system UI is hidden on its decor
            // view, and only then is focus allowed again, so the dialog appearing does not bring
            // the system bars back.
            getWindow().setFlags (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideAndroidUI (getWindow().getDecorView());
            // Without clearing the flag the dialog would keep ignoring input focus, so keys and
            // touches would not reach its buttons.
            getWindow().clearFlags (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    } // show

    //**************************************************   setListeners   ****************************************************
    private void setListeners()
    {
        // OK and Cancel are ImageButtons while the swatches are plain Buttons, so each cast must
        // match the view type in airspace_colors_dlg.
        ImageButton bt = (ImageButton) findViewById (R.id.cancelButton);
        bt.setOnClickListener (this);
        bt = (ImageButton) findViewById (R.id.okButton);
        bt.setOnClickListener (this);

        // Every swatch gets the dialog as its listener, and onClick then works out which one was
        // pressed; a new category needs its two ids here, in setColors and in onClick.
        Button bu = (Button) findViewById (R.id.notDefinedFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.notDefinedOutline);
        bu.setOnClickListener (this);

        bu = (Button) findViewById (R.id.specialUseFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.specialUseOutline);
        bu.setOnClickListener (this);

        bu = (Button) findViewById (R.id.tmzFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.tmzOutline);
        bu.setOnClickListener (this);

        bu = (Button) findViewById (R.id.rmzFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.rmzOutline);
        bu.setOnClickListener (this);

        bu = (Button) findViewById (R.id.parkFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.parkOutline);
        bu.setOnClickListener (this);

        bu = (Button) findViewById (R.id.firFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.firOutline);
        bu.setOnClickListener (this);

        bu = (Button) findViewById (R.id.paraFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.paraOutline);
        bu.setOnClickListener (this);

        bu = (Button) findViewById (R.id.golfFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.golfOutline);
        bu.setOnClickListener (this);

        bu = (Button) findViewById (R.id.araFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.araOutline);
        bu.setOnClickListener (this);

        bu = (Button) findViewById (R.id.ctrFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.ctrOutline);
        bu.setOnClickListener (this);

        // ATZ is registered here between CTR and class A, but its colours live at index 8 of the
        // mZoneCon arrays.
        bu = (Button) findViewById (R.id.atzFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.atzOutline);
        bu.setOnClickListener (this);

        // The class A to G rows use indexes 1 to 7 of mZoneCon_F and mZoneCon_O in both setColors
        // and onClick.
        bu = (Button) findViewById (R.id.classAFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.classAOutline);
        bu.setOnClickListener (this);

        bu = (Button) findViewById (R.id.classBFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.classBOutline);
        bu.setOnClickListener (this);

        bu = (Button) findViewById (R.id.classCFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.classCOutline);
        bu.setOnClickListener (this);

        bu = (Button) findViewById (R.id.classDFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.classDOutline);
        bu.setOnClickListener (this);

        bu = (Button) findViewById (R.id.classEFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.classEOutline);
        bu.setOnClickListener (this);

        bu = (Button) findViewById (R.id.classFFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.classFOutline);
        bu.setOnClickListener (this);

        bu = (Button) findViewById (R.id.classGFill);
        bu.setOnClickListener (this);
        bu = (Button) findViewById (R.id.classGOutline);
        bu.setOnClickListener (this);

    } // setListeners

    //***************************************************   setColorToButton   *************************************************
    private void setColorToButton (GLColor color, int buttonID)
    {
        // A null colour leaves the button as the layout drew it instead of failing on the field
        // reads below.
        if (color == null)
            return;
        Button bt = (Button) findViewById (buttonID);
        // MULTIPLY tints the button's background drawable with the RGB channels, and alpha is
        // fixed at 255 so the swatch shows the hue at full opacity whatever the stored alpha.
        bt.getBackground().setColorFilter (Color.argb(255, ColorSelectDlg.RGBF(color.r), ColorSelectDlg.RGBF(color.g), ColorSelectDlg.RGBF(color.b)), PorterDuff.Mode.MULTIPLY);
        // Alpha is shown as text instead of as tint; concatenating with "" turns the value into a
        // string, whereas an int passed to setText would be read as a resource id.
        bt.setText (""  + ColorSelectDlg.RGBF(color.a));
        // GetTextColor picks the text colour from the same RGB channels as the tint, so the alpha
        // number matches the swatch behind it.
        bt.setTextColor (ColorSelectDlg.GetTextColor(color.r, color.g, color.b));
    } // setColorToButton

    //***************************************************   setAirspaceColor   *************************************************
    private void setAirspaceColor (GLColor colorFill, GLColor colorOutline, int fillID, int outlineID)
    {
        // Fill and outline go through setColorToButton separately, so a null fill does not stop
        // the outline from being painted.
        setColorToButton (colorFill, fillID);
        setColorToButton (colorOutline, outlineID);
    } // setAirspaceColor

    //*****************************************************   setColors   ********************************************************
    private void setColors()
    {
        // Each call ties one AirspaceColors pair to its two buttons; the class rows take mZoneCon
        // indexes 1 to 7 and ATZ takes index 8, matching the onClick branches.
        setAirspaceColor (mColors.mUndef_F, mColors.mUndef_O, R.id.notDefinedFill, R.id.notDefinedOutline);
        setAirspaceColor (mColors.mZodan_F, mColors.mZodan_O, R.id.specialUseFill, R.id.specialUseOutline);
        setAirspaceColor (mColors.mTMZ_F, mColors.mTMZ_O, R.id.tmzFill, R.id.tmzOutline);
        setAirspaceColor (mColors.mRMZ_F, mColors.mRMZ_O, R.id.rmzFill, R.id.rmzOutline);
        setAirspaceColor (mColors.mPark_F, mColors.mPark_O, R.id.parkFill, R.id.parkOutline);
        setAirspaceColor (mColors.mFIR_F, mColors.mFIR_O, R.id.firFill, R.id.firOutline);
        setAirspaceColor (mColors.mPara_F, mColors.mPara_O, R.id.paraFill, R.id.paraOutline);
        setAirspaceColor (mColors.mGolf_F, mColors.mGolf_O, R.id.golfFill, R.id.golfOutline);
        setAirspaceColor (mColors.mARA_F, mColors.mARA_O, R.id.araFill, R.id.araOutline);
        setAirspaceColor (mColors.mCTR_F, mColors.mCTR_O, R.id.ctrFill, R.id.ctrOutline);
        setAirspaceColor (mColors.mZoneCon_F[1], mColors.mZoneCon_O[1], R.id.classAFill, R.id.classAOutline);
        setAirspaceColor (mColors.mZoneCon_F[2], mColors.mZoneCon_O[2], R.id.classBFill, R.id.classBOutline);
        setAirspaceColor (mColors.mZoneCon_F[3], mColors.mZoneCon_O[3], R.id.classCFill, R.id.classCOutline);
        setAirspaceColor (mColors.mZoneCon_F[4], mColors.mZoneCon_O[4], R.id.classDFill, R.id.classDOutline);
        setAirspaceColor (mColors.mZoneCon_F[5], mColors.mZoneCon_O[5], R.id.classEFill, R.id.classEOutline);
        setAirspaceColor (mColors.mZoneCon_F[6], mColors.mZoneCon_O[6], R.id.classFFill, R.id.classFOutline);
        setAirspaceColor (mColors.mZoneCon_F[7], mColors.mZoneCon_O[7], R.id.classGFill, R.id.classGOutline);
        setAirspaceColor (mColors.mZoneCon_F[8], mColors.mZoneCon_O[8], R.id.atzFill, R.id.atzOutline);
    } // setColors

    //***************************************************   openColorSelectDlg   ****************************************
    private void openColorSelectDlg (GLColor color, int buttonID)
    {
        // The anonymous listener captures color and buttonID; because color is the very GLColor
        // held by mColors, setting its fields changes mColors with no further bookkeeping. The
        // title passed is empty.
        ColorSelectDlg dlg = new ColorSelectDlg (getContext(), color, "", new ColorSelectDlg.OnColorChangedListener()
        {
            //****************************************************   colorChanged   *****************************************
            public void colorChanged (float r, float g, float b, float a)
            {
                // All four channels, alpha included, are copied from the picker's callback onto
                // the stored colour.
                color.r = r;
                color.g = g;
                color.b = b;
                color.a = a;
                // Repainting at once keeps the swatch in step with what OK will hand over.
                setColorToButton (color, buttonID);
            } // colorChanged
        });
        // The picker opens on top while this dialog stays open; it is not given the mHideUI
        // setting.
        dlg.show();
    } // openColorSelectDlg

    //**************************************************   onClick   *****************************************
    @Override
    public void onClick (View v)
    {
        // Views are told apart by identity against findViewById on every click, and a view
        // matching none of the ids falls through without effect.
        if (v == findViewById (R.id.cancelButton)) {
            // Any exception from dismiss is ignored, so Cancel never propagates an error to the
            // caller.
            try {
                dismiss();
            } catch (Exception e) {}
        }
        else if (v == findViewById (R.id.okButton)) {
            // OK is the only path that reports colours back; Cancel leaves the listener uncalled.
            OKPressed();
        }
        else if (v == findViewById (R.id.notDefinedFill)) {
            openColorSelectDlg (mColors.mUndef_F, R.id.notDefinedFill);
        }
        else if (v == findViewById (R.id.notDefinedOutline)) {
            openColorSelectDlg (mColors.mUndef_O, R.id.notDefinedOutline);
        }
        else if (v == findViewById (R.id.specialUseFill)) {
            openColorSelectDlg (mColors.mZodan_F, R.id.specialUseFill);
        }
        else if (v == findViewById (R.id.specialUseOutline)) {
            openColorSelectDlg (mColors.mZodan_O, R.id.specialUseOutline);
        }
        else if (v == findViewById (R.id.tmzFill)) {
            openColorSelectDlg (mColors.mTMZ_F, R.id.tmzFill);
        }
        else if (v == findViewById (R.id.tmzOutline)) {
            openColorSelectDlg (mColors.mTMZ_O, R.id.tmzOutline);
        }
        else if (v == findViewById (R.id.rmzFill)) {
            openColorSelectDlg (mColors.mRMZ_F, R.id.rmzFill);
        }
        else if (v == findViewById (R.id.rmzOutline)) {
            openColorSelectDlg (mColors.mRMZ_O, R.id.rmzOutline);
        }
        else if (v == findViewById (R.id.parkFill)) {
            openColorSelectDlg (mColors.mPark_F, R.id.parkFill);
        }
        else if (v == findViewById (R.id.parkOutline)) {
            openColorSelectDlg (mColors.mPark_O, R.id.parkOutline);
        }
        else if (v == findViewById (R.id.firFill)) {
            openColorSelectDlg (mColors.mFIR_F, R.id.firFill);
        }
        else if (v == findViewById (R.id.firOutline)) {
            openColorSelectDlg (mColors.mFIR_O, R.id.firOutline);
        }
        else if (v == findViewById (R.id.paraFill)) {
            openColorSelectDlg (mColors.mPara_F, R.id.paraFill);
        }
        else if (v == findViewById (R.id.paraOutline)) {
            openColorSelectDlg (mColors.mPara_O, R.id.paraOutline);
        }
        else if (v == findViewById (R.id.golfFill)) {
            openColorSelectDlg (mColors.mGolf_F, R.id.golfFill);
        }
        else if (v == findViewById (R.id.golfOutline)) {
            openColorSelectDlg (mColors.mGolf_O, R.id.golfOutline);
        }
        else if (v == findViewById (R.id.araFill)) {
            openColorSelectDlg (mColors.mARA_F, R.id.araFill);
        }
        else if (v == findViewById (R.id.araOutline)) {
            openColorSelectDlg (mColors.mARA_O, R.id.araOutline);
        }
        else if (v == findViewById (R.id.ctrFill)) {
            openColorSelectDlg (mColors.mCTR_F, R.id.ctrFill);
        }
        else if (v == findViewById (R.id.ctrOutline)) {
            openColorSelectDlg (mColors.mCTR_O, R.id.ctrOutline);
        }
        else if (v == findViewById (R.id.atzFill)) {
            // ATZ uses index 8, the same slot setColors reads for atzFill and atzOutline.
            openColorSelectDlg (mColors.mZoneCon_F[8], R.id.atzFill);
        }
        else if (v == findViewById (R.id.atzOutline)) {
            openColorSelectDlg (mColors.mZoneCon_O[8], R.id.atzOutline);
        }
        else if (v == findViewById (R.id.classAFill)) {
            // Class A starts at index 1 of mZoneCon, and each later class moves one index up,
            // through class G at 7.
            openColorSelectDlg (mColors.mZoneCon_F[1], R.id.classAFill);
        }
        else if (v == findViewById (R.id.classAOutline)) {
            openColorSelectDlg (mColors.mZoneCon_O[1], R.id.classAOutline);
        }
        else if (v == findViewById (R.id.classBFill)) {
            openColorSelectDlg (mColors.mZoneCon_F[2], R.id.classBFill);
        }
        else if (v == findViewById (R.id.classBOutline)) {
            openColorSelectDlg (mColors.mZoneCon_O[2], R.id.classBOutline);
        }
        else if (v == findViewById (R.id.classCFill)) {
            openColorSelectDlg (mColors.mZoneCon_F[3], R.id.classCFill);
        }
        else if (v == findViewById (R.id.classCOutline)) {
            openColorSelectDlg (mColors.mZoneCon_O[3], R.id.classCOutline);
        }
        else if (v == findViewById (R.id.classDFill)) {
            openColorSelectDlg (mColors.mZoneCon_F[4], R.id.classDFill);
        }
        else if (v == findViewById (R.id.classDOutline)) {
            openColorSelectDlg (mColors.mZoneCon_O[4], R.id.classDOutline);
        }
        else if (v == findViewById (R.id.classEFill)) {
            openColorSelectDlg (mColors.mZoneCon_F[5], R.id.classEFill);
        }
        else if (v == findViewById (R.id.classEOutline)) {
            openColorSelectDlg (mColors.mZoneCon_O[5], R.id.classEOutline);
        }
        else if (v == findViewById (R.id.classFFill)) {
            openColorSelectDlg (mColors.mZoneCon_F[6], R.id.classFFill);
        }
        else if (v == findViewById (R.id.classFOutline)) {
            openColorSelectDlg (mColors.mZoneCon_O[6], R.id.classFOutline);
        }
        else if (v == findViewById (R.id.classGFill)) {
            openColorSelectDlg (mColors.mZoneCon_F[7], R.id.classGFill);
        }
        else if (v == findViewById (R.id.classGOutline)) {
            openColorSelectDlg (mColors.mZoneCon_O[7], R.id.classGOutline);
        }
    } // onClick

    //**************************************************   OKPressed   ***************************************************
    private void OKPressed()
    {
        try {
            // The dialog is dismissed before the listener runs, and because errors from dismiss
            // are ignored the listener is still called if dismissing fails.
            dismiss();
        } catch (Exception e) {}
        // The listener receives mColors itself, carrying every colour change made while the dialog
        // was open.
        mListener.onColorsChanged (mColors);
    } // OKPressed

    //**************************************************   OnColorChangedListener   **************************************
    public interface OnColorChangedListener
    {
        /**
         * The single callback through which OK delivers the edited AirspaceColors to the code that
         * opened the dialog.
         */
        void onColorsChanged (AirspaceColors colors);
    } // OnColorChangedListener
} // AirspaceColorsDlg
//**************************************************************************************************************
//*******************************************   AirspaceColorsDlg   ********************************************
//**************************************************************************************************************
