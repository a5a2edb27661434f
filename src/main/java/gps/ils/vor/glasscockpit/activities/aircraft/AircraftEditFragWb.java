/*
 * Edits an aircraft's weight and balance: a list of arm items, each with a weight, is summed into
 * takeoff and zero-fuel weight and centre of gravity, and these are drawn on a graph against the
 * stored envelopes. setAircraft has to run before onCreateView, which reads isEdit and
 * aircraftItem to inflate the layout, set units, load the arms and envelopes, attach listeners and
 * do a first calculation. Weight edits in the list rows, the unit menus and clearWeight all feed
 * onDataChanged or its parts, which recompute the sums, refresh the labels, redraw the graph and
 * refresh the list. Arms and envelopes are edited in separate activities, and their serialized
 * results come back through onNewArmItems and onNewEnvelope. Weights are held in kg and arms in
 * metres throughout, and -1E6F marks an item with no weight entered.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.logbook.ArmItem;
import gps.ils.vor.glasscockpit.data.logbook.EnvelopePoint;
import gps.ils.vor.glasscockpit.data.logbook.WeightAndBalance;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.WeightAndBalaceGraph;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Edit weight and balance of aircraft
 */

public class AircraftEditFragWb extends Fragment
{
    //Intent keys
    public final static String KEY_WEIGHT_UNIT = "AircraftEditFragWb.weightUnit";
    /**
     * Extra keys used when starting EnvelopeEdit and ArmEdit, so both activities get the current
     * display units together with the serialized arrays.
     */
    public final static String KEY_ARM_UNIT = "AircraftEditFragWb.armUnit";
    public final static String KEY_ARM_ITEM_ARR = "AircraftEditFragWb.armItemArr";
    public final static String KEY_ENVELOPE_ARR = "AircraftEditFragWb.envelopeArr";

    //Views
    private View fragmentView =null;

    //Lists and properties
    private int weightUnit=0;
    /**
     * weightUnit and armUnit are unit indices first taken from NavigationEngine in setUnits and
     * then changed only for this screen by the unit menus. fuelUnit comes from the preference read
     * in onCreateView.
     */
    private int armUnit=0;
    private int fuelUnit=0;
    private boolean hideUI =false;
    private AircraftItem aircraftItem=null;
    private boolean isEdit=false;
    /**
     * The adapter is built over this exact list object, so it has to be changed in place (as
     * fillArmItemList does) and never reassigned, or the ListView would keep showing the old list.
     */
    private ArrayList<ArmItem> armItemList=new ArrayList<>();
    private ArmEditAdapter adapter=null;
    private ListView listView =null;
    /**
     * Cleared while getView writes text into a row's weight field, so the TextWatcher does not
     * treat those writes as user edits.
     */
    private boolean weightChangePossible=true;
    /**
     * Results of recalculate, in kg and metres, read by showValues and displayEnvelope.
     */
    private float totalWeight_kg=0F;
    private float zeroFuelWeight_kg=0F;
    private float totalCOG_m=0F;
    private float zeroFuelCOG_m=0F;
    private WeightAndBalaceGraph graphView=null;

