package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.logbook.Logbook;
import gps.ils.vor.glasscockpit.tools.RouteExport;
import gps.ils.vor.glasscockpit.tools.Template;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Dialog that lets the user pick an export template and passes the chosen aircraft and template to
 * the listener. The OK button stays disabled until a template is set, either the default found at
 * construction or one picked from the template menu.
 */
public class FlightLogExportDlg extends Dialog implements View.OnClickListener
{
    public interface OnExportListener
    {
        /**
         * Called from onOk only when a template is set. The aircraft may be null if the dialog was
         * created without one and none was picked later.
         */
        public void onExportXLS( AircraftItem aircraft, Template template );
    }
    /**
     * listener that processes the export request
     */
    private OnExportListener listener = null;
    /**
     * Selected aircraft
     */
    private AircraftItem aircraft = null;
    /**
     * Selected export template
     */
    private Template template = null;
    /**
     * When shown Hide Android UI
     */
    private boolean hideUI = false;

    /**
     * Constructor
     * @param context is context of the activity
     * @param aircraft is initially selected aircraft
     * @param listener is listener that processes the export request
     * @param hideUI is true when need to hide Android UI
     */
    public FlightLogExportDlg(Context context, AircraftItem aircraft, OnExportListener listener, boolean hideUI )
    {
        super(context);
        // Assing parameters to member variables
        this.listener = listener;
        // May be null. The registration label then shows "???" and onExportXLS receives null
        // unless another aircraft is selected later.
        this.aircraft = aircraft;
        this.hideUI = hideUI;

        // Remove title
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.dlg_flight_log_export );

        // Set aircraft
        String registration = "???";
        if ( aircraft != null )
        {
            // An aircraft with an empty call sign also shows "???", so the label never ends up
            // blank.
            if ( aircraft.callSign.isEmpty() == false )
                registration = aircraft.callSign;
            ((TextView) findViewById( R.id.aircraftRegistration )).setText( registration );
        }
        else ((TextView) findViewById( R.id.aircraftRegistration )).setText("???");

        // Set template
        template = RouteExport.getDefaultTemplate( getContext() );
        // With no default template the button keeps its layout text and enableOk leaves OK
        // disabled until the user picks one.
        if ( template != null )
            ((Button)findViewById( R.id.templateButton )).setText( template.mFileName );

