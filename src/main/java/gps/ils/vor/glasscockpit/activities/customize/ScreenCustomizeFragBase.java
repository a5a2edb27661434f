/*
 * Base for the customization fragments: it casts the host activity to ScreenCustomizePager and
 * requires each page to implement modelToUi.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import androidx.fragment.app.Fragment;

public abstract class ScreenCustomizeFragBase extends Fragment {
    ScreenCustomizePager getPager() {
        return (ScreenCustomizePager) getActivity() ;
    } ;

    // Push whole model into UI elements.
    public abstract void modelToUi() ;
}
