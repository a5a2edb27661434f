/*
 * One fragment class serves every edit page. The layout resource id is stored in its arguments and
 * inflated in onCreateView, and a NavItemEdit host is notified once the activity has been created.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class NavItemEditFragment extends Fragment {
    private static final String KEY_LAYOUT_ID = "layoutId";

    public static NavItemEditFragment newInstance(int layoutId) {
        NavItemEditFragment fragment = new NavItemEditFragment();
        Bundle args = new Bundle();
        // Keeping the id in the arguments bundle lets the framework restore it when it recreates
        // the fragment.
        args.putInt(KEY_LAYOUT_ID, layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(requireArguments().getInt(KEY_LAYOUT_ID), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Avisar a la actividad principal
        if (requireActivity() instanceof NavItemEdit) {
            ((NavItemEdit) requireActivity()).onFragmentViewCreated();
        }
    }
}