    //------------------------------------------------------------------------
    //
    // onCreateView
    //
    //------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Get preferences
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getContext());
        // The preference is stored as a string, so it is parsed here; a non-numeric value would
        // make Integer.valueOf throw NumberFormatException.
        fuelUnit= Integer.valueOf(prefs.getString("consumptionselect","0"));

        //Initialize list view
        fragmentView =inflater.inflate(R.layout.frag_aircraft_edit_wb,container,false);
        // The adapter is created before any data is loaded; it stays bound to armItemList, which
        // fillAircraftData fills later.
        adapter=new ArmEditAdapter(getContext());
        listView = (ListView)fragmentView.findViewById(R.id.list);
        AppUtils.setDividerStyle(getContext(), listView);
        listView.setAdapter(adapter);
        graphView=(WeightAndBalaceGraph)fragmentView.findViewById(R.id.graph);

        //Set units for buttons
        setUnits();

        //Edit mode?
        if (isEdit)
        {
            // Only in edit mode are the aircraft's arms copied into armItemList; otherwise the
            // list stays empty and the first onDataChanged shows zero sums.
            fillAircraftData();
            displayEnvelope();
        }

        //Set listeners
        setListeners();

        //Initial calculations and display
        onDataChanged();

        //Return the built view
        return fragmentView;
    }

    //------------------------------------------------------------------------
    //
    // getValues
    //
    //------------------------------------------------------------------------
    public boolean getValues()
    {
        //Data alwys returned ok
        return true;
    }

    //------------------------------------------------------------------------
    //
    // setAircraft
    //
    //------------------------------------------------------------------------
    public void setAircraft(AircraftItem aircraftItem,boolean isEdit)
    {
        //Save parameteres
        this.aircraftItem=aircraftItem;
        // Only stored here; they take effect when onCreateView runs, so calling this after the
        // view exists does not reload the list.
        this.isEdit=isEdit;
    }

    //------------------------------------------------------------------------
    //
    // setListeners
    //
    //------------------------------------------------------------------------
    private void setListeners()
    {
        //Weight unit button
        fragmentView.findViewById(R.id.weightUnitBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onWeightUnitPressed();
            }
        });

        //Arm unit button
        fragmentView.findViewById(R.id.armUnitBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onArmUnitPressed();
            }
        });

        //Customize envelope button
        fragmentView.findViewById(R.id.customizeEnvelopes).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCustomizeEnvelopePressed();
            }
        });

        //Customize arm button
        fragmentView.findViewById(R.id.customizeArms).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCustomizeArmPressed();
            }
        });

        //CLear weight button
        fragmentView.findViewById(R.id.clearWeight).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearWeight();
            }
        });

        //Share button
        fragmentView.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                share();
            }
        });
    }

    //------------------------------------------------------------------------
    //
    // onEnvelopeChanged
    //
    //------------------------------------------------------------------------
    private void onEnvelopeChanged()
    {
        // Envelopes do not change the sums, but the whole refresh is run so that the graph is
        // redrawn with the new curves.
        onDataChanged();
    }

    //------------------------------------------------------------------------
    //
    // onArmsChanged
    //
    //------------------------------------------------------------------------
    private void onArmsChanged()
    {
        //Add or update arms ltem list
        ArmItem.fillArmItemList(armItemList,aircraftItem.weightAndBalance.armItemArr);
        // armItemList is rebuilt from the aircraft's array before recalculation, so the sums and
        // rows reflect the new arms.
        onDataChanged();
    }

    //------------------------------------------------------------------------
    //
    // setUnits
    //
    //------------------------------------------------------------------------
    private void setUnits()
    {
        // Both indices are reset from NavigationEngine, and the button captions show the matching
        // unit strings.
        weightUnit=NavigationEngine.getWeightUnit();
        armUnit=NavigationEngine.getArmUnit();
        Button button=(Button)fragmentView.findViewById(R.id.weightUnitBtn);
        button.setText(NavigationEngine.getWeightUnitStr(weightUnit));
        button=(Button)fragmentView.findViewById(R.id.armUnitBtn);
        button.setText(NavigationEngine.getArmUnitStr(armUnit));
    }

    //------------------------------------------------------------------------
    //
    // onDataChanged
    //
    //------------------------------------------------------------------------
    private void onDataChanged()
    {
        //Recalculate WB sums, and display them
        recalculate();
        // recalculate has to run first because showValues and displayEnvelope only read the fields
        // it fills.
        showValues();

        //Display envelope
        displayEnvelope();

        //Refresh arms list
        adapter.notifyDataSetChanged();
    }

    //------------------------------------------------------------------------
    //
    // clearWeight
    //
    //------------------------------------------------------------------------
    private void clearWeight()
    {
        // Each item except type 0 gets the no-weight marker, which recalculate skips. After
        // clearing, the sums come from the type 0 items alone.
        for (ArmItem armItem : armItemList)
        {
            //Empty aircraft item keeps its weight
            if (armItem.itemType==0)
                continue;
            armItem.weight_kg=-1E6F;
        }
        onDataChanged();
    }

    //------------------------------------------------------------------------
    //
    // showValues
    //
    //------------------------------------------------------------------------
    private void showValues()
    {
        TextView text=(TextView)fragmentView.findViewById(R.id.takeoffWeight);
        // Values are passed in kg and metres, together with the selected unit index, to the
        // EnvelopePoint formatters.
        text.setText(EnvelopePoint.formatWeight(totalWeight_kg,weightUnit,true));
        text=(TextView)fragmentView.findViewById(R.id.zeroFuelWeight);
        text.setText(EnvelopePoint.formatWeight(zeroFuelWeight_kg,weightUnit,true));
        text=(TextView)fragmentView.findViewById(R.id.takeffCog);
        text.setText(EnvelopePoint.formatArm(totalCOG_m,armUnit,true));
        text=(TextView)fragmentView.findViewById(R.id.zeroFuelCog);
        text.setText(EnvelopePoint.formatArm(zeroFuelCOG_m,armUnit,true));
    }

    //------------------------------------------------------------------------
    //
    // displayEnvelope
    //
    //------------------------------------------------------------------------
    private void displayEnvelope()
    {
        //Display envelope curves
        if ((aircraftItem==null)||(aircraftItem.weightAndBalance.envelopeArr==null))
            return;

        //Update graph
        graphView.setResults(totalWeight_kg,totalCOG_m,zeroFuelWeight_kg,zeroFuelCOG_m);
        // Exactly three envelope slots, indices 0 to 2, are pushed to the graph, so envelopeArr
        // needs at least three entries. The unit indices are then passed to the graph's invalidate
        // overload for redrawing.
        for (int i = 0; i<3; i++)
            graphView.setEnvelope(aircraftItem.weightAndBalance.envelopeArr[i],i);
        graphView.invalidate(weightUnit,armUnit);
    }

    //------------------------------------------------------------------------
    //
    // recalculate
    //
    //------------------------------------------------------------------------
    private void recalculate()
    {
        //Reset sums
        totalWeight_kg=0F;
        zeroFuelWeight_kg=0F;
        // Moments are weight times arm in kg·m; the centre of gravity is the total moment divided
        // by the total weight.
        float totalMoment=0F;//kg*m
        float zeroFuelMoment=0F;

        //Loop for adding all items
        int count=armItemList.size();
        for (int i=0;i<count;i++)
        {
            //Add item's weight and moment
            ArmItem armItem=armItemList.get(i);
            // Items carrying the -1E6F marker add neither weight nor moment. The exact float
            // compare works because the marker is always assigned from the same literal.
            if (armItem.weight_kg==-1E6F)
                continue;
            totalWeight_kg+=armItem.weight_kg;
            totalMoment+=armItem.weight_kg*armItem.arm_m;

            //Add zero fuel weight and moment
            if (armItem.itemType!=2)
            {
                zeroFuelWeight_kg+=armItem.weight_kg;
                zeroFuelMoment+=armItem.weight_kg*armItem.arm_m;
            }
        }

        //Store sums
        totalCOG_m=(totalWeight_kg==0F) ? 0F : totalMoment/totalWeight_kg;
        zeroFuelCOG_m=(zeroFuelWeight_kg==0F) ?  0F : zeroFuelMoment/zeroFuelWeight_kg;
    }

    //------------------------------------------------------------------------
    //
    // onWeightUnitPressed
    //
    //------------------------------------------------------------------------
    private void onWeightUnitPressed()
    {
        //Generate menu
        CustomMenu menu=new CustomMenu(getContext());
        // Builds a single-choice menu from the weight unit string array, with the current
        // weightUnit marked as selected.
        menu.setColumnNum(1,2);
        menu.setType(3);
        menu.setRootTitle(R.string.prefs_t_weightUnit);
        String[] values=getResources().getStringArray(R.array.weightArray);
        if (values==null)
            return;
        menu.setItems(values, weightUnit);

        //Create dialog
        CustomMenuDlg dlg=new CustomMenuDlg(getContext(), menu, -1, new CustomMenuDlg.OnMenuItemClickListener()
        {
            @Override
            public void menuItemPressed(int itemId,int userData)
            {
                //Set unit and process its change
                Button button=(Button)fragmentView.findViewById(R.id.weightUnitBtn);
                // The chosen itemId is stored directly as the unit index. Only the display
                // changes, because the stored weights stay in kg, and onDataChanged then reformats
                // the sums, graph and rows.
                weightUnit=itemId;
                button.setText(NavigationEngine.getWeightUnitStr(weightUnit));
                onDataChanged();
            }
        }, new CustomMenuDlg.OnDetachedFromWindow()
        {
            @Override
            public void detachedFromWindow()
            {
            }
        }, hideUI);

        //Set title bar visibility and display it
        dlg.setTitleBarVisibility(1);
        // The dialog is shown only while the activity is not finishing, so it is never attached to
        // a window that is going away.
        if (!getActivity().isFinishing())
            dlg.show();
    }

    //------------------------------------------------------------------------
    //
    // onArmUnitPressed
    //
    //------------------------------------------------------------------------
    private void onArmUnitPressed()
    {
        //Generate menu
        CustomMenu menu=new CustomMenu(getContext());
        // Same menu flow as onWeightUnitPressed, but using the arm unit array and armUnit.
        menu.setColumnNum(1,2);
        menu.setType(3);
        menu.setRootTitle(R.string.prefs_t_armUnit);
        String[] values=getResources().getStringArray(R.array.armArray);
        if (values==null)
            return;
        menu.setItems(values,armUnit);

        //Create dialog
        CustomMenuDlg dlg=new CustomMenuDlg(getContext(), menu, -1, new CustomMenuDlg.OnMenuItemClickListener()
        {
            @Override
            public void menuItemPressed(int itemId,int userData)
            {
                //Set unit and process its change
                Button button=(Button)fragmentView.findViewById(R.id.armUnitBtn);
                // Arms stay stored in metres; only their display unit changes before the full
                // refresh.
                armUnit=itemId;
                button.setText(NavigationEngine.getArmUnitStr(armUnit));
                onDataChanged();
            }
        }, new CustomMenuDlg.OnDetachedFromWindow()
        {
            @Override
            public void detachedFromWindow()
            {
            }
        }, hideUI);

        //Set title bar visibility and display it
        dlg.setTitleBarVisibility(1);
        // Same guard as for the weight menu: no dialog while the activity is finishing.
        if (!getActivity().isFinishing())
            dlg.show();
    }

    //------------------------------------------------------------------------
    //
    // onCustomizeEnvelopePressed
    //
    //------------------------------------------------------------------------
    private void onCustomizeEnvelopePressed()
    {
        //Initialize intent
        Intent intent=new
                Intent(getContext(),EnvelopeEdit.class);

        //Pass units and envelopes
        intent.putExtra(KEY_WEIGHT_UNIT, weightUnit);
        intent.putExtra(KEY_ARM_UNIT,armUnit);
        // The envelopes are sent as a serialized string. The activity is started through the host
        // activity, so the result with request code 11101 arrives in the activity's
        // onActivityResult, not the fragment's.
        intent.putExtra(KEY_ENVELOPE_ARR, WeightAndBalance.serializeEnvelopeArr(aircraftItem.weightAndBalance.envelopeArr));

        //Display activity
        getActivity().startActivityForResult(intent, 11101);
    }

    //------------------------------------------------------------------------
    //
    // onNewEnvelopes
    //
    //------------------------------------------------------------------------
    public void onNewEnvelope(String envelopes)
    {
        //Parse new array to envelopes, process the change
        aircraftItem.weightAndBalance.envelopeArr=WeightAndBalance.parseEnvelopeArr(envelopes);
        onEnvelopeChanged();
    }

    //------------------------------------------------------------------------
    //
    // onCustomizeArmPressed
    //
    //------------------------------------------------------------------------
    private void onCustomizeArmPressed()
    {
        //Initialize intent
        Intent intent=new
                Intent(getContext(),ArmEdit.class);

        //Pass units and arms
        intent.putExtra(KEY_WEIGHT_UNIT, weightUnit);
        // Request code 11102 tells this arm editor's result apart from the envelope editor's.
        intent.putExtra(KEY_ARM_UNIT,armUnit);
        intent.putExtra(KEY_ARM_ITEM_ARR,WeightAndBalance.serializeArmItemArr(aircraftItem.weightAndBalance.armItemArr));

        //Display activity
        getActivity().startActivityForResult(intent, 11102);
    }

    //------------------------------------------------------------------------
    //
    // onNewArmItems
    //
    //------------------------------------------------------------------------
    public void onNewArmItems(String arms)
    {
        //Parse new array to arm items, process the change
        aircraftItem.weightAndBalance.armItemArr=WeightAndBalance.parseArmItemArr(arms);
        // The new array is then copied into armItemList by onArmsChanged, which keeps the
        // adapter's list object.
        onArmsChanged();

    }

    //------------------------------------------------------------------------
    //
    // fillAircraftData
    //
    //------------------------------------------------------------------------
    private void fillAircraftData()
    {
        // With no aircraft set there is nothing to load, and the list stays empty.
        if (aircraftItem==null)
            return;

        //Fill arms
        onArmsChanged();

        //Fill envelopes
        onEnvelopeChanged();
    }

    //------------------------------------------------------------------------
    //
    // ArmEditAdapter
    //
    //------------------------------------------------------------------------
    class ArmEditAdapter extends ArrayAdapter<ArmItem>
    {
        ArmEditAdapter(Context context)
        {
            // The adapter shares the fragment's armItemList as its backing data.
            super(context, R.layout.row_arm_item_new, armItemList);
        }

        /**
         * Each row is tagged with its list position, so that onWeightChanged can map the focused
         * row back to its ArmItem.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            //Inflate row if it doesn't exist
            if (view==null)
                view=getLayoutInflater().inflate(R.layout.row_arm_item_new,parent,false);

            //Set row's cposition as a tag
            view.setTag(position);

            //Extract data from the row, update row's views
            ArmItem armItem=armItemList.get(position);
            TextView text=(TextView)view.findViewById(R.id.name);
            text.setText(armItem.name);
            text=(TextView)view.findViewById(R.id.arm);
            text.setText(EnvelopePoint.formatArm(armItem.arm_m,armUnit,false));
            text=(TextView)view.findViewById(R.id.armUnit);
            text.setText(NavigationEngine.getArmUnitStr(armUnit));
            EditText weightEdit=(EditText) view.findViewById(R.id.weightEdit);

            //Show weights with no triggering of edit callback
            weightChangePossible=false;
            // A fuel item's field shows the amount in the fuel unit with no decimals, for example
            // 72.4 becomes "72", and is left blank when the item has no weight. Other items show
            // their weight in the selected weight unit.
            if (armItem.itemType==2)
            {
                if (armItem.weight_kg==-1E6F)
                    weightEdit.setText("");
                else
                weightEdit.setText(String.format("%.0f",getFuelAmountFromKg(armItem.weight_kg)));
            }
            else
                weightEdit.setText(EnvelopePoint.formatWeight(armItem.weight_kg, weightUnit, false));
            // Re-enables edit handling once the programmatic setText calls are finished.
            weightChangePossible=true;

            //Listen to weight edit
            weightEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged (CharSequence s,int start,int count,int after)
                {
                }

                @Override
                public void onTextChanged (CharSequence s,int start,int before,int count)
                {
                    // Typing reaches onWeightChanged only when the flag is set, which keeps the
                    // setText calls above from rewriting the item's weight.
                    if (weightChangePossible)
                        onWeightChanged();
                }

                @Override
                public void afterTextChanged(Editable editable)
                {

                }
            });
            ImageView image=(ImageView) view.findViewById(R.id.isFuel);
            text=(TextView)view.findViewById(R.id.weightUnit);
            TableRow fuelRow=(TableRow)view.findViewById(R.id.rowFuelWeight);

            //Special handling for empty item
            switch ((int)armItem.itemType)
            {
                case 0:
                    image.setImageResource(R.drawable.icon_aircrafts_white);
                    weightEdit.setEnabled(false);
                    text.setText(NavigationEngine.getWeightUnitStr(weightUnit));
                    fuelRow.setVisibility(View.GONE);
                    break;

                case 2:
                    image.setImageResource(R.drawable.icon_fuel_white);
                    weightEdit.setEnabled(true);
                    text.setText(AircraftItem.getFuelAmountUnitStr(fuelUnit));
                    fuelRow.setVisibility(View.VISIBLE);
                    text=(TextView)view.findViewById(R.id.fuelWeightUnit);
                    text.setText(NavigationEngine.getWeightUnitStr(weightUnit));
                    text=(TextView)view.findViewById(R.id.fuelWeight);
                    text.setText(EnvelopePoint.formatWeight(armItem.weight_kg, weightUnit, false));
                    break;

                default:
                    image.setImageResource(R.drawable.icon_weight_white);
                    weightEdit.setEnabled(true);
                    text.setText(NavigationEngine.getWeightUnitStr(weightUnit));
                    fuelRow.setVisibility(View.GONE);

            }

            //Return prepared view
            return view;
        }
    }

    //------------------------------------------------------------------------
    //
    // onWeightChanged
    //
    //------------------------------------------------------------------------
    public void onWeightChanged()
    {
        //Validate new weight, update item list
        View rowView=listView.getFocusedChild();
        EditText weightEdit=(EditText)rowView.findViewById(R.id.weightEdit);
        ArmItem armItem=armItemList.get((Integer)rowView.getTag());
        // The parsed value is converted back to storage: a fuel amount through the aircraft's fuel
        // conversion, and any other weight to unit index 0, which matches the kg storage of
        // weight_kg.
        float newWeight=AppUtils.parseFloatSafe(weightEdit.getText().toString().trim());
        if (armItem.itemType==2)
            armItem.weight_kg=getKgFromFuelAmount(newWeight);
        else
            armItem.weight_kg=NavigationEngine.convertWeight(newWeight,weightUnit,0);

        //Update fuel equivalent
        TextView fuelWeightText=(TextView)rowView.findViewById(R.id.fuelWeight);
        // The fuel weight label is updated for every type, but it is visible only on fuel rows.
        fuelWeightText.setText(EnvelopePoint.formatWeight(armItem.weight_kg,weightUnit,false));


        //Recalculate and process data change
        recalculate();
        showValues();
        displayEnvelope();
    }

    //------------------------------------------------------------------------
    //
    // getKgFromFuelAmount
    //
    //------------------------------------------------------------------------
    private float getKgFromFuelAmount(float amount)
    {
        //Convert fuel amount in selected units to weight
        if (aircraftItem==null)
            return amount;
        // Converts from the preference fuel unit to fuel unit index 2, passing the engine type to
        // the conversion. Without an aircraft the value passes through unchanged.
        return AircraftItem.convertFuel(amount,aircraftItem.engineType, fuelUnit,2);
    }

    //------------------------------------------------------------------------
    //
    // getFuelAmountFromKg
    //
    //------------------------------------------------------------------------
    private float getFuelAmountFromKg(float weight_kg)
    {
        //Convert fuel weight to amount in selected units
        if (aircraftItem==null)
            return weight_kg;
        // The reverse direction, from unit index 2 back to the preference fuel unit, used for
        // display in rows and shared text.
        return AircraftItem.convertFuel(weight_kg,aircraftItem.engineType,2, fuelUnit);
     }

    //------------------------------------------------------------------------
    //
    // share
    //
    //------------------------------------------------------------------------
    private void share()
    {
        // A snapshot of the graph view is written as a PNG to a fixed temp file name, so each
        // share overwrites the last one. The file is then handed to the e-mail helper with a
        // subject and the text summary.
        try
        {
            //Create bitmap
            Bitmap bitmap=Tools.createBitmapFromView(fragmentView.findViewById(R.id.graph));

            //Save it to temp, and send by Email
            File tempFile=new File(DataLocation.getTempDirectory(),"WeightAndBalance.png");
            FileOutputStream out=new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
            out.flush();
            out.close();
            // The subject joins the aircraft call sign with the localized weight-and-balance
            // title.
            String subject=aircraftItem.callSign+" - "+getContext().getString(R.string.aircraftEdit_WeightBalance);
            String text=getTextForSharing();
            Tools.sendFileByEmail(getContext(),tempFile.getAbsolutePath(),subject,text,"image/jpg");
        }
        catch (IOException e)
        {
            // An IOException from writing the file is only logged, and no mail is sent.
            e.printStackTrace();
        }
    }

    //------------------------------------------------------------------------
    //
    // getTextForSharing
    //
    //------------------------------------------------------------------------
    private String getTextForSharing()
    {
        //Build string for sharing
        StringBuffer info=new StringBuffer(2048);
        // Each item becomes one line of "name; arm; weight", and fuel items add their amount in
        // the fuel unit, for example "Fuel; 2.2 m; 100 kg; 139 l" when those are the formatter's
        // outputs.
        int count=armItemList.size();
        for (int i=0;i<count;i++)
        {
            ArmItem armItem=armItemList.get(i);
            info.append(armItem.name+"; ");
            info.append(EnvelopePoint.formatArm(armItem.arm_m,armUnit,true)+"; ");
            // An item with no weight is reported as 0 in the current weight unit rather than as a
            // blank.
            if (armItem.weight_kg==-1E6F)
                info.append("0 "+NavigationEngine.getWeightUnitStr(weightUnit));
            else
            {
                info.append(EnvelopePoint.formatWeight(armItem.weight_kg, weightUnit,true));
                if (armItem.itemType== 2)
                    info.append("; "+String.format("%.0f",getFuelAmountFromKg(armItem.weight_kg))+
                            " "+
                            AircraftItem.getFuelAmountUnitStr(fuelUnit));
            }
            // Every line ends with a newline, and the final trim removes the trailing one.
            info.append("\n");
        }

        //Return without the last new line char
        return info.toString().trim();
    }
}
