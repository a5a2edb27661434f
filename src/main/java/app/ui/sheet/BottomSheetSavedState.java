/*
 * Parcelable snapshot of a BottomSheetBehavior's peek height, state and three flags, taken from
 * the behavior or rebuilt from a Parcel. writeToParcel and the Parcel constructor must keep the
 * same order after the superclass data: peekHeight, state, then hideable, skipCollapsed and
 * fitToContents as 1 or 0 ints.
 */
package app.ui.sheet;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import androidx.fragment.app.x_2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import savedstate.SavedStateBase;

public final class BottomSheetSavedState extends SavedStateBase {
    /**
     * Creator the platform uses to rebuild instances from parcels.
     */
    public static final Parcelable.Creator<BottomSheetSavedState> CREATOR = new x_2(7);
    public final boolean fitToContents;
    public final boolean hideable;
    public final int peekHeight;
    public final boolean skipCollapsed;
    public final int state;

    public BottomSheetSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        this.peekHeight = source.readInt();
        this.state = source.readInt();
        boolean z = false;
        // Booleans travel as ints, and only exactly 1 reads back as true.
        this.hideable = source.readInt() == 1;
        this.skipCollapsed = source.readInt() == 1;
        this.fitToContents = source.readInt() == 1 ? true : z;
    }

    public BottomSheetSavedState(BottomSheetBehavior bottomSheetBehavior) {
        super(AbsSavedState.EMPTY_STATE);
        this.peekHeight = bottomSheetBehavior.N;
        this.state = bottomSheetBehavior.e;
        this.hideable = bottomSheetBehavior.b_2;
        this.skipCollapsed = bottomSheetBehavior.I;
        this.fitToContents = bottomSheetBehavior.J;
    }

    public final void writeToParcel(Parcel out, int flags) {
        // Superclass data goes first to mirror the super(source, loader) call in the reading
        // constructor.
        super.writeToParcel(out, flags);
        out.writeInt(this.peekHeight);
        out.writeInt(this.state);
        out.writeInt(this.hideable ? 1 : 0);
        out.writeInt(this.skipCollapsed ? 1 : 0);
        out.writeInt(this.fitToContents ? 1 : 0);
    }
}
