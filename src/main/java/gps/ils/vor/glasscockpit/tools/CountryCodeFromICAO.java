/*
 * Maps an ICAO identifier to the code prefix it starts with. The prefixes are the first ';'
 * separated field of each line in the countrycodes.txt asset, which the constructor reads once.
 * getCode scans them in file order and returns the first match, or "ZZ" when none matches or
 * nothing could be read.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CountryCodeFromICAO {
    /**
     * At most 512 lines fit. A longer file overflows allCodes, and the caught exception ends
     * reading with the first 512 codes kept.
     */
    private final int MAX_RECORDS = 512;
    private String[] allCodes = new String[MAX_RECORDS];
    private int codesCount = 0;

    public CountryCodeFromICAO(Context context) {
        readCodes(context);
    }

    private boolean readCodes(Context context) {
        try {
            codesCount = 0;
            InputStream is = context.getResources().getAssets().open("countrycodes.txt");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader vBufferReader = new BufferedReader(isr);
            String strLine;
            while(true) {
                strLine = vBufferReader.readLine();
                if (strLine == null) break;
                String[] strings = strLine.split("[;]");
                allCodes[codesCount] = strings[0];
                codesCount++;
            }
            is.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public String getCode(String icao) {
        for (int i = 0; i < codesCount; i++) {
            // The first match wins, so a shorter prefix listed earlier shadows a longer one listed
            // later.
            if (icao.startsWith(allCodes[i])) return allCodes[i];
        }
    return "ZZ";
    }
}
