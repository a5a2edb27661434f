/*
 * Form dialog that adds a user-entered VHF station to the navigation database for a VhfList. The
 * constructor builds the whole view at once and pre-fills the ICAO and country fields when
 * non-empty strings are passed in. The country and type buttons open ListDialog pickers whose
 * listener classes receive this dialog. Save checks each field in turn, stamps the issue date as
 * whole GMT days since the epoch, rejects duplicates, inserts the station, notifies the callback
 * and dismisses. Any failed check shows a toast and leaves the dialog open for correction.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import geo.NavItem;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.vhf.VhfList;
import gps.ils.vor.glasscockpit.activities.vhf.VhfListRestoreCallback;
import gps.ils.vor.glasscockpit.data.NavDatabase;

import java.util.Calendar;
import java.util.TimeZone;

public final class VhfEditDialog extends Dialog implements View.OnClickListener {

    /**
     * The VhfList passed in, used as the context for toasts.
     */
    private Context context;
    /**
     * Holds the VhfListRestoreCallback given to the constructor, so the cast on save succeeds.
     */
    private DialogPlaceholder listener;
    private boolean hideUI = false;
    private String countryCode,icaoCode;

    public VhfEditDialog(VhfList a, String countryCode, String icaoCode, boolean hideUI, VhfListRestoreCallback l) {
        super(a);
        context = a;
        this.countryCode = countryCode;
        this.icaoCode = icaoCode;
        this.hideUI = hideUI;
        this.listener = l;
        // Requested before setContentView, as Android requires, so every view already exists once
        // the constructor returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_vhf_edit);

        // Set initial values :
        // ICAO field
        EditText icaoEdit = (EditText)findViewById(R.id.editicao);
        // A null ICAO or country string would throw here; an empty one leaves the field as the
        // layout sets it.
        if (!this.icaoCode.isEmpty())
            icaoEdit.setText(this.icaoCode);

        // Controls OnClickListeners:
        ImageButton b = (ImageButton) findViewById(R.id.saveButton);
        b.setOnClickListener(this);
        b = (ImageButton) findViewById(R.id.cancelButton);
        b.setOnClickListener(this);

        // Set initial values for controls requiring listener:
        Button button=(Button)findViewById(R.id.vhftypebutton);
        button.setOnClickListener(this);
        // The type button starts with the abbreviation for type 0, and save rejects type 0.
        button.setText(gps.ils.vor.glasscockpit.data.VhfStation.getAbbreviation(0));

        button = (Button)findViewById(R.id.countryCode);
        button.setOnClickListener(this);

        if (!this.countryCode.isEmpty())
            button.setText(this.countryCode);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.countryCode:
                // Country code allowed values
                NavDatabase db = new NavDatabase();
                // If the database cannot be opened, a toast is shown and no picker appears.
                if(!db.openDatabase(null,true))
                {
                    InfoDialogManager.showToast(InfoDialogManager.LENGTH_LONG,getContext(),getContext().getString(R.string.dialogs_DatabaseOpeningError));
                    break;
                }
                String[] countries = db.getCountryCodes();
                // The database is closed as soon as the codes are read; the picker then works only
                // on the array.
                db.close();
                if(countries==null)
                {
                    InfoDialogManager.showToastResource(getContext(), R.string.dialogs_CountryCodeNotFound, InfoDialogManager.LENGTH_LONG);
                    break;
                }
                ContextMenuBuilder menu = new ContextMenuBuilder(getContext());
                menu.setColumns(1, 2);
                menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
                menu.setRootTitleRes(R.string.OtherMenuHeaders_AirspaceImportInfo);
                menu.addItems(countries);
                final String currentCountry = ((Button)findViewById(R.id.countryCode)).getText().toString().trim();
                if(!currentCountry.isEmpty())
                {
                    // Each entry's first space-separated token is compared, ignoring case, with
                    // the button text. An entry such as "AB more text" is preselected when the
                    // button shows "ab", and every matching entry is marked.
                    for(int i=0; i<countries.length;i++)
                    {
                        String tokens[] = countries[i].split("[ ]");
                        String countryCode = tokens[0];
                        if(currentCountry.equalsIgnoreCase(countryCode))
                            menu.getItemAt(i).selected = true;
                    }
                }

                // The selection listener receives the same countries array the menu was built
                // from.
                ListDialog b = new ListDialog(getContext(), menu, -1, new CountrySelectListener(this, countries), new NoOpDialogCallback(this), hideUI);
                b.setMode(ListDialog.SHOW_ALWAYS);
                b.show();
                break;


            case R.id.vhftypebutton:
                menu = new ContextMenuBuilder(getContext());
                menu.setColumns(1, 2);
                menu.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
                menu.setRootTitleRes(R.string.OtherMenuHeaders_VHFType);
                menu.addItems(gps.ils.vor.glasscockpit.data.VhfStation.getAbbreviationsWithDescriptions());
                // The current type is read back from the button text so the picker can mark it.
                int type = gps.ils.vor.glasscockpit.data.VhfStation.getTypeByAbbreviation(((Button)findViewById(R.id.vhftypebutton)).getText().toString());
                try
                {
                    // If no item has this id, the exception is ignored and the menu opens with
                    // nothing marked.
                    menu.findItemById(type).selected = true;
                }
                catch (Exception e)
                {}
                b = new ListDialog(getContext(), menu, -1, new VhfTypeSelectionListener(this), new SdEmptyActionListener(this), hideUI);
                b.setMode(ListDialog.SHOW_ALWAYS);
                b.show();
                break;


            case R.id.saveButton:
                gps.ils.vor.glasscockpit.data.VhfStation station = new gps.ils.vor.glasscockpit.data.VhfStation();

                // ICAO
                station.icaoCode = ((EditText)findViewById(R.id.editicao)).getText().toString();
                // Checks run in this order and stop at the first failure: an ICAO code of at least
                // three characters with no bad characters, a non-empty country, a non-zero type, a
                // non-empty call sign, then the frequency.
                if(station.icaoCode.length()<3 || NavItem.containsBadChar(station.icaoCode))
                {
                    InfoDialogManager.showToastResource(context, R.string.vhfEdit_NoICAO, InfoDialogManager.LENGTH_LONG);
                    break;
                }

                // Country
                station.countryCode = ((Button)findViewById(R.id.countryCode)).getText().toString().trim();
                if(station.countryCode.isEmpty())
                {
                    InfoDialogManager.showToastResource(context, R.string.vhfEdit_FillCountryCode, InfoDialogManager.LENGTH_LONG);
                    break;
                }

                // Type
                station.type = gps.ils.vor.glasscockpit.data.VhfStation.getTypeByAbbreviation(((Button)findViewById(R.id.vhftypebutton)).getText().toString());
                if(station.type==0)
                {
                    InfoDialogManager.showToastResource(context, R.string.vhfEdit_SelectVHFType, InfoDialogManager.LENGTH_LONG);
                    break;
                }

                // CallSign
                station.callSign = ((EditText)findViewById(R.id.editname)).getText().toString();
                if(station.callSign.length()==0 || NavItem.containsBadChar(station.callSign))
                {
                    InfoDialogManager.showToastResource(context, R.string.dialogs_BadCallSign, InfoDialogManager.LENGTH_LONG);
                    break;
                }

                // Frequency
                station.frequency = ((EditText)findViewById(R.id.editfrequency)).getText().toString().replaceAll("[.]",",");
                // Dots have already become commas, so "118.525" is stored and looked up as
                // "118,525".
                if(station.frequency.length()==0 || NavItem.containsBadChar(station.frequency))
                {
                    InfoDialogManager.showToastResource(context, R.string.vhfEdit_BadFrequency, InfoDialogManager.LENGTH_LONG);
                    break;
                }

                // issueDate (days since epoch, GMT)
                station.issueDate = (int) (Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 86400000L);
                // issue type
                station.issueType = 4;

                // - Check if the station already exists
                NavDatabase database=new NavDatabase();
                if(!database.openDatabase(null,true))
                {
                    InfoDialogManager.showToastResource(context, R.string.dialogs_DatabaseOpeningError, InfoDialogManager.LENGTH_LONG);
                    break;
                }
                // A positive id means a station with the same country, ICAO, frequency and type
                // already exists; the call sign is not part of this check.
                int id = database.findVhfId(station.countryCode, station.icaoCode, station.frequency, station.type, null);

                // A failed insert leaves the database unclosed.
                if(id>0)
                {
                    InfoDialogManager.showToastResource(context, R.string.vhfEdit_VHFExists, InfoDialogManager.LENGTH_LONG);
                    database.close();
                    break;
                }

                //------------------------------------------
                // - Write to database
                if(!database.insertVhf(station))
                {
                    InfoDialogManager.showToastResource(context, R.string.dialogs_DatabaseWriteError, InfoDialogManager.LENGTH_LONG);
                    break;
                }

                ((VhfListRestoreCallback)listener).onRestore();

                database.close();
                // Exceptions thrown by dismiss are ignored.
                try { dismiss(); } catch (Exception e) {};
                break;

            case R.id.cancelButton:
                try { dismiss(); } catch (Exception e) {}
                break;
        }
    }


    @Override
    public void show() {
        // The window is non-focusable while it appears, so system UI can be hidden before the
        // dialog takes focus; the flag is then cleared so input works.
        if (hideUI) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }
}
