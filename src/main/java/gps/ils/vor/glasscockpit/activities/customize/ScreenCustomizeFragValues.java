/*
 * Lets the user choose which value label each on-screen slot, the two compass slots and the track
 * checkbox show, and how many portrait rows or landscape rows and columns the map screen uses.
 * onCreateView picks a layout and a button-ID table from the pager's screenDisplaying and
 * orientation, inflates the layout, wires the listeners, then calls modelToUi to copy the pager's
 * current state into the widgets. Every choice is written straight into fields and arrays held by
 * the pager, so this fragment keeps only the root view, the active ID table and the label style. A
 * button's position in the active ID table is its index into pager.labelsList. Choosing four
 * portrait rows or two landscape columns needs FIFLicence.isNewFeaturesOk().
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import com.alanvan.segmented_control.SegmentedControlButton;
import com.alanvan.segmented_control.SegmentedControlGroup;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg.OnDetachedFromWindow;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg.OnMenuItemClickListener;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.FIFLicence;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ScreenCustomizeFragValues extends ScreenCustomizeFragBase {

/**
 * Twenty-four slot buttons for the map layout: indexes 0 to 11 form the first column, by row, and
 * 12 to 23 the second column, so the button at index r+12 sits beside the one at r.
 */
private static final int[] BTN_IDS_MAP=new int[]{
    R.id.btnmap0,R.id.btnmap1,R.id.btnmap2,R.id.btnmap3, 
    R.id.btnmap4,R.id.btnmap5,R.id.btnmap6,R.id.btnmap7, 
    R.id.btnmap8,R.id.btnmap9,R.id.btnmap10,R.id.btnmap11,
    R.id.btnmap12,R.id.btnmap13,R.id.btnmap14,R.id.btnmap15, 
    R.id.btnmap16,R.id.btnmap17,R.id.btnmap18,R.id.btnmap19,
    R.id.btnmap20,R.id.btnmap21,R.id.btnmap22,R.id.btnmap23};

/**
 * Left/right pairs by row; BTN_IDS_SMALL starts with the same IDs because each table belongs to a
 * different layout.
 */
private static final int[] BTN_IDS_LEFT_RIGHT=new int[]{
    R.id.left0,R.id.right0,R.id.left1,R.id.right1, 
    R.id.left2,R.id.right2
    };

private static final int[] BTN_IDS_ILS_LAND=new int[]{
    R.id.btn0,R.id.btn1,R.id.btn2,R.id.btn3, 
    R.id.btn4,R.id.btn5
        };

private static final int[] BTN_IDS_SMALL=new int[]{
    R.id.left0,R.id.right0,R.id.left1,R.id.right1,
    R.id.left2,R.id.right2,R.id.left3,R.id.right3,
    R.id.left4,R.id.right4};

/**
 * Segment i stands for a landscape row count of 8+i; setLandscapeRowsTextColor depends on this
 * order.
 */
private static final int[] LANDSCAPE_ROW_SEGMENT_IDS=new int[]{
    R.id.landscapeRows8,
    R.id.landscapeRows9,
    R.id.landscapeRows10,
    R.id.landscapeRows11,
    R.id.landscapeRows12};


/**
 * Stays null until onCreateView inflates the layout; modelToUi returns early while it is null.
 */
private View root=null;
/**
 * Replaced in onCreateView to match the inflated layout; a position in this array is an index into
 * pager.labelsList.
 */
private int[] btnIds=BTN_IDS_MAP;

/**
 * True in portrait, where button labels put the abbreviation and the description on separate
 * lines.
 */
private boolean stackedLabels=false;



/**
 * A count of 4 shows the third and fourth rows, 3 shows only the third, and any other count, such
 * as 2, hides both. Layouts without these rows are left alone.
 */
