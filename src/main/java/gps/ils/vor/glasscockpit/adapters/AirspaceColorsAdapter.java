/*
 * Builds a sticky-header RecyclerView list for editing how airspaces are colored. setData clears a
 * flat list of Item entries. Depending on the showType fixed in the constructor, it then fills the
 * list with either one pattern color-set row or three titled groups of airspace color-set rows.
 * Each entry stores the list index of its group title, and the sticky-header base class reads that
 * index through getHeaderPositionForItem. Color-set rows write every edit directly into the
 * AirspaceColorSet and GLColor objects taken from the helper passed to setData, so the helper's
 * objects are the shared state that the UI changes.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.shuhart.stickyheader.StickyAdapter;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dlgs.ColorSelectDlg;
import gps.ils.vor.glasscockpit.opengl.AirspaceColorsHelper;
import gps.ils.vor.glasscockpit.opengl.GLColor;

import java.util.ArrayList;

public  class AirspaceColorsAdapter extends StickyAdapter<RecyclerView.ViewHolder,RecyclerView.ViewHolder>
{
	/**
	 * Chooses which fill method setData runs. A showType matching neither constant leaves the list
	 * empty.
	 */
	public static final int SHOW_AIRSPACES = 0;
	public static final int SHOW_PATTERN = 1;

	/**
	 * Values returned by getItemViewType, which onCreateViewHolder switches on to pick a layout
	 * and holder class.
	 */
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_COLOR_SET = 1;


	/**
	 * Entry in the flat list. The two-argument constructor makes a TYPE_TITLE header. The
	 * three-argument one makes a TYPE_COLOR_SET row holding the colorSet to edit.
	 */
	private static class Item
	{
		String title;
		AirspaceColorsHelper.AirspaceColorSet colorSet;
		/**
		 * Index in items of the title row this entry belongs to. A title row points at its own
		 * index, and the single pattern row uses -1.
		 */
		int headerPos;
		int itemType = TYPE_TITLE;

		public Item( String title, int headerPos )
		{
			this.title = title;
			this.headerPos = headerPos;
		}

		public Item( String title, int headerPos, AirspaceColorsHelper.AirspaceColorSet colorSet )
		{
			itemType = TYPE_COLOR_SET;
			this.title = title;
			this.headerPos = headerPos;
			this.colorSet = colorSet;
		}
	}

	//VARIABLES==================================================================
	private ArrayList<Item> items = new ArrayList<>( 50 );
	private Context context;
	/**
	 * Fixed at construction. It also decides in ViewHolderColorSet whether the not-activated
	 * full-fill checkbox is hidden.
	 */
	private int showType;

	// PUBLIC
	public AirspaceColorsAdapter( Context context, AirspaceColorsHelper colors, int showType )
	{
		this.context = context;
		this.showType = showType;
		setData( colors );
	}


	public void setData( AirspaceColorsHelper colors )
	{
		// Clearing first keeps repeated calls from appending a second copy of every row.
		this.items.clear();

		switch( showType )
		{
		case SHOW_AIRSPACES:
			fillAirspaces( colors );
			break;
		case SHOW_PATTERN:
			fillPattern( colors );
			break;
		}

		notifyDataSetChanged();
	}



	@Override
	public int getHeaderPositionForItem( int itemPosition )
	{
		// In pattern mode this returns -1 for the only row, because fillPattern adds no title
		// item.
		return items.get(itemPosition).headerPos;
	}

	@Override
	public void onBindHeaderViewHolder( RecyclerView.ViewHolder viewholder, int headerPosition )
	{
		// Header positions always point at title items, so normal binding takes the
		// ViewHolderTitle branch.
		onBindViewHolder(viewholder,headerPosition);
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder( ViewGroup parent )
	{
		// The sticky header always uses the title layout, regardless of which row is scrolled
		// under it.
		return onCreateViewHolder(parent, TYPE_TITLE);
	}

	@Override
	public int getItemViewType(int position)
	{
		return items.get(position).itemType;
	}


	@Override
	public int getItemCount()
	{
		if( items== null )return 0;
		else return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int itemType )
	{
		View v;

		LayoutInflater inflater = LayoutInflater.from( parent.getContext() );

		switch( itemType )
		{
		case TYPE_TITLE:
			v = inflater.inflate( R.layout.row_airspace_color_title, parent, false);
			return new ViewHolderTitle( v );

		case TYPE_COLOR_SET:
			v = inflater.inflate( R.layout.row_airspace_color_item, parent, false);
			return new ViewHolderColorSet( v );

		// An unknown view type yields no holder.
		default: return null;
		}
	}

	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder viewholder, int position )
	{
		Item item = items.get(position);

		// A failed cast or other exception during binding is only printed, and that row keeps
		// whatever the holder showed before.
		try
		{
			switch( item.itemType )
			{
			case TYPE_TITLE:
				((ViewHolderTitle) viewholder).setData( item,  position );
				break;

			case TYPE_COLOR_SET:
				((ViewHolderColorSet) viewholder).setData( item,  position );
				break;
			}
		}
		catch( Exception e ){ e.printStackTrace(); }
	}


	/**
	 * Adds a single row and no title, so the list has exactly one item.
	 */
	private void fillPattern( AirspaceColorsHelper colors )
	{
		addColorSet( context.getString( R.string.AirspaceType_Pattern ),
			-1, colors.pattern ); // header position -1
	}


	/**
	 * Each group records items.size() before adding its title, so its header position equals the
	 * title's own index. For example, the Controlled title is at 0, its nine class rows are at 1
	 * to 9 and CTR is at 10. The special-use title is then at 11, its rows run from 12 to 28, the
	 * not-specified title is at 29 and the list ends with 34 items.
	 */
	private void fillAirspaces( AirspaceColorsHelper colors )
	{
		// Controlled===
		final int controlledHeaderPos = items.size();
		Item item = new Item(  context.getString( R.string.AirspaceType_Controlled ), controlledHeaderPos );
		items.add( item );

		for( int i=0; i<9; i++ )
		{
			// Uses colors.controlled indices 0 to 8, with the row label taken from the same index.
			addColorSet( AirspaceItem.getControlledClassString( i ),
				controlledHeaderPos, colors.controlled[i] );
		}

		addColorSet( context.getString(R.string.term_CTR), controlledHeaderPos, colors.ctr );

		// Restricted, prohibited and other special use===
		int rmzHeaderPos = items.size();
		item = new Item(  context.getString( R.string.AirspaceType_SpecialUse ), rmzHeaderPos );
		items.add( item );

		for( int i=0; i<10; i++ )
		{
			// Index i of colors.zodan pairs with class code i+20. Skipping code 25 means
			// colors.zodan[5] gets no row, leaving 9 rows from this loop.
			int iattr = i + 20;
			if( iattr == 25 )
				continue;  // class 25 is not listed
			addColorSet( AirspaceItem.getZodanClassString( iattr ), rmzHeaderPos, colors.zodan[i] );
		}

		addColorSet(  context.getString(R.string.AirspaceType_TMZ), rmzHeaderPos, colors.tmz );
		addColorSet(  context.getString(R.string.AirspaceType_RMZ), rmzHeaderPos, colors.rmz );
		addColorSet(  context.getString(R.string.term_NOTAM), rmzHeaderPos, colors.notam );
		addColorSet(  context.getString(R.string.AirspaceType_Park), rmzHeaderPos, colors.park );
		addColorSet(  context.getString(R.string.AirspaceType_Para), rmzHeaderPos, colors.para );
		addColorSet(  context.getString(R.string.AirspaceType_Golf), rmzHeaderPos, colors.golf );
		addColorSet(  context.getString(R.string.AirspaceType_ABA), rmzHeaderPos, colors.ara );
		addColorSet(  context.getString(R.string.AirspaceType_Glider), rmzHeaderPos, colors.glider );

		// Not specified===
		final int undefinedHeaderPos = items.size();
		item = new Item(  context.getString( R.string.NavItem_NotSpecified ), undefinedHeaderPos );
		items.add( item );

		addColorSet(  context.getString(R.string.NavItem_NotSpecified), undefinedHeaderPos, colors.undefined );
		addColorSet(  context.getString(R.string.term_FIR), undefinedHeaderPos, colors.firFis[0] );
		addColorSet(  context.getString(R.string.term_FIS), undefinedHeaderPos, colors.firFis[1] );
		addColorSet(  context.getString(R.string.AirspaceColorsDlg_Tag), undefinedHeaderPos, colors.userTag );
	}

	/**
	 * Appends a color-set row, so the order of calls sets the display order.
	 */
	private void addColorSet( String title, int headerPos, AirspaceColorsHelper.AirspaceColorSet colorSet )
	{
		Item item = new Item( title, headerPos, colorSet );
		items.add( item );
	}


	public class ViewHolderTitle extends RecyclerView.ViewHolder
	{
		Item item;
		AppCompatTextView title;

		public ViewHolderTitle( View v )
		{
			super(v);

			title = (AppCompatTextView)v.findViewById( R.id.title );
		}

		public void setData( Item item, int position )
		{
			this.item = item;
			title.setText(item.title);
		}
	}


	/**
	 * Listeners are attached once per holder and read the item field when an event fires. After
	 * recycling, they therefore edit whichever Item setData stored last.
	 */
	public class ViewHolderColorSet extends RecyclerView.ViewHolder
	{
		Item item;
		AppCompatTextView title;
		LinearLayoutCompat notActivatedLayout, activatedLayout;
		AppCompatButton notActivatedOutline, notActivatedFill, activatedOutline, activatedFill;
		AppCompatCheckBox notActivatedFullFill, activatedFullFill;
		AppCompatEditText outlineWidth, fillWidth;

		public ViewHolderColorSet( View v )
		{
			super(v);

			title = (AppCompatTextView)v.findViewById( R.id.title );
			notActivatedLayout = (LinearLayoutCompat)v.findViewById( R.id.notActivatedLayout );
			activatedLayout = (LinearLayoutCompat)v.findViewById( R.id.activatedLayout );

			notActivatedFullFill = (AppCompatCheckBox)v.findViewById( R.id.notActivatedFullFill );
			activatedFullFill = (AppCompatCheckBox)v.findViewById( R.id.activatedFullFill );

			notActivatedFill= (AppCompatButton)v.findViewById( R.id.notActivatedFillButton );
			activatedFill= (AppCompatButton)v.findViewById( R.id.activatedFillButton );

			notActivatedOutline= (AppCompatButton)v.findViewById( R.id.notActivatedOutlineButton );
			activatedOutline= (AppCompatButton)v.findViewById( R.id.activatedOutlineButton );

			outlineWidth = (AppCompatEditText)v.findViewById( R.id.outlineWidth );
			fillWidth = (AppCompatEditText)v.findViewById( R.id.fillWidth );

			// LISTENERS===
			notActivatedFullFill.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					item.colorSet.getNotActivated().setFullFill( notActivatedFullFill.isChecked() );
				}
			});

			activatedFullFill.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					item.colorSet.getActivated().setFullFill( activatedFullFill.isChecked() );
				}
			});

			// onTextChanged also fires when setData calls setText. Binding therefore writes the
			// displayed percent string back into the color set through setOutlineWidthConst. This
			// works only because setData assigns item before setting the text.
			outlineWidth.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2){ }

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{
					item.colorSet.setOutlineWidthConst( charSequence.toString() );
				}

				@Override
				public void afterTextChanged(Editable editable){ }
			});

			fillWidth.addTextChangedListener( new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2){ }

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{
					item.colorSet.setFillWidthConst( charSequence.toString() );
				}

				@Override
				public void afterTextChanged(Editable editable){ }
			});

			// Outline buttons pass no checkbox, so only fill-color changes retint a full-fill
			// checkbox.
			notActivatedOutline.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openColorSelectDlg(notActivatedOutline, null,
							item.title+" " + AirspaceColorsAdapter.this.context.getString(R.string.screen_Outline),
							item.colorSet.getNotActivated().getNormalOutlineColor() );
				}
			});

			notActivatedFill.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openColorSelectDlg(notActivatedFill, notActivatedFullFill,
							item.title+" " + context.getString(R.string.screen_Filling),
							item.colorSet.getNotActivated().getNormalFillColor() );
				}
			});

			activatedOutline.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openColorSelectDlg(activatedOutline, null,
							item.title+" " + context.getString(R.string.screen_Outline),
							item.colorSet.getActivated().getNormalOutlineColor() );
				}
			});

			activatedFill.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openColorSelectDlg(activatedFill, activatedFullFill,
							item.title+" " + context.getString(R.string.screen_Filling),
							item.colorSet.getActivated().getNormalFillColor() );
				}
			});

			// INVISIBLE rather than GONE hides the checkbox in pattern mode while keeping its
			// space in the row layout.
			if( showType == SHOW_PATTERN )
				notActivatedFullFill.setVisibility( View.INVISIBLE );
		}

		/**
		 * The dialog callback overwrites the channels of the GLColor it was given, which is the
		 * object inside the color set. Choosing a color therefore updates the model at once, then
		 * refreshes the button and, when one is given, the fill checkbox tint.
		 */
		private void openColorSelectDlg( AppCompatButton button,
									     AppCompatCheckBox fullFill,
									     String title,
									     final GLColor color )
		{
			new ColorSelectDlg( context, color, title, new ColorSelectDlg.OnColorChangedListener()
			{
				@Override
				public void colorChanged( float red, float green, float blue, float alpha )
				{
					color.r = red;
					color.g = green;
					color.b = blue;
					color.a = alpha;

					setColorToButton( button, color );
					if( fullFill != null )
						fullFill.setButtonTintList( ColorStateList.valueOf(color.getColorWithFullAlpha()) );
				}
			}).show();
		}

		/**
		 * Assigns item first, because the width text watchers fired by the setText calls below
		 * write into item.colorSet.
		 */
		public void setData( Item item, int position )
		{
			this.item = item;
			title.setText( item.title );

			displayAirspaceColor( item.colorSet.getNotActivated(), notActivatedLayout, notActivatedOutline, notActivatedFill, notActivatedFullFill );
			displayAirspaceColor( item.colorSet.getActivated(), activatedLayout, activatedOutline, activatedFill, activatedFullFill );

			outlineWidth.setText( getPercentString(item.colorSet.getOutlineWidthConst()) );
			fillWidth.setText( getPercentString( item.colorSet.getFillWidthConst() ) );
		}


		/**
		 * Clamps to the range 0 to 1 and then scales to a whole percent. For example, 0.255
		 * becomes 25.5 and rounds to "26", while -0.2 gives "0" and 1.3 gives "100".
		 */
		private String getPercentString( float val )
		{
			if( val <= 0f )
				return "0";
			else if( val >= 1f )
				return "100";
			else return ""+Math.round(val*100f);
		}


		private void displayAirspaceColor( AirspaceColorsHelper.AirspaceColors ac,
									       LinearLayoutCompat layout,
									       AppCompatButton outlineButton,
									       AppCompatButton fillButton,
									       AppCompatCheckBox checkBox )
		{
			// A missing side, activated or not, hides its whole block with GONE so the row shrinks
			// to the sides that exist.
			if( ac == null )
			{
				layout.setVisibility( View.GONE );
				return;
			}

			layout.setVisibility( View.VISIBLE );

			checkBox.setChecked( ac.getFullFill() );
			// The checkbox is tinted with the fill color made fully opaque, matching the tint
			// openColorSelectDlg applies after a change.
			checkBox.setButtonTintList( ColorStateList.valueOf(ac.getNormalFillColor().getColorWithFullAlpha()) );

			setColorToButton( outlineButton, ac.getNormalOutlineColor() );
			setColorToButton( fillButton, ac.getNormalFillColor() );
		}


		private void setColorToButton( AppCompatButton button, GLColor color )
		{
			// A null color leaves the button's tint and text unchanged.
			if( color == null ) return;

			// The background is multiplied by the opaque RGB. The alpha channel is shown
			// separately as the button text, using ColorSelectDlg.RGBF, with the text color picked
			// from the RGB values.
			button.getBackground().setColorFilter(color.getColorWithFullAlpha(), PorterDuff.Mode.MULTIPLY);
			button.setText( "" + ColorSelectDlg.RGBF(color.a) );
			button.setTextColor( ColorSelectDlg.getTextColor(color.r,color.g,color.b) );
		}
	}




}
