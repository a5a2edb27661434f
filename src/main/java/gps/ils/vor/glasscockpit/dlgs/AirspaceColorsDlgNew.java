/*
 * Lets the user edit airspace colors per country and hands the result back only when the title
 * bar's right button is pressed. onCreate builds a sticky-header RecyclerView whose adapter shows
 * the color set for the current country code, which starts as "all". The country button opens a
 * CustomMenuDlg, and the chosen entry updates countryCode and reloads the list through setCountry.
 * A static flag is set in onCreate and cleared on detach or by resetOpened, so callers can check
 * isAlreadyOpened before opening a second instance.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shuhart.stickyheader.StickyHeaderItemDecorator;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.adapters.AirspaceColorsAdapter;
import gps.ils.vor.glasscockpit.opengl.AirspaceCountryColorsHelper;
import gps.ils.vor.glasscockpit.views.TitleBarActions;
import gps.ils.vor.glasscockpit.views.TitleBarView;

public class AirspaceColorsDlgNew  extends Dialog implements View.OnClickListener {
    /**
     * Static, so all instances share it; the class never checks it itself, so callers must read it
     * through isAlreadyOpened before showing the dialog.
     */
    private static boolean isOpened = false;//If dialog is already opened, it is not possible to open it again

    public interface OkClickListener {
        void onOkClicked(AirspaceCountryColorsHelper colorHelper);
    }

    private int showType;
    private OkClickListener listener;
    private AirspaceColorsAdapter adapter;
    private boolean hideUi;//hide ui flag
    private AirspaceCountryColorsHelper colorHelper;
    private RecyclerView recyclerView;
    private Button countryButton;
    private LinearLayoutManager listLayoutManager;

    /**
     * The value "all" goes with menu item 0 both ways: onChangeCountry preselects item 0 for it,
     * and picking item 0 sets it back to "all".
     */
    private String countryCode="all";

    //Constructor

    /**
     * AirspaceColorsDlg - dialog showing user defined airspace colors
     * @param context the context
     * @param colorHelper airspace color helper with country colors
     * @param hide_ui true if dialog needs to be shown over the whole screen
     * @param showType type of color dialog (1 shows airspace patterns)
     * @param listener listener of dialog closing
     */
    public AirspaceColorsDlgNew(Context context, AirspaceCountryColorsHelper colorHelper, boolean hide_ui, int showType, OkClickListener listener) {
        super(context);
        // A new helper is built from the given one, and the OK callback gets that new instance,
        // not the caller's, so the back button leaves the caller's object untouched by the dialog.
        this.colorHelper= new AirspaceCountryColorsHelper(colorHelper);
        hideUi = hide_ui;
        this.showType=showType;
        this.listener = listener;
    }


    public static void resetOpened(){
        isOpened=false;
    }
    public static boolean isAlreadyOpened(){
        return isOpened;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpened=true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_airspace_colors_new);

        //Set positive callback
        TitleBarView titleBar = findViewById(R.id.titleBar);
        titleBar.setListener(new TitleBarActions() {
            @Override
            public void onBackClick() {
                finishDlg();
            }

            @Override
            public void onRightClick() {
                onOkPressed();
            }
        });

        //Set title
        if (showType==1)
            titleBar.setName(R.string.AirspaceType_Pattern);


        recyclerView = findViewById(R.id.trafficList);
        listLayoutManager = new LinearLayoutManager(getContext());
        // The adapter starts with the colors for countryCode; setCountry at the end of onCreate
        // passes the same data again together with the button label.
        adapter = new AirspaceColorsAdapter(getContext(),colorHelper.getColorHelper(countryCode),showType);
        recyclerView.setLayoutManager(listLayoutManager);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        final StickyHeaderItemDecorator decorator = new StickyHeaderItemDecorator(adapter);
        decorator.attachToRecyclerView(recyclerView);

        countryButton = findViewById(R.id.country);
        countryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeCountry();
            }
        });
        // Must come after both countryButton and adapter are assigned, because setCountry uses
        // both.
        setCountry(countryCode);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isOpened=false;
    }
    @Override
    public void show() {
        //immersive full-screen
        if(hideUi) {
            Window win = getWindow();
            // The window stays non-focusable while it is shown and the system bars are hidden on
            // its decor view; focus is allowed only after that, once immersive mode is applied.
            win.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(win.getDecorView());
            win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Close dialog
     */
    public void finishDlg() {
        // Any exception from dismiss is ignored, so finishDlg can be called even if the window is
        // already gone.
        try {
            dismiss();
        }
        catch (Exception e){}
    }

    private void onOkPressed() {
        // Assumes a non-null listener; it gets the dialog's own helper before the dialog closes.
        listener.onOkClicked(colorHelper);
        finishDlg();
    }

    private void setCountry(String code){
        countryButton.setText(AirspaceCountryColorsHelper.getCountryName(getContext(),code));
        adapter.setData(colorHelper.getColorHelper(code));

    }
    private void onChangeCountry(){
        CustomMenu menu = new CustomMenu(getContext());
        menu.setColumnNum(1,1);
        menu.setType(3);
        menu.setRootTitle(R.string.OtherMenuHeaders_SelectCountry);
        final String [] countryList= AirspaceCountryColorsHelper.getCountryList(getContext());
        menu.setItems(countryList);
        CustomMenu.Item item=null;
        try{
            // The menu item to preselect is the first list entry whose text starts with the
            // current code, and its index is used directly as the menu item index. Any exception
            // from getItem is ignored, which leaves nothing selected.
            if (!countryCode.equalsIgnoreCase("all")){
                for (int i=0;i<countryList.length;i++)
                    if (countryList[i].startsWith(countryCode)){
                        item=menu.getItem(i);
                        break;
                    }
            }
            else
                item=menu.getItem(0);
            if (item!=null)
                item.setSelected(true);
        }catch (Exception e){}

        CustomMenuDlg dlg = new CustomMenuDlg(getContext(), menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int item, int actionType) {
                // Index 0 stands for all countries. Any other index is turned back into a code
                // from the text of the same list entry, and setCountry then refreshes both the
                // label and the list.
                if (item==0)
                    countryCode="all";
                else
                    countryCode= AirspaceCountryColorsHelper.getCountryCode(countryList[item]);
                setCountry(countryCode);
            }
        }, new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {

            }
        }, hideUi);
        dlg.setTitleBarVisibility(1);
        dlg.show();
    }

}
