/*
 * A dialog for editing airspace filters, one filter per map scale order, that works on copies and
 * writes them back to the caller only on OK. The constructor deep-copies the caller's array. The
 * list adapter shows the copy for the current order. The plus and minus buttons and the resolution
 * menu all go through newMapOrder to switch which copy the adapter edits. OK copies every working
 * filter back into the caller's array slots and then notifies the listener. Back dismisses the
 * dialog and discards the edits.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import gps.ils.vor.glasscockpit.activities.ScreenCustomize;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceFilter;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.opengl.MapScale;
import gps.ils.vor.glasscockpit.views.TitleBarActions;
import gps.ils.vor.glasscockpit.views.TitleBarView;

public class AirspaceFilterDlgNew extends Dialog implements View.OnClickListener {

    public interface onOkPressedListener {
        void okPressed();
    }

    private AirspaceFilterAdapter adapter;
    /**
     * Index into filter for the scale order being edited; the plus and minus steps keep it within
     * 0..maxOrder, and onCreate needs the initial mapOrder to be a valid index.
     */
    private int actualScaleOrder;
    private final int maxOrder;
    /**
     * The caller's array; its slots are overwritten only in onOkPressed.
     */
    private final AirspaceFilter ownerFilters[];
    /**
     * Working copies indexed by scale order; edits made through the adapter land here, so
     * cancelling leaves the caller's filters untouched.
     */
    private final AirspaceFilter filter[];

    private final onOkPressedListener listener;
    private final boolean hideUI;


    public AirspaceFilterDlgNew(Context ctx, AirspaceFilter filter[], int mapOrder, int maxOrder, onOkPressedListener inListener, boolean hideUI) {
        super(ctx);
        ownerFilters = filter;
        actualScaleOrder = mapOrder;
        this.maxOrder = maxOrder;
        listener = inListener;
        this.hideUI = hideUI;

        // A separate array of copied filters keeps in-dialog edits off the caller's objects until
        // OK.
        this.filter = new AirspaceFilter[filter.length];
        copyFilter(filter, this.filter);
    }

    /**
     * Replaces each slot of out with a new copy rather than mutating the old object; out must be
     * at least as long as in.
     */
    private void copyFilter(AirspaceFilter in[], AirspaceFilter out[]) {
        for (int i = 0; i < in.length; i++) {
            out[i] = new AirspaceFilter(in[i]);
        }
    }

    private void onOkPressed() {
        // Writes fresh copies into the caller's slots, so the caller sees new instances for every
        // order, including orders the user never visited.
        copyFilter(filter, ownerFilters);
        if (listener != null)
            listener.okPressed();
        finishDlg();
    }

    private void finishDlg() {
        // Any exception from dismiss is swallowed, so closing never throws from here.
        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_airspace_filter_new);

        ((TitleBarView)findViewById(R.id.titleBar)).setListener(new TitleBarActions() {

            @Override
            public void onBackClick() {
                finishDlg();
            }

            @Override
            public void onRightClick() {
                onOkPressed();
            }
        });

        Button mapresolution = findViewById(R.id.mapresolution);
        mapresolution.setOnClickListener(this);
        ((Button) findViewById(R.id.mapResolutionPlus)).setOnClickListener(this);
        ((Button) findViewById(R.id.mapResolutionMinus)).setOnClickListener(this);
        // With maxOrder 0 there is only order 0, so the resolution controls are hidden.
        if (maxOrder == 0)
            findViewById(R.id.mapResolutionLayout).setVisibility(View.GONE);

        // recyclerview
        RecyclerView recyclerView = findViewById(R.id.filterList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // The adapter starts on the copy for the initial order; newMapOrder later swaps which copy
        // it shows.
        adapter = new AirspaceFilterAdapter(getContext(), filter[actualScaleOrder], actualScaleOrder);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration didi = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider);
        if (drawable != null) {
            didi.setDrawable(drawable);
        }
        recyclerView.addItemDecoration(didi);
        // Sticky section headers are driven by the same adapter that supplies the rows.
        StickyHeaderItemDecorator decorator = new StickyHeaderItemDecorator(adapter);
        decorator.attachToRecyclerView(recyclerView);

        // Sets the label for the initial order, since newMapOrder has not run yet.
        updateResolutionButton();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mapresolution :
                changeResolutionPressed();
                break;
            case R.id.mapResolutionPlus:
                mapResolutionPlus();
                break;
            case R.id.mapResolutionMinus:
                mapResolutionMinus();
                break;
        }
    }

    private void changeResolutionPressed()
    {
        CustomMenu menu = new CustomMenu(getContext());
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(R.string.OtherMenuHeaders_SelectResolution);
        menu.setItems(MapScale.getResolutionStrings(maxOrder));
        try {
            // Pre-selecting the current item is optional; if findItem fails, the menu still opens
            // with nothing selected.
            menu.findItem(actualScaleOrder).setSelected(true);
        } catch (Exception e) {}
        CustomMenuDlg cmdlg = new CustomMenuDlg(getContext(), menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int order, int id) {
                // The pressed item's order is used directly as the new scale order.
                newMapOrder(order);
            }
        }, new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {
            }
        }, hideUI);
        cmdlg.setTitleBarVisibility(1);
        cmdlg.show();
    }

    private void mapResolutionPlus()
    {
        // Plus moves toward order 0. For example, it goes from 2 to 1, and at 0 it does nothing.
        if (actualScaleOrder > 0) {
            int order = actualScaleOrder - 1;
            newMapOrder(order);
        }
    }

    private void mapResolutionMinus()
    {
        // Minus moves toward maxOrder. For example, with maxOrder 3 it goes from 2 to 3, and at 3
        // it does nothing.
        if (actualScaleOrder < maxOrder) {
            int order = actualScaleOrder + 1;
            newMapOrder(order);
        }
    }

    private void newMapOrder(int order)
    {
        // Edits made at the previous order remain in its copy and are still written back on OK.
        actualScaleOrder = order;
        adapter.setFilter(filter[actualScaleOrder], actualScaleOrder);
        updateResolutionButton();
    }

    private void updateResolutionButton()
    {
        Button btn = findViewById(R.id.mapresolution);
        btn.setText(ScreenCustomize.getScaleName(getContext(), actualScaleOrder));
    }

    @Override
    public void show() {
        // The window is made non-focusable before it is shown, and the system UI is hidden on its
        // decor view. Focus is cleared again afterwards so the dialog can take input.
        if (hideUI) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            super.show();

            FIFActivity.hideSystemUi(getWindow().getDecorView());

            // Make the dialog focusable again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }
}
