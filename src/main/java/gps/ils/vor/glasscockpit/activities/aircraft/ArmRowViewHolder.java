/*
 * Looks up each child view of an arm row once, so binding code can write to fields instead of
 * searching the row each time. The three listeners installed here each hold this holder and the
 * adapter.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

/**
 * Holds the views of one arm row and wires its delete, click and drag handlers.
 */
public final class ArmRowViewHolder extends RecyclerView.ViewHolder {
    /**
     * The adapter given at construction, also passed to all three listeners.
     */
    final ArmEditAdapter adapter;
    AppCompatTextView name;
    AppCompatTextView arm;
    AppCompatTextView armUnitView;
    AppCompatTextView weightUnitView;
    AppCompatTextView weight;
    ImageView isFuel;
    TableRow rowWeight;
    RelativeLayout delete;
    ImageView dragHandle;
    final ColorStateList defaultWeightColors;

    public ArmRowViewHolder(ArmEditAdapter armEditAdapter, View view) {
        // super(view) stores the row as itemView, and the lookups below then search inside it.
        super(view);
        this.adapter = armEditAdapter;
        // Each lookup relies on the row layout having these ids. A missing one leaves the field
        // null, which fails at first use, immediately for weight below.
        this.name = (AppCompatTextView) view.findViewById(R.id.name);
        this.arm = (AppCompatTextView) view.findViewById(R.id.arm);
        this.armUnitView = (AppCompatTextView) view.findViewById(R.id.armUnit);
        this.weightUnitView = (AppCompatTextView) view.findViewById(R.id.weightUnit);
        this.weight = (AppCompatTextView) view.findViewById(R.id.weight);
        this.isFuel = (ImageView) view.findViewById(R.id.isFuel);
        this.rowWeight = (TableRow) view.findViewById(R.id.rowWeight);
        this.delete = (RelativeLayout) view.findViewById(R.id.delete);
        this.dragHandle = (ImageView) view.findViewById(R.id.dragHandle);
        // The default text colours are kept so the weight colour can be restored after it is
        // changed.
        this.defaultWeightColors = this.weight.getTextColors();
        // Listeners are set once here and read the position at event time, so recycled holders
        // stay correct.
        this.delete.setOnClickListener(new RowDeleteListener(this, armEditAdapter));
        // The whole row takes the click listener, but the delete area has its own, so a tap there
        // goes to RowDeleteListener instead.
        view.setOnClickListener(new RowClickListener(this, armEditAdapter));
        // The handle gets a touch listener, not a click listener, so it receives the raw press and
        // move events.
        this.dragHandle.setOnTouchListener(new DragHandleTouchListener(this, armEditAdapter));
    }
}