        // Set listeners
        findViewById( R.id.cancelButton ).setOnClickListener( this );
        findViewById( R.id.okButton ).setOnClickListener( this );
        findViewById( R.id.templateButton ).setOnClickListener( this );
        // This must run after the template lookup above, because the enabled state depends only on
        // whether that lookup found a template.
        enableOk();
    }

    /**
     * Enable or disable OK button depending on whether a template is selected or not
     */
    private void enableOk()
    {
        boolean enable = template != null;
        View okButton = findViewById(R.id.okButton);
        okButton.setEnabled( enable );
    }

    /**
     * When OK button is pressed
     */
    private void onOk()
    {
        // This guard still matters because onOk is reached through onClick, and it protects
        // setDefaultTemplate from a null template.
        if ( template == null )
            return;
        // Remember current template
        template.setDefaultTemplate( getContext(), "RouteXLSExport" );
        // Call listener
        listener.onExportXLS( aircraft, template );
        // Close dialog
        try { dismiss(); } catch ( Exception e ) {}
    }

    /**
     * When pressed Select aircraft button
     */
    private void onSelectAircraft()
    {
        // Open logbook
        Logbook lookbook = new Logbook();
        // If the logbook cannot be opened, nothing happens and the user gets no message.
        if ( lookbook.openForReadOnly() )
        {
            // Get all aircraft
            final String[] allRegistrations = lookbook.getAllAircraftRegistrations();
            // Close logbook
            lookbook.close();
            // If no aircraft
            if (allRegistrations == null) {
                // A null array is the only case reported as "no aircraft" here. An empty array
                // still opens an empty menu.
                InfoEngine.toast(getContext(), R.string.error_NoAircraft, Toast.LENGTH_LONG );
                return;
            }
            // Create menu
            CustomMenu menu = new CustomMenu(getContext());
            // Set menu parameters
            menu.setRootTitle(getContext().getString(R.string.aircraftList_Header));
            menu.setColumnNum(1, 1);
            menu.setType( 3 );
            // Fill menu
            menu.setItems( allRegistrations );
            // Select currently selected aircraft
            try
            {
                if ( aircraft != null )
                {
                    // This is inside the try because callSign or findItem may fail. Any failure
                    // only skips the preselection and does not stop the menu from opening.
                    CustomMenu.Item item = menu.findItem( aircraft.callSign );
                    if ( item != null )
                        item.setSelected( true );
                }
            } catch (Exception e) {}

            // Create aircraft selection (displays menu with supplied items)
            CustomMenuDlg dlg = new CustomMenuDlg(
                    getContext(),                      // Context of the activity
                    menu,                                                   // Menu
                    -1,

                    // Listener that processes menu item pressed events
                    new CustomMenuDlg.OnMenuItemClickListener() {
                        @Override
                        public void menuItemPressed(int itemIndex, int columnIndex) {
                            // Get selected aircraft
                            Logbook logbook2 = new gps.ils.vor.glasscockpit.data.logbook.Logbook();
                            // The logbook is opened again here because the first one was closed
                            // before the menu was shown. The registration array captured above
                            // maps the menu index to an aircraft.
                            if ( logbook2.openForReadOnly() )
                            {
                                AircraftItem selectedAircraft = logbook2.getAircraft( allRegistrations[itemIndex] );
                                logbook2.close();
                                // If the lookup fails, the previous aircraft is kept and the
                                // registration label is not updated either way.
                                if ( selectedAircraft != null )
                                {
                                    // Remember selected aircraft
                                    aircraft = selectedAircraft;
                                    enableOk();
                                }
                            }
                        }
                    },

                    // Listener that is triggered when custom menu is hidden, because activity is switched
                    // to another activity or because something else is placed on top of this menu
                    new CustomMenuDlg.OnDetachedFromWindow()
                    {
                        @Override
                        public void detachedFromWindow()
                        {
                            // You can put here actions, that are necessary to do when custom menu
                            // is hidden
                        }
                    }, hideUI );
            dlg.setTitleBarVisibility( 1 );
            // Show dialog
            dlg.show();
        }
    }

    /**
     * When Select template button pressed
     */
    private void onSelectTemplate()
    {
        // Create menu
        CustomMenu menu = new CustomMenu(getContext());
        // Set menu parameters
        menu.setRootTitle(getContext().getString(R.string.ExportFlightLog_SelectTemplate));
        menu.setColumnNum(1, 1);
        menu.setType( 3 );

        // Get available templates
        final Template[] templates = RouteExport.getAvailableTemplates( getContext() );
        // With no templates the menu is silently not shown, and the current template stays as it
        // is.
        if ( templates == null )
            return;

        // Sort templates
        Arrays.sort( templates, new Comparator<Template>() {
            @Override
            public int compare(Template l, Template r)
            {
                // Sorting is case-insensitive so the order matches the equalsIgnoreCase check used
                // below to mark the current template.
                return l.mFileName.compareToIgnoreCase( r.mFileName );
            }
        } );

        // For each template
        for ( int i = 0; i < templates.length; i++ )
        {
            // Get file name of template
            String templateFileName = templates[i].mFileName;

            // Add to menu
            CustomMenu.Item item = menu.addMenuItem( i, -1, templateFileName, "", -1 );
            // Matching is done by file name, not by object, because the current template may be a
            // different instance from the one returned by getAvailableTemplates.
            if ( template != null && template.mFileName.equalsIgnoreCase( templates[i].mFileName ) )
                // Check item
                item.setSelected( true );
        }
        // Create template selection (displays menu with supplied items)
        CustomMenuDlg dlg = new CustomMenuDlg(
                getContext(),                      // Context of the activity
                menu,                                                   // Menu
                -1,
                // Listener that processes menu item pressed events
                new CustomMenuDlg.OnMenuItemClickListener() {
                    @Override
                    public void menuItemPressed(int itemIndex, int columnIndex)
                    {
                        // Remember current template
                        template = templates[ itemIndex ];
                        if ( template != null )
                            ((Button)findViewById( R.id.templateButton )).setText( template.mFileName );
                        enableOk();
                    }
                },
                // Listener that is triggered when custom menu is hidden, because activity is switched
                // to another activity or because something else is placed on top of this menu
                new CustomMenuDlg.OnDetachedFromWindow()
                {
                    @Override
                    public void detachedFromWindow()
                    {
                        // You can put here actions, that are necessary to do when custom menu
                        // is hidden
                    }
                }, hideUI );
        dlg.setTitleBarVisibility( 1 );
        // Show dialog
        dlg.show();
    }

    @Override
    public void onClick(View view) {
        // The aircraft selection handler is not wired to any button here, so only these three ids
        // are handled.
        switch ( view.getId() )
        {
                // Cancel button
                case R.id.cancelButton:
                    // Close dialog
                    try { dismiss(); } catch ( Exception e ) {}
                    break;

                // Ok button
                case R.id.okButton:
                    // Call listener
                    onOk();
                    break;

                // Select template
                case R.id.templateButton:
                    onSelectTemplate();
                    break;
        }
    }

    /**
     * If Android UI needs to be hidden, we need to temporary set dialog non focusable,
     * then show dialog and then hide AndroidUI. After that we can make dialog focusable
     * again by removing the focusable flag
     */
    @Override
    public void show()
    {
        if ( hideUI )
        {
            // Set dialog to be non focusable to avoid automatic show of Android UI,
            // when dialog is displayed
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
            // Show dialog
            super.show();
            // Make Android UI invisible
            FIFActivity.hideSystemUi( getWindow().getDecorView() );
            // Make dialog again focusable, because keyboard will need to be used
            // by dialog text controls
            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
        }
        else super.show();
    }
}