private void enablePortraitRows(int num)
{
    View r1=root.findViewById(R.id.tableRow0ThirdLine);
    View r2=root.findViewById(R.id.tableRow0ForthLine);
    if (r1==null || r2==null)
        return;
    switch (num)
    {
    case 4:
        r1.setVisibility(View.VISIBLE);
        r2.setVisibility(View.VISIBLE);
        return;
    case 3:
        r1.setVisibility(View.VISIBLE);
        r2.setVisibility(View.GONE);
        return;
    default:
        r1.setVisibility(View.GONE);
        r2.setVisibility(View.GONE);
        return;
    }
}


/**
 * Single-line form used for menu items whatever the orientation; a type past the end of the
 * abbreviation table gives an empty string.
 */
private static String getAbbreviationAndDescriptionHtml(int type)
{
    if (type>=OpenGLLabel.typeAbrev.length)
        return "";
    return "<b>"+OpenGLLabel.typeAbrev[type]+"</b> - "+OpenGLLabel.typeDescr[type];
}



/**
 * Same text as the menu items, but split with a line break when stackedLabels is set.
 */
private String getButtonLabelHtml(int type)
{
    if (type>=OpenGLLabel.typeAbrev.length)
	return "";
    if (stackedLabels)
       return "<b>"+OpenGLLabel.typeAbrev[type]+"</b><br>"+OpenGLLabel.typeDescr[type];
    else
       return "<b>"+OpenGLLabel.typeAbrev[type]+"</b> - "+OpenGLLabel.typeDescr[type];
}


/**
 * Builds a single-column HTML menu from the compass label order and marks the type now held in
 * compassLabels[compassIdx] as selected. The chosen value is written back into the pager and shown
 * on the button at once.
 */
@SuppressLint("ClickableViewAccessibility")
private void selectCompassItemDlg(Button b,int compassIdx)
{
    final ScreenCustomizePager p=getPager();
    CustomMenu customMenu=new CustomMenu(p);
    customMenu.setColumnNum(1, 1);
    customMenu.setType(3);
    customMenu.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
    customMenu.setHasHtmlTags(true);
    for (int i=0;i<OpenGLLabel.typeCompassOrder.length;i++)
    {
        String itemName=getAbbreviationAndDescriptionHtml(OpenGLLabel.typeCompassOrder[i]);

        int type=OpenGLLabel.typeCompassOrder[i];
        CustomMenu.Item mi=customMenu.addMenuItem(type,-1,itemName ,
                "",-1);
        if (type==p.compassLabels[compassIdx])
            mi.setSelected(true);
    }
    OnMenuItemClickListener listener=new OnMenuItemClickListener(){
	    @Override
	    public void menuItemPressed(int idx, int menuId) {
            // The first callback argument is stored as the label type, matching the type passed as
            // the first argument of addMenuItem.
            p.compassLabels[compassIdx]=idx;
            setButtonTextAndUnderline(b, idx);
	    }};
    OnDetachedFromWindow onDetached=new OnDetachedFromWindow(){
            @Override
	public void detachedFromWindow() {
	    
	}};
	// The detach callback does nothing; the dialog is shown only while the pager activity is not
	// finishing.
	CustomMenuDlg menuDlg=new CustomMenuDlg(p, customMenu,-1,listener,onDetached,p.getHideUi());
	menuDlg.setTitleBarVisibility(1);
	if (!p.isFinishing())
	    menuDlg.show();
}


/**
 * Same menu as the compass dialog, but built from the general label order and tied to the slot at
 * labelsList[idx].
 */
