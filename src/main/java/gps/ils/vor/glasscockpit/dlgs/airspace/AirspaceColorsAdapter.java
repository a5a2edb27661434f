/*
 * Shows airspace colour styles as a RecyclerView list with sticky group titles. The constructor
 * fills one flat list in display order, either a single pattern row or three titled groups, and
 * each colour row stores the position of its group title. The sticky-header methods reuse the
 * normal view-type, create and bind methods, so titles and colour rows share one binding path.
 * Each colour row wraps an AirspaceStyle object taken from the given AirspaceStyles.
 */
package gps.ils.vor.glasscockpit.dlgs.airspace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyle;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;

import java.util.ArrayList;

import com.shuhart.stickyheader.StickyAdapter;

public final class AirspaceColorsAdapter extends StickyAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {

	/**
	 * Any other showType value leaves the list empty, because neither switch case in the
	 * constructor runs.
	 */
	public static final int		SHOW_AIRSPACES	= 0;
	public static final int		SHOW_PATTERN	= 1;

	/**
	 * These values are stored in ColorListItem.itemType, so getItemViewType returns the stored
	 * field and onCreateViewHolder picks a layout by the same code.
	 */
	private static final int	TYPE_TITLE		= 0;
	private static final int	TYPE_COLOR_SET	= 1;

	private final Context context;
	
	private final int showType;
	
	private final boolean hideUi;

	/**
	 * Title and colour rows are interleaved in display order, and each row's headerPos is an index
	 * back into this list.
	 */
	private final ArrayList<ColorListItem> items = new ArrayList<>(50);
	
	public AirspaceColorsAdapter(
			Context context,
			AirspaceStyles colorHelper,
			int showType,
			boolean hideUi) {
		this.context = context;
		this.showType = showType;
		this.hideUi = hideUi;

		items.clear();
		
		String txt;
		int index;

		switch (showType) {
		case SHOW_PATTERN:

			// Pattern mode adds no title row, so its only row is stored with header position -1.
			addItem(context.getString(R.string.AirspaceType_Pattern), -1, colorHelper.pattern, false);
			
			break;

		case SHOW_AIRSPACES:

			// Airspaces grouped by category
	        index = items.size();
	        // index is read before the title is added, so it equals the title's own position, and
	        // the rows that follow store it. For example, the controlled title lands at 0, its
	        // nine class rows at 1-9 and CTR at 10, so the special-use title lands at 11 and the
	        // other title at 30.
	        items.add(new ColorListItem(context.getString(R.string.AirspaceType_Controlled), index));
	        // Each index 0-8 serves both as the class index for getClassName and as the index into
	        // the controlled array.
	        for (int i = 0; i < 9; i++)
				addItem(AirspaceItem.getClassName(i), index, colorHelper.controlled[i], false);
	        addItem(this.context.getString(R.string.term_CTR), index, colorHelper.ctr, false);
	        
	        index = items.size();
	        items.add(new ColorListItem(this.context.getString(R.string.AirspaceType_SpecialUse), index));
	        for (int i = 0; i < 10; i++) {
				// Style slot i pairs with type code 20 + i, so slots 0-9 cover codes 20-29.
				txt = AirspaceItem.getZodanTypeName(20 + i);
				addItem(txt, index, colorHelper.zodan[i], false);
			}
	        addItem(this.context.getString(R.string.AirspaceType_TMZ), index, colorHelper.tmz, false);
	        addItem(this.context.getString(R.string.AirspaceType_RMZ), index, colorHelper.rmz, false);
	        addItem(this.context.getString(R.string.term_NOTAM), index, colorHelper.notam, false);
	        addItem(this.context.getString(R.string.AirspaceType_Park), index, colorHelper.park, false);
	        addItem(this.context.getString(R.string.AirspaceType_Para), index, colorHelper.para, false);
	        addItem(this.context.getString(R.string.AirspaceType_Golf), index, colorHelper.golf, false);
	        addItem(this.context.getString(R.string.AirspaceType_ABA), index, colorHelper.ara, false);
	        addItem(this.context.getString(R.string.AirspaceType_Glider), index, colorHelper.glider, false);

	        index = items.size();
	        items.add(new ColorListItem(this.context.getString(R.string.AirspaceType_Other), index));
	        addItem(this.context.getString(R.string.NavItem_NotSpecified), index, colorHelper.undefined, false);
	        addItem(this.context.getString(R.string.term_FIR), index, colorHelper.firFis[0], false);
	        addItem(this.context.getString(R.string.term_FIS), index, colorHelper.firFis[1], false);
	        // The tag row and the click row are the only rows added with hideShape set to true.
	        addItem(this.context.getString(R.string.AirspaceColorsDlg_Tag), index, colorHelper.userTag, true);
	        addItem(this.context.getString(R.string.AirspaceColorsDlg_Click), index, colorHelper.highLight, true);

			break;
		}
		
		notifyDataSetChanged();
	}

	/**
	 * These static getters read the adapter's private settings from outside the class.
	 */
	public static Context getContext(AirspaceColorsAdapter adapter) {
		return adapter.context;
	}

	public static boolean isHideUi(AirspaceColorsAdapter adapter) {
		return adapter.hideUi;
	}

	public static int getShowType(AirspaceColorsAdapter adapter) {
		return adapter.showType;
	}

	@Override
	public final void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Header positions come from getHeaderPositionForItem, so the title bind is reused for the
		// pinned header view.
		onBindViewHolder(holder, position);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		// Pinned headers always inflate the title layout.
		return onCreateViewHolder(parent, TYPE_TITLE);
	}
	
	/**
	 * headerPos must be the list position of the group's title, or -1 when no title exists.
	 */
	public final void addItem(String title, int headerPos, AirspaceStyle colorSet, boolean hideShape) {
		ColorListItem item = new ColorListItem();
		item.itemType = TYPE_COLOR_SET;
		item.title = title;
		item.headerPos = headerPos;
		item.colorSet = colorSet;
		item.hideShape = hideShape;
		items.add(item);
	}

	@Override
	public final int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public final int getItemViewType(int position) {
		return items.get(position).itemType;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ColorListItem item = items.get(position);
		// If the holder has the wrong class, the cast throws, and the exception is only printed,
		// which leaves that row unbound.
		try {
			switch (item.itemType) {
			case TYPE_TITLE:
				TitleRowHolder vholder = (TitleRowHolder)holder;
				vholder.item = item;
				vholder.title.setText(item.title);
				break;
				
			case TYPE_COLOR_SET:
				ColorItemHolder rholder = (ColorItemHolder)holder;
				rholder.bind(item);
				break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view;

		switch (viewType) {
		case TYPE_TITLE:
			view = inflater.inflate(R.layout.row_airspace_color_title, parent, false);
			return new TitleRowHolder(this, view);

		case TYPE_COLOR_SET:
			view = inflater.inflate(R.layout.row_airspace_color_item, parent, false);
			return new ColorItemHolder(this, view);
		}
		
		// Any view type other than the two above returns null.
		return null;
	}

	@Override
	public final int getHeaderPositionForItem(int itemPosition) {
		// Returns the stored title position, which is -1 for the pattern row.
		return items.get(itemPosition).headerPos;
	}
}
