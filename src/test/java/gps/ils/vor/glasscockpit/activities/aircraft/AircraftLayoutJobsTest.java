/*
 * Creates a new aircraft through the app's own screens in Robolectric and checks what gets stored.
 * openNewAircraft opens the aircraft list from the main menu and taps the empty list's add button.
 * It then builds the editor from the intent the list started and waits until its pages have the
 * radio checkbox and the envelope button. Envelope points go in through addPoint, which taps "Add
 * point", fills the point dialog and presses OK. The envelope editor and the aircraft editor are
 * built as separate activities, so the editor's result is handed back by hand with receiveResult.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.CheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.AirspaceNotamMetarSteps;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.RouteTripSupport;
import gps.ils.vor.glasscockpit.activities.ScreenTestSupport;
import gps.ils.vor.glasscockpit.dialogs.EnvelopePointDialog;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;

/** A new aircraft with its W&B envelope and flight plan data, saved through the views of its screens. */
@RunWith(RobolectricTestRunner.class)
public class AircraftLayoutJobsTest {

    /**
     * Only the test that reads back the stored aircraft opens this database.
     */
    private LogbookDatabase db;

    @After
    public void close() {
        // The envelope editor test never opens the database, so db is still null when it ends.
        if (db != null)
            db.closeDatabase();
    }