@SuppressLint("ClickableViewAccessibility")
private void selectItemDlg(Button b,int idx)
{
// Copy of the slot index that the menu listener below captures.
int browserIdx=idx;
    final ScreenCustomizePager p=getPager();
    CustomMenu customMenu=new CustomMenu(p);
    customMenu.setColumnNum(1, 1);
    customMenu.setType(3);
    customMenu.setRootTitle(R.string.OtherMenuHeaders_SelectValue);
    customMenu.setHasHtmlTags(true);
    for (int i=0;i<OpenGLLabel.typeOrder.length;i++)
    {
        String itemName=getAbbreviationAndDescriptionHtml(OpenGLLabel.typeOrder[i]);

        int type=OpenGLLabel.typeOrder[i];
        CustomMenu.Item mi=customMenu.addMenuItem(type,-1,itemName ,
                "",-1);
        if (p.labelsList[idx]==type)
            mi.setSelected(true);
    }
	OnMenuItemClickListener listener=new OnMenuItemClickListener(){
	    @Override
	    public void menuItemPressed(int btnIdx, int menuId) {
            // Writes the picked type into the pager's slot entry, so the model changes before any
            // later modelToUi call.
            p.labelsList[browserIdx]=btnIdx;
            setButtonTextAndUnderline(b, btnIdx);
	    }};
    OnDetachedFromWindow onDetached=new OnDetachedFromWindow(){
            @Override
	public void detachedFromWindow() {
	    
	}};
	CustomMenuDlg menuDlg=new CustomMenuDlg(p, customMenu,-1,listener,onDetached,p.getHideUi());
	menuDlg.setTitleBarVisibility(1);
	if (!p.isFinishing())
	    menuDlg.show();
    
}

/**
 * Underlining is toggled by OR-ing in or masking out only UNDERLINE_TEXT_FLAG, so the button's
 * other paint flags are kept.
 */
private void setButtonTextAndUnderline(Button b,int type)
{
    b.setText(Html.fromHtml(getButtonLabelHtml(type)));
    if (OpenGLLabel.isUnderline(type))
        b.setPaintFlags(b.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
    else
        b.setPaintFlags(b.getPaintFlags()&(~Paint.UNDERLINE_TEXT_FLAG));
}


/**
 * Only the segment matching num (1 or 2) gets the selected color; any other value leaves both
 * unselected.
 */
private void setLandscapeColumnsTextColor(int num)
{
    int u=ContextCompat.getColor(getPager(), R.color.textview_text_normal);
    int s=ContextCompat.getColor(getPager(), R.color.selected_color);
    SegmentedControlButton b1=root.findViewById(R.id.landscapeCol1);
    SegmentedControlButton b2=root.findViewById(R.id.landscapeCol2);
    b1.setTextColor(num==1?s:u);
    b2.setTextColor(num==2?s:u);
}


/**
 * Only rows 8 to 11 depend on the row count; rows 0 to 7 are never hidden here. Example with
 * rowNum 10 and colNum 1: indexes 8 and 9 are visible, 10 and 11 are GONE; partners 20 and 21 are
 * INVISIBLE, keeping their space; 22 and 23 are GONE; 12 to 19 are INVISIBLE.
 */
private void setLandscapeRowNumButtonsVisibility(int rowNum,int colNum)
{
    for (int rowIdx=8;rowIdx<=11;rowIdx++)
    {
        boolean show=false;
        if (rowIdx<rowNum)
            show|=true;
        root.findViewById(BTN_IDS_MAP[rowIdx]).setVisibility(show?View.VISIBLE:View.GONE);
        root.findViewById(BTN_IDS_MAP[rowIdx+12]).setVisibility(show?(colNum==2?View.VISIBLE:View.INVISIBLE):View.GONE);
    }
    // The second-column buttons for rows 0 to 7 only take space when there is one column, and
    // never collapse.
    for (int idx=12;idx<=19;idx++)
        root.findViewById(BTN_IDS_MAP[idx]).setVisibility((colNum==2)?View.VISIBLE:View.INVISIBLE);
    
}

private void setLandscapeRowsTextColor(int num)
{
    int u=ContextCompat.getColor(getPager(), R.color.textview_text_normal);
    int s=ContextCompat.getColor(getPager(), R.color.selected_color);
    // Turns the row count into a segment index; for example 10 rows gives index 2, which is
    // landscapeRows10.
    int currentIdx=(num-8);
    for (int i=0;i<LANDSCAPE_ROW_SEGMENT_IDS.length;i++)
    {
        SegmentedControlButton b=root.findViewById(LANDSCAPE_ROW_SEGMENT_IDS[i]);
        b.setTextColor((currentIdx==i)?s:u);
    }
}
    
	
	


/**
 * Buttons missing from the inflated layout are skipped, since each layout holds only some of the
 * IDs; index is captured so each button edits its own slot.
 */
private void setListeners()
{
    for (int i=0;i<btnIds.length;i++)
    {
        Button b=root.findViewById(btnIds[i]);
        if (b==null)
            continue;
        
	final int index=i;
        b.setOnClickListener(new OnClickListener(){
	    @Override
	    public void onClick(View v) {
                selectItemDlg((Button)v, index);
	    }});
    }
    root.findViewById(R.id.valueCompassTop).setOnClickListener(new OnClickListener(){
	    @Override
	    public void onClick(View v) {
                selectCompassItemDlg((Button)v,0);
	    }});
    root.findViewById(R.id.valueCompassBottom).setOnClickListener(new OnClickListener(){
	    @Override
	    public void onClick(View v) {
                selectCompassItemDlg((Button)v,1);
	    }});
    // The track checkbox is optional; when it is present, its checked state is copied into the
    // pager on each click.
    CheckBox trk=  root.findViewById(R.id.showTrk);
    if (trk!=null)
	trk.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
		    final ScreenCustomizePager p=getPager();
		    p.showTrk=((CheckBox)v).isChecked();
		}});
    setSegmentListeners();
}

