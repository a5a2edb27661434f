/*
 * Shows and edits an aircraft's checklist text on one tab of the aircraft editor. The caller hands
 * over the aircraft and the edit flag through setAircraftItem before the view is built.
 * onCreateView then fills the text box from the aircraft's checklist. saveCheckList later writes
 * the edited text back after passing it through NavItem.stripBadChars.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import aircraft.Aircraft;

import geo.NavItem;

import gps.ils.vor.glasscockpit.R;

import gps.ils.vor.glasscockpit.tools.ViewHelper;

// Aircraft edit checklist tab
public class AircraftCheckListFragment extends androidx.fragment.app.Fragment
{
   private View fragmentView = null;
   private Aircraft aircraftItem = null;
   private boolean isEdit = false;

   public AircraftCheckListFragment()
   {

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // Inflate the layout for this fragment
      fragmentView = inflater.inflate(R.layout.frag_aircraft_edit_check_list, container, false);
      // The box is filled only when an existing aircraft is being edited; otherwise it keeps
      // whatever the layout defines.
      if (isEdit && aircraftItem != null)
         ((EditText) fragmentView.findViewById(R.id.checkListEdit)).setText(aircraftItem.checkList);

      return fragmentView;
   }

   // Saves checklist into the aircraft item. Always returns true
   public boolean saveCheckList()
   {
      // With no aircraft there is nothing to write into, so this case also counts as success.
      if (aircraftItem == null)
         return true;

      // This needs onCreateView to have run first, since fragmentView stays null until then.
      EditText editText = (EditText) fragmentView.findViewById(R.id.checkListEdit);
      String text = ViewHelper.textOf(editText);
      aircraftItem.checkList = NavItem.stripBadChars(text);
      return true;
   }

   public void setAircraftItem(Aircraft aircraftItem, boolean isEdit)
   {
      this.aircraftItem = aircraftItem;
      this.isEdit = isEdit;
   }
}