    /**
     * Taps Cancel when the newest dialog is a ListDialog that is still showing, so it does not
     * cover the list. Any other dialog, or no dialog, is left alone.
     */
    private static void closeMenu() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof ListDialog && d.isShowing())
            assertTrue(ScreenTestSupport.clickText(d.getWindow().getDecorView(), d.getContext().getString(R.string.dialogs_Cancel)));
    }

    /**
     * Returns the point dialog so the caller can check whether OK closed it; a refused point
     * leaves the dialog showing.
     */
    private static Dialog addPoint(EnvelopeEdit env, String arm, String weight) {
        assertTrue(ScreenTestSupport.clickText(env.getWindow().getDecorView(), "Add point"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof EnvelopePointDialog);
        ((EditText) d.findViewById(R.id.arm)).setText(arm);
        ((EditText) d.findViewById(R.id.weight)).setText(weight);
        // performClick returns true only when a click listener ran, so this checks that OK has a
        // listener, not that the point was accepted.
        assertTrue(d.findViewById(R.id.okButton).performClick());
        return d;
    }

    /** Aircraft in the main menu, Add from the empty list: the new aircraft's editor with its pages built. */
    private static AircraftEditPager openNewAircraft(FIFActivity fif) throws Exception {
        AircraftList list = RouteTripSupport.openFromMainMenu(fif, R.string.FIFActivity_fifMenuAircraft, AircraftList.class);
        closeMenu();
        assertTrue(list.findViewById(R.id.emptyStateAdd).performClick());
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(AircraftEditPager.class.getName(), intent.getComponent().getClassName());

        AircraftEditPager edit = Robolectric.buildActivity(AircraftEditPager.class, intent).setup().get();
        // The pages are built after setup, so the test waits for both views the later steps click.
        ScreenTestSupport.waitUntil(() -> edit.findViewById(R.id.radioVHF) != null && edit.findViewById(R.id.customizeEnvelopes) != null);
        return edit;
    }

    // The envelope editor of a new aircraft: "Add point" is on the screen with a size a finger can tap, and a point
    // entered through it shows in the point list
    @Test
    public void envelopeEditorAddsPointThroughItsButton() throws Exception {
        AircraftEditPager edit = openNewAircraft(RouteTripSupport.startApp());
        assertTrue(edit.findViewById(R.id.customizeEnvelopes).performClick());
        EnvelopeEdit env = Robolectric.buildActivity(EnvelopeEdit.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        View decor = env.getWindow().getDecorView();
        View add = AirspaceNotamMetarSteps.findText(decor, "Add point");
        // getLocationOnScreen puts x into at[0] and y into at[1]; only y is checked below.
        int[] at = new int[2];
        add.getLocationOnScreen(at);
        // Walks up through the parents until one is not a View, which is the view root, so a
        // hidden container fails the check as well.
        for (View p = add; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            assertTrue("Add point and its parents shown", p.getVisibility() == View.VISIBLE);
        assertTrue("Add point has a size: " + add.getWidth() + "x" + add.getHeight(), add.getWidth() > 0 && add.getHeight() > 0);
        // The button must fit inside the decor vertically. For example, a top of 1700 with a
        // height of 120 on a decor 1800 high ends at 1820 and fails.
        assertTrue("Add point on the screen: y " + at[1] + "+" + add.getHeight() + " of " + decor.getHeight(),
                at[1] >= 0 && at[1] + add.getHeight() <= decor.getHeight());

        // the chosen envelope's selector shows other than the rest
        assertTrue(env.findViewById(R.id.btnEnvelope2).performClick());
        // getCurrent gives the drawable the background shows in its present state; the chosen
        // selector and the one not chosen must not report the same colour.
        assertNotEquals(((GradientDrawable) env.findViewById(R.id.btnEnvelope1).getBackground().getCurrent()).getColor(),
                ((GradientDrawable) env.findViewById(R.id.btnEnvelope2).getBackground().getCurrent()).getColor());

        addPoint(env, "0.9", "600");
        ListView points = env.findViewById(R.id.list);
        ScreenTestSupport.waitUntil(() -> points.getChildCount() == 1);
        // Non-digits are stripped so the check holds whatever unit or spacing the row adds around
        // the weight; for example "600 kg" reads as "600".
        assertEquals("600", ((TextView) points.getChildAt(0).findViewById(R.id.weight)).getText().toString().replaceAll("[^0-9]", ""));
    }

    // New aircraft: Aircraft in the main menu, Add from the empty list, registration typed, three envelope points entered
    // (a fourth with an empty arm is refused), an emergency radio ticked, Save: the aircraft is stored with them
    @Test
    public void aircraftIsSavedWithEnvelope() throws Exception {
        FIFActivity fif = RouteTripSupport.startApp();
        db = new LogbookDatabase();
        assertTrue(db.openAndUpgrade(true));
        AircraftEditPager edit = openNewAircraft(fif);
        ((EditText) edit.findViewById(R.id.editRegistration)).setText("OK-XYZ");
        ((EditText) edit.findViewById(R.id.editName)).setText("Skyhawk");
        ((EditText) edit.findViewById(R.id.editDesignator)).setText("C172");
        ((CheckBox) edit.findViewById(R.id.radioVHF)).setChecked(true);

        assertTrue(edit.findViewById(R.id.customizeEnvelopes).performClick());
        Intent envIntent = shadowOf(edit).getNextStartedActivity();
        assertEquals(EnvelopeEdit.class.getName(), envIntent.getComponent().getClassName());
        EnvelopeEdit env = Robolectric.buildActivity(EnvelopeEdit.class, envIntent).setup().get();
        addPoint(env, "0.9", "600");
        addPoint(env, "1.2", "600");
        addPoint(env, "1.1", "1100");
        // An empty arm keeps the dialog open, so a returned dialog that is still showing means the
        // point was refused; Cancel then closes it.
        Dialog refused = addPoint(env, "", "800");
        assertTrue("the point with an empty arm is refused", refused.isShowing());
        assertTrue(refused.findViewById(R.id.cancelButton).performClick());
        // The title bar's right button finishes the envelope editor with RESULT_OK, and its result
        // intent is then given to the aircraft editor as the answer to envIntent.
        assertTrue(env.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick());
        assertEquals(Activity.RESULT_OK, shadowOf(env).getResultCode());
        shadowOf(edit).receiveResult(envIntent, Activity.RESULT_OK, shadowOf(env).getResultIntent());

        assertTrue(edit.findViewById(R.id.titleBar).findViewById(R.id.rightButton).performClick());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The save goes to the logbook database this test opened, so the aircraft can be looked up
        // by registration right away.
        Aircraft stored = db.findAircraftByRegistration("OK-XYZ");
        assertNotNull(stored);
        assertEquals("C172", stored.designator);
        // The ticked VHF box is stored as 1 in the flight plan data.
        assertEquals(1, stored.FPL_AFCT.emergencyRadioVHF);
        // Three points, not four: the refused point with the empty arm is not stored.
        assertEquals(3, stored.weightAndBalance.envelopeArr[0].pointArr.length);
    }
}
