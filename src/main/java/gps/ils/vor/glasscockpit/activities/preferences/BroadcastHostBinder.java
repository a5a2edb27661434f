/*
 * Prepares the text box of an IP-address preference when it opens. It puts the device's gateway
 * address in as a hint and installs an input filter that checks the typed text against IP-address
 * format. The gateway lookup runs first, and its failure decides whether the filter is installed
 * at all.
 */
package gps.ils.vor.glasscockpit.activities.preferences;

import androidx.preference.EditTextPreference;

import android.text.InputFilter;
import android.widget.EditText;

import gps.ils.vor.glasscockpit.broadcast.NmeaBroadcast;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.IpAddressInputFilter;

import java.io.IOException;

/**
 * Holds the owning broadcast fragment only to obtain a Context for the gateway lookup.
 */
public final class BroadcastHostBinder implements EditTextPreference.OnBindEditTextListener {
    final FragPrefBroadcast fragment;

    public BroadcastHostBinder(FragPrefBroadcast fragPrefBroadcast) {
        this.fragment = fragPrefBroadcast;
    }

    // Here I prepare entering ip-address into a preference control, adding checking of inputted
    // text for ip-address format
    @Override
    public final void onBindEditText(EditText editText) {
        try {
            // Show current gatewayAddress as hint
            String gatewayAddress = NmeaBroadcast.getGatewayAddress(this.fragment.requireContext()).getHostAddress();
            editText.setHint(gatewayAddress);
            String currentText = editText.getText().toString();
            // Text that is not a valid IP address is cleared so the gateway hint shows through
            // instead.
            if (!AppUtils.isIpAddress(currentText))
                editText.setText("");
        } catch (IOException ex) {
            ex.printStackTrace();
            // If the gateway lookup fails, the method returns here, so neither the hint nor the IP
            // filter is set for this binding.
            return;
        }
        try {
            InputFilter ipAddressInputFilter = new IpAddressInputFilter();
            // This replaces every filter already on the box, so only the IP filter stays active.
            editText.setFilters(new InputFilter[]{ipAddressInputFilter});
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