private void setPortraitRowsTextColor(int num)
{
    int u=ContextCompat.getColor(getPager(), R.color.textview_text_normal);
    int s=ContextCompat.getColor(getPager(), R.color.selected_color);
    SegmentedControlButton b1=root.findViewById(R.id.portraitRows2);
    SegmentedControlButton b2=root.findViewById(R.id.portraitRows3);
    SegmentedControlButton b3=root.findViewById(R.id.portraitRows4);
    b1.setTextColor(num==2?s:u);
    b2.setTextColor(num==3?s:u);
    b3.setTextColor(num==4?s:u);
}

/**
 * Each segment's index is shifted by an offset to get a count: portrait rows index+2, landscape
 * rows index+8, landscape columns index+1. Missing segment groups are skipped.
 */
private void setSegmentListeners()
{
    SegmentedControlGroup g=root.findViewById(R.id.portraitRowsSegment);
    if (g!=null)
    {
        g.setOnSelectedOptionChangeCallback(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer segmentIndex)
            {
                int newNum=segmentIndex+2;
                ScreenCustomizePager p=getPager();
                // Without the licence, the pager's onLicenceFinish is called and the method
                // returns before the row count, highlight or row visibility change.
                if (newNum==4 && !FIFLicence.isNewFeaturesOk())
                {
                    p.onLicenceFinish();
                    return null;
                }
                p.portraitRowNum=newNum;
                setPortraitRowsTextColor(newNum);
                enablePortraitRows(newNum);
                return null;
            }
        });
    }
    g=root.findViewById(R.id.landscapeRowsSegment);
    if (g!=null)
    {
        g.setOnSelectedOptionChangeCallback(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer segmentIndex)
            {
                int newNum=segmentIndex+8;
                ScreenCustomizePager p=getPager();
                p.landscapeRowNum=newNum;
                setLandscapeRowsTextColor(p.landscapeRowNum);
                // Visibility is recomputed with the current column count, because both values
                // decide which buttons show.
                setLandscapeRowNumButtonsVisibility(p.landscapeRowNum, p.landscapeColumnNum);
                return null;
            }
        });
    }


    g=root.findViewById(R.id.landscapeColumnsSegment);
    if (g!=null)
    {
        g.setOnSelectedOptionChangeCallback(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer segmentIndex)
            {
                int newNum=segmentIndex+1;
                ScreenCustomizePager p=getPager();
                // Two columns are gated the same way as four portrait rows; one column is always
                // accepted.
                if (newNum==2 && !FIFLicence.isNewFeaturesOk())
                {
                    p.onLicenceFinish();
                    return null;
                }
                p.landscapeColumnNum=newNum;
                setLandscapeColumnsTextColor(p.landscapeColumnNum);
                setLandscapeRowNumButtonsVisibility(p.landscapeRowNum, p.landscapeColumnNum);
                return null;
            }
        });
    }
}

