/*
 * ArrayAdapter that draws the rows of a ListDialog menu. Its list holds ColumnHolder rows, and the
 * MenuItems of each row come from the dialog's two-dimensional item array, indexed [row][column].
 * getView picks the layout from the menu type: type 1 uses narrow rows of up to four columns bound
 * by bindMenuItem; types 2 and 3 use wide rows of up to two columns bound by bindColumnItem, with
 * icons shown or hidden; other types return null. For each column shown, setRowListeners attaches
 * click handlers carrying the item id. Because row views are reused, the bind methods set
 * visibility, colours and listeners in every branch.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;

public final class CustomMenuAdapter extends ArrayAdapter {

	/**
	 * Owning dialog; supplies the rows, the item array, the menu settings, the normal text size
	 * and the armed delete id.
	 */
	final ListDialog dialog;

	public CustomMenuAdapter(ListDialog listDialog, Context context) {
		// The adapter is built on the dialog's row list, and getView reads rows from that same
		// list through getList.
		super(context, R.layout.row_custom_menu, ListDialog.getList(listDialog));
		dialog = listDialog;
	}

	// Shrinks the text when it wraps to three or more lines.
	public final void setLineTextSize(TextView textView) {
		// Sizes are taken from the normal size, not the current one, so repeated calls do not
		// compound. With a normal size of 40 px, three lines give 32 px and four or more give 28
		// px; zero to two lines leave the size untouched.
		int i = textView.getLineCount();
		switch (i) {
		default:
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.7F * ListDialog.getNormalTextSizeInPixels(dialog));
			break;

		case 0:
		case 1:
		case 2:
			break;

		case 3:
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8F * ListDialog.getNormalTextSizeInPixels(dialog));

		}
	}

	/**
	 * Binds one column of a narrow row. Gravity -1 keeps the layout's own alignment, and titles
	 * are parsed as HTML only when the menu says they contain tags. Selected items are drawn
	 * opaque green and others white. A zero tint clears any filter left from a reused item, and an
	 * item without an icon resource removes the icon with GONE. The last view marks submenu items;
	 * INVISIBLE rather than GONE keeps its width.
	 */
	public final void bindMenuItem(MenuItem menuItem, View view, int linLayID, int nameID, int iconID, int imgDelID) {
		TextView textView = (TextView) view.findViewById(nameID);
		ImageView imageView = (ImageView) view.findViewById(iconID);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(linLayID);
		ImageView deleteView = (ImageView) view.findViewById(imgDelID);
		if (ListDialog.getMenu(dialog).getItemsGravity() != -1)
			textView.setGravity(ListDialog.getMenu(dialog).getItemsGravity());
		if (ListDialog.getMenu(dialog).getHasHtmlTags())
			textView.setText(Html.fromHtml(menuItem.title));
		else
			textView.setText(menuItem.title);
		textView.setEnabled(menuItem.enabled);
		if (menuItem.selected)
			textView.setTextColor(0xff00ff00);
		else
			textView.setTextColor(0xffffffff);
		linearLayout.setEnabled(menuItem.enabled);
		imageView.setEnabled(menuItem.enabled);
		if (menuItem.iconResId > 0) {
			imageView.setImageResource(menuItem.iconResId);
			if (menuItem.iconTintColor != 0)
				imageView.setColorFilter(menuItem.iconTintColor);
			else
				imageView.clearColorFilter();
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
		if (menuItem.hasSubmenu)
			deleteView.setVisibility(View.VISIBLE);
		else
			deleteView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Binds one column of a wide row with the same title, colour and enabled rules as
	 * bindMenuItem, plus text shrinking and an optional delete icon.
	 */
	public final void bindColumnItem(MenuItem menuItem, View rowView, int linLayID, int nameID, int iconID, int imgDelID, int iconHidden) {
		TextView tName = rowView.findViewById(nameID);
		ImageView tIcon = rowView.findViewById(iconID);
		LinearLayout tLinLay = rowView.findViewById(linLayID);
		ImageView tImgDel = rowView.findViewById(imgDelID);

		if (ListDialog.getMenu(dialog).getItemsGravity() != -1)
			tName.setGravity(ListDialog.getMenu(dialog).getItemsGravity());

		if (ListDialog.getMenu(dialog).getHasHtmlTags())
			tName.setText(Html.fromHtml(menuItem.title));
		else
			tName.setText(menuItem.title);

		// The size is reset to normal first because a reused view may still carry a shrunken size
		// from a longer title.
		tName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ListDialog.getNormalTextSizeInPixels(dialog));
		// getLineCount is 0 until the TextView has been laid out. In that case the shrink is left
		// to a layout listener, and only when there is text to measure.
		if (tName.getLineCount() != 0) {
			setLineTextSize(tName);
		} else
		{
			// Line count is not known before layout, so adjust the size afterwards.
			if (tName.getLineCount() == 0 && tName.getText().length() != 0) {
				tName.addOnLayoutChangeListener(new LayoutOnceListener(this, tName));
			}
		}

		tName.setEnabled(menuItem.enabled);
		if (menuItem.selected)
			tName.setTextColor(Color.GREEN);
		else
			tName.setTextColor(Color.WHITE);
		tLinLay.setEnabled(menuItem.enabled);
		tIcon.setEnabled(menuItem.enabled);
		// iconHidden 0 shows the icon column, and an item without an icon is made INVISIBLE so its
		// space stays reserved. Any other value removes the column with GONE.
		if (iconHidden == 0)
		{
			if (menuItem.iconResId > 0) {
				tIcon.setImageResource(menuItem.iconResId);
				if (menuItem.iconTintColor != Color.TRANSPARENT)
					tIcon.setColorFilter(menuItem.iconTintColor);
				else
					tIcon.clearColorFilter();
				tIcon.setVisibility(View.VISIBLE);
			} else {
				tIcon.setVisibility(View.INVISIBLE);
			}
		} else {

			tIcon.setVisibility(View.GONE);
		}

		// Margin.
		int margin = getContext().getResources().getDimensionPixelSize(R.dimen.dimen5);

		// Size of delete image and space for icon.
		int imgDelDim = getContext().getResources().getDimensionPixelSize(R.dimen.dimen40);
		// rightMargin centres the delete image in a strip as wide as dimen60. For example, if
		// dimen60 is 60 px and dimen40 is 40 px, it is (60 - 40) / 2 = 10 px.
		int rightMargin = ((getContext().getResources().getDimensionPixelSize(R.dimen.dimen60) -
								imgDelDim) / 2);

		// The delete icon appears only when the menu enables it and the item opens no submenu. The
		// right padding reserves the image width plus both margins so the title does not run under
		// it. The icon shows open while this item's id is the dialog's armed delete id.
		if (ListDialog.getMenu(dialog).isShowDeleteIcon()&&!menuItem.hasSubmenu) {
			// Change position of the icon (so it is in the centre of right side).
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tImgDel.getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.rightMargin = rightMargin;
			tImgDel.setLayoutParams(layoutParams);

			tLinLay.setPadding(margin, margin, imgDelDim + margin + rightMargin, margin);

			// Set the delete icon.
			tImgDel.setBackgroundResource(R.drawable.delete_button_outline);
			tImgDel.setImageResource((ListDialog.getDeleteArmedId(dialog) == menuItem.id) ? R.drawable.icon_delete_red_open : R.drawable.icon_delete_red);
			tImgDel.setOnClickListener(new DeleteIconClickListener(this, menuItem));
			tImgDel.setVisibility(View.VISIBLE);
		} else {

			// Restore position of the icon (so it is attached to right side).
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tImgDel.getLayoutParams();
			layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.rightMargin = 0;
			tImgDel.setLayoutParams(layoutParams);

			tLinLay.setPadding(margin, margin, margin, margin);

			// Remove the icon if it is not needed.
			tImgDel.setBackground(null);
			tImgDel.setImageResource(R.drawable.menu_corner_808080);
			tImgDel.setOnClickListener(null);
			tImgDel.setClickable(false);
			if (menuItem.hasSubmenu) {
				tImgDel.setVisibility(View.VISIBLE);
			} else {
				tImgDel.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Builds a wide row, inflating only when there is no view to reuse. Column counts other than 1
	 * and 2 leave visibility and listeners as the reused view had them. Binding falls through from
	 * column 1 to column 0 and skips null slots.
	 */
	public final View getWideRowView(int pPosition, View pRowView, ViewGroup viewGroup, int iconHidden)
	{
		if (pRowView == null)
		{
			pRowView = dialog.getLayoutInflater().inflate(R.layout.row_custom_menu_wide, viewGroup, false);
			pRowView.setBackgroundResource(R.drawable.custom_menu_row_color_selector);
		}

		// Set columns.
		ColumnHolder colHolder = (ColumnHolder) ListDialog.getList(dialog).get(pPosition);
		switch (colHolder.mColumns)
		{
			case 1:
				pRowView.findViewById(R.id.relLayout0).setVisibility(View.VISIBLE);
				pRowView.findViewById(R.id.relLayout1).setVisibility(View.GONE);
				setRowListeners(pRowView.findViewById(R.id.linLayout0), ListDialog.getItems(dialog)[pPosition][0].id);
				break;
			case 2:
				pRowView.findViewById(R.id.relLayout0).setVisibility(View.VISIBLE);
				pRowView.findViewById(R.id.relLayout1).setVisibility(View.VISIBLE);
				setRowListeners(pRowView.findViewById(R.id.linLayout0), ListDialog.getItems(dialog)[pPosition][0].id);
				setRowListeners(pRowView.findViewById(R.id.linLayout1), ListDialog.getItems(dialog)[pPosition][1].id);
		}

		switch (colHolder.mColumns)
		{
			case 2:
				if (ListDialog.getItems(dialog)[pPosition][1] != null)
					bindColumnItem(ListDialog.getItems(dialog)[pPosition][1], pRowView,  R.id.linLayout1, R.id.name1, R.id.icon1, R.id.submenuIcon1, iconHidden);
				// fall through
			case 1:
				if (ListDialog.getItems(dialog)[pPosition][0] != null)
					bindColumnItem(ListDialog.getItems(dialog)[pPosition][0], pRowView, R.id.linLayout0, R.id.name0, R.id.icon0, R.id.submenuIcon0, iconHidden);
		}

		return pRowView;
	}

	/**
	 * A long click is passed on only when a long-click listener exists and the item opens no submenu; otherwise
	 * any long-click listener left on a recycled view is cleared.
	 */
	public final void setRowListeners(LinearLayout linLayout, int itemId)
	{

		// The click listener is replaced on each bind so that a reused view reports the current
		// item id.
		linLayout.setOnClickListener(new ListItemIdClickListener(this, itemId));
		linLayout.setOnLongClickListener(null);

		if (ListDialog.getLongClickListener(dialog) != null)
		{
			if (dialog.hasSubmenu(itemId)==false)
			{
				linLayout.setOnLongClickListener(new LongClickDeleteListener(this, itemId));
			}
		}
	}

	@Override
	public final View getView(int pPosition, View pRowView, ViewGroup viewGroup) {
			// The menu type picks the row layout. Type 2 passes 0 (icons shown) and type 3 passes
			// 8 (icons hidden) as iconHidden. Type 0 and unknown types return null.
			int i = ListDialog.getMenu(dialog).getType();
			switch (i) {
				case 0:
				default:
					return null;

				case 2:
					return getWideRowView(pPosition, pRowView, viewGroup, 0);
				case 3:
					return getWideRowView(pPosition, pRowView, viewGroup, 8);
				case 1:

					if (pRowView == null) {
						pRowView = dialog.getLayoutInflater().inflate(R.layout.row_custom_menu, viewGroup, false);
						pRowView.setBackgroundResource(R.drawable.custom_menu_row_color_selector);
					}
					RelativeLayout r0 = pRowView.findViewById(R.id.relLayout0);
					RelativeLayout r1 = pRowView.findViewById(R.id.relLayout1);
					RelativeLayout r2 = pRowView.findViewById(R.id.relLayout2);
					RelativeLayout r3 = pRowView.findViewById(R.id.relLayout3);
					LinearLayout l0 = pRowView.findViewById(R.id.linLayout0);
					LinearLayout l1 = pRowView.findViewById(R.id.linLayout1);
					LinearLayout l2 = pRowView.findViewById(R.id.linLayout2);
					LinearLayout l3 = pRowView.findViewById(R.id.linLayout3);
					ColumnHolder colHolder = (ColumnHolder) ListDialog.getList(dialog).get(pPosition);
					// Narrow rows have four column slots, and the column count decides how many
					// are shown. Counts outside 1..4 keep the reused view's visibility and
					// listeners.
					switch (colHolder.mColumns) {
					case 0:
					default:
						break;

					case 1:
						r0.setVisibility(View.VISIBLE);
						r1.setVisibility(View.GONE);
						r2.setVisibility(View.GONE);
						r3.setVisibility(View.GONE);
						// Set listeners.
						setRowListeners(l0, ListDialog.getItems(dialog)[pPosition][0].id);
						break;

					case 2:
						r0.setVisibility(View.VISIBLE);
						r1.setVisibility(View.VISIBLE);
						r2.setVisibility(View.GONE);
						r3.setVisibility(View.GONE);
						// Set listeners.
						setRowListeners(l1, ListDialog.getItems(dialog)[pPosition][1].id);
						setRowListeners(l0, ListDialog.getItems(dialog)[pPosition][0].id);
						break;

					case 3:
						r0.setVisibility(View.VISIBLE);
						r1.setVisibility(View.VISIBLE);
						r2.setVisibility(View.VISIBLE);
						r3.setVisibility(View.GONE);
						// Set listeners.
						setRowListeners(l2, ListDialog.getItems(dialog)[pPosition][2].id);
						setRowListeners(l1, ListDialog.getItems(dialog)[pPosition][1].id);
						setRowListeners(l0, ListDialog.getItems(dialog)[pPosition][0].id);
						break;

					case 4:
						r0.setVisibility(View.VISIBLE);
						r1.setVisibility(View.VISIBLE);
						r2.setVisibility(View.VISIBLE);
						r3.setVisibility(View.VISIBLE);
						// Set listeners.
						setRowListeners(l3, ListDialog.getItems(dialog)[pPosition][3].id);
						setRowListeners(l2, ListDialog.getItems(dialog)[pPosition][2].id);
						setRowListeners(l1, ListDialog.getItems(dialog)[pPosition][1].id);
						setRowListeners(l0, ListDialog.getItems(dialog)[pPosition][0].id);
						break;
					}

					// Bind the views.
					switch (colHolder.mColumns) {
					// The fall-through binds from the highest shown column down to column 0 and
					// skips null slots, e.g. a 3-column row binds slots 2, 1 and 0.
					case 4:
						if (ListDialog.getItems(dialog)[pPosition][3] != null)
							bindMenuItem(ListDialog.getItems(dialog)[pPosition][3], pRowView,  R.id.linLayout3, R.id.name3, R.id.icon3, R.id.submenuIcon3);
						// fall through
					case 3:
						if (ListDialog.getItems(dialog)[pPosition][2] != null)
							bindMenuItem(ListDialog.getItems(dialog)[pPosition][2], pRowView, R.id.linLayout2, R.id.name2, R.id.icon2, R.id.submenuIcon2);
						// fall through
					case 2:
						if (ListDialog.getItems(dialog)[pPosition][1] != null)
							bindMenuItem(ListDialog.getItems(dialog)[pPosition][1], pRowView, R.id.linLayout1, R.id.name1, R.id.icon1, R.id.submenuIcon1);
						// fall through
					case 1:
						if (ListDialog.getItems(dialog)[pPosition][0] != null)
							bindMenuItem(ListDialog.getItems(dialog)[pPosition][0], pRowView, R.id.linLayout0, R.id.name0, R.id.icon0, R.id.submenuIcon0);
						break;
				}

				return pRowView;
			}
		}
	
}
