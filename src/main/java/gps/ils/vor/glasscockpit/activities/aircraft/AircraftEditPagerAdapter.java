/*
 * Supplies the five tabs of the aircraft editor to a view pager: general, weight and balance,
 * performance, checklist and flight plan. The constructor reuses page fragments the fragment
 * manager already holds and creates any page that is missing. setAircraftItem pushes one aircraft
 * and edit flag to every page. The two weight and balance setters forward JSON to the W&B page.
 * isComplete asks the pages in turn to store or check their input.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.content.Context;

import aircraft.Aircraft;

import gps.ils.vor.glasscockpit.R;

import java.util.List;

// Adapter for aircraft edit tabs
public final class AircraftEditPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter
{
   private final Context context;
   private AircraftEditFragment general = null;
   private AircraftPerformanceFragment performance = null;
   private AircraftFplFragment fpl = null;
   private AircraftEditWbFragment wb = null;
   private AircraftCheckListFragment checkList = null;
   private Aircraft aircraftItem = null;
   private boolean isEdit = false;

   public AircraftEditPagerAdapter(AircraftEditPager context, androidx.fragment.app.FragmentManager fragmentManager)
   {
      super(fragmentManager);
      // The pager passed in serves as the context that tab titles are loaded from.
      this.context = (Context) context;
      // Reuse fragments already held by the fragment manager
      for (androidx.fragment.app.Fragment fragment: (List<androidx.fragment.app.Fragment>) fragmentManager.getFragments()) {
         if (fragment instanceof AircraftEditFragment)
            general = (AircraftEditFragment) fragment;
         else if (fragment instanceof AircraftPerformanceFragment)
            performance = (AircraftPerformanceFragment) fragment;
         else if (fragment instanceof AircraftFplFragment)
            fpl = (AircraftFplFragment) fragment;
         else if (fragment instanceof AircraftEditWbFragment)
            wb = (AircraftEditWbFragment) fragment;
         else if (fragment instanceof AircraftCheckListFragment)
            checkList = (AircraftCheckListFragment) fragment;
      }
      if (general == null)
         general = new AircraftEditFragment();
      if (performance == null)
         performance = new AircraftPerformanceFragment();
      if (fpl == null)
         fpl = new AircraftFplFragment();
      if (wb == null)
         wb = new AircraftEditWbFragment();
      if (checkList == null)
         checkList = new AircraftCheckListFragment();

      // This runs after all the fields are settled, so the general page is linked to the same
      // performance instance that getItem returns.
      general.setPerformance(performance);
   }

   // Number of pages: general, W&B, performance, checklist, FPL
   @Override
   public int getCount()
   {
      // This count must match the cases in getPageTitle and getItem.
      return 5;
   }

   // Page title
   @Override
   public String getPageTitle(int position)
   {
      // Positions 0 to 4 must match the order returned by getItem(). The tab order is general, W&B,
      // performance, checklist, FPL.
      switch (position) {
         case 0:
            return context.getString(R.string.aircraftEdit_General);
         case 1:
            return context.getString(R.string.aircraftEdit_WeightBalanceAbbreviation);
         case 2:
            return context.getString(R.string.aircraftEdit_Performance);
         case 3:
            return context.getString(R.string.CheckListEditDlg_Title);
         case 4:
            return context.getString(R.string.aircraftEdit_FPL);
      }

      // Positions outside 0 to 4 get an empty title.
      return "";
   }

   // Page fragment
   @Override
   public androidx.fragment.app.Fragment getItem(int position)
   {
      switch (position) {
         case 0:
            return general;
         case 1:
            return wb;
         case 2:
            return performance;
         case 3:
            return checkList;
         case 4:
            return fpl;
      }

      // Positions outside 0 to 4 get no fragment.
      return null;
   }

   // Saves all page data. Returns false on errors
   public boolean isComplete()
   {
      // The order is general, performance, checklist, then FPL, and the first false stops the
      // chain, so later pages are neither saved nor checked. The W&B page is not consulted here.
      if (!general.saveInputs())
         return false;
      if (!performance.saveToAircraft())
         return false;
      if (!checkList.saveCheckList())
         return false;
      if (!fpl.validateOtherInfo())
         return false;

      return true;
   }

   public void setWeightBalanceNote(String json)
   {
      wb.setArmItemsFromJson(json);
   }

   public void setWeightBalanceRemark(String json)
   {
      wb.setEnvelopesFromJson(json);
   }

   /**
    * Passes the aircraft item to all pages.
    *
    * @param aircraftItem aircraft item to be loaded
    * @param isEdit edit flag passed to the pages
    */
   public void setAircraftItem(Aircraft aircraftItem, boolean isEdit)
   {
      // An exception from any page is printed and swallowed, so the pages after the failing call
      // keep their previous aircraft.
      try {
         this.aircraftItem = aircraftItem;
         this.isEdit = isEdit;
         // Force fragments to load appropriate aircraft data
         general.setAircraftItem(aircraftItem, isEdit);
         performance.setAircraft(aircraftItem, isEdit);
         fpl.setAircraft(aircraftItem, isEdit);
         wb.setAircraft(aircraftItem, isEdit);
         checkList.setAircraftItem(aircraftItem, isEdit);
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