/**
 * Refreshes every slot, compass button and the checkbox from the pager, then touches the row and
 * column segments only when screenDisplaying is 3.
 */
@Override
public void modelToUi()
{
    if (root==null)
	return;
    ScreenCustomizePager pager=getPager();
    for (int i=0;i<btnIds.length;i++)
    {
        Button b=root.findViewById(btnIds[i]);
        if (b==null)
            continue;
        setButtonTextAndUnderline(b,pager.labelsList[i]);
    }
    setButtonTextAndUnderline((Button)root.findViewById(R.id.valueCompassTop),pager.compassLabels[0]);
    setButtonTextAndUnderline((Button)root.findViewById(R.id.valueCompassBottom),pager.compassLabels[1]);
    
    CheckBox trk=  root.findViewById(R.id.showTrk);
    if (trk!=null)
        trk.setChecked(pager.showTrk);
    
    if (pager.screenDisplaying!=3)
        return;
    
    if (pager.landscape)
    {
        SegmentedControlGroup g=root.findViewById(R.id.landscapeRowsSegment);
        // Segment indexes are the inverse of the offsets in setSegmentListeners, for example 10
        // rows goes back to index 2.
        g.setSelectedIndex(pager.landscapeRowNum-8,false);
        g=root.findViewById(R.id.landscapeColumnsSegment);
        
        g.setSelectedIndex(pager.landscapeColumnNum-1,false);
        setLandscapeRowsTextColor(pager.landscapeRowNum);
        setLandscapeColumnsTextColor(pager.landscapeColumnNum);
        setLandscapeRowNumButtonsVisibility(pager.landscapeRowNum, pager.landscapeColumnNum);
    }
    else
    {
        SegmentedControlGroup g=root.findViewById(R.id.portraitRowsSegment);
        g.setSelectedIndex(pager.portraitRowNum-2,false);
        setPortraitRowsTextColor(pager.portraitRowNum);
        enablePortraitRows(pager.portraitRowNum);
    }
}


/**
 * Types 0, 1 and 2 get their own layout and ID table; any other value, including 3, uses the map
 * layout with all twenty-four slots.
 */
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

    ScreenCustomizePager pager=getPager();
    int layout=R.layout.frag_screen_customize_values;
    switch (pager.screenDisplaying)
    {
        case 0:
            // The ILS screen uses a different ID table in landscape than in portrait.
            btnIds= pager.landscape?BTN_IDS_ILS_LAND:BTN_IDS_LEFT_RIGHT;
            layout=R.layout.frag_screen_customize_values_ils;
            break;
        case 1:
            btnIds= BTN_IDS_LEFT_RIGHT;
            layout=R.layout.frag_screen_customize_values_terrain;
            break;
        case 2:
            {
                btnIds=BTN_IDS_SMALL;
                layout=R.layout.frag_screen_customize_values_small;
                break;
            }
        default:
            btnIds= BTN_IDS_MAP;
            layout=R.layout.frag_screen_customize_values;
            break;
    }
    stackedLabels=!pager.landscape;
    root=inflater.inflate(layout,container,false);
    // Listeners are attached before modelToUi fills the widgets; root must already be set, or
    // modelToUi returns without filling them.
    setListeners();
    modelToUi();
    return root;
}

}
