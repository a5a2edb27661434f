/*
 * Builds the colour and line-width page of the screen customization pager. Each button opens a
 * picker dialog seeded from the pager's current value, and the dialog's callback writes the chosen
 * value back into the pager and retints the button. Every setting lives on the
 * ScreenCustomizePager returned by getPager(); this fragment keeps only its inflated root view.
 * onCreateView inflates the layout, attaches all listeners and then calls modelToUi, which copies
 * the pager's values onto the widgets. Colours sit on the pager in two forms: GLColor objects
 * changed field by field, and separate float r/g/b/a fields.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dlgs.ColorSelectDlg;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.MapLineWidth;
import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceColorsDlg;
import gps.ils.vor.glasscockpit.opengl.AirspaceCountryColorsHelper;
import gps.ils.vor.glasscockpit.opengl.GLColor;

/**
 * Most handlers follow one pattern: read the current value from the pager, open a dialog, write
 * the result back in its callback and refresh the matching button through setColorButton.
 */
public class ScreenCustomizeFragColors extends ScreenCustomizeFragBase {
    /**
     * Instance parameters
     */
    private View root = null;

    /**
     * Opens the colour picker for the NAV1 bearing fill, seeded with the RGBA of
     * p.nav1_BrgFillColor. The callback changes that GLColor in place rather than replacing it,
     * then retints brg1ColorFill. Alpha is stored, but the button shows only RGB.
     */
    private void brg1ColorFillPressed() {
        ScreenCustomizePager p = getPager();
        ColorSelectDlg dlg = new ColorSelectDlg(p,
                p.nav1_BrgFillColor.r, p.nav1_BrgFillColor.g, p.nav1_BrgFillColor.b, p.nav1_BrgFillColor.a,
                "NAV1 BRG fill",

                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        p.nav1_BrgFillColor.r = r;
                        p.nav1_BrgFillColor.g = g;
                        p.nav1_BrgFillColor.b = b;
                        p.nav1_BrgFillColor.a = a;
                        setColorButton(R.id.brg1ColorFill, r, g, b);
                    }
                }, p.getHideUi());

        // Shows the dialog only while the pager activity is not finishing, so no window is opened
        // over an activity that is closing; every dialog opener in this class uses the same guard.
        if (p.isFinishing()==false) {
            dlg.show();
        }
    }

    /**
     * Same flow as the NAV1 fill picker, for the NAV1 bearing outline GLColor and the
     * brg1ColorOutline button.
     */
    private void brg1ColorOutlinePressed() {
        ScreenCustomizePager p = getPager();
        ColorSelectDlg dlg = new ColorSelectDlg(p,
                p.nav1_BrgOutlineColor.r, p.nav1_BrgOutlineColor.g, p.nav1_BrgOutlineColor.b, p.nav1_BrgOutlineColor.a,
                "NAV1 BRG outline",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        p.nav1_BrgOutlineColor.r = r;
                        p.nav1_BrgOutlineColor.g = g;
                        p.nav1_BrgOutlineColor.b = b;
                        p.nav1_BrgOutlineColor.a = a;
                        setColorButton(R.id.brg1ColorOutline, r, g, b);
                    }
                }, p.getHideUi());

        if (p.isFinishing()==false) {
            dlg.show();
        }
    }

    /**
     * Same flow, for the NAV2 bearing fill GLColor and the brg2ColorFill button.
     */
    private void brg2ColorFillPressed() {
        ScreenCustomizePager p = getPager();
        ColorSelectDlg dlg = new ColorSelectDlg(p,
                p.nav2_BrgFillColor.r, p.nav2_BrgFillColor.g, p.nav2_BrgFillColor.b, p.nav2_BrgFillColor.a,
                "NAV2 BRG fill",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        p.nav2_BrgFillColor.r = r;
                        p.nav2_BrgFillColor.g = g;
                        p.nav2_BrgFillColor.b = b;
                        p.nav2_BrgFillColor.a = a;
                        setColorButton(R.id.brg2ColorFill, r, g, b);
                    }
                }, p.getHideUi());

        if (p.isFinishing()==false) {
            dlg.show();
        }
    }

    /**
     * Same flow, for the NAV2 bearing outline GLColor and the brg2ColorOutline button.
     */
    private void brg2ColorOutlinePressed() {
        ScreenCustomizePager p = getPager();
        ColorSelectDlg dlg = new ColorSelectDlg(p,
                p.nav2_BrgOutlineColor.r, p.nav2_BrgOutlineColor.g, p.nav2_BrgOutlineColor.b, p.nav2_BrgOutlineColor.a,
                "NAV2 BRG outline",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        p.nav2_BrgOutlineColor.r = r;
                        p.nav2_BrgOutlineColor.g = g;
                        p.nav2_BrgOutlineColor.b = b;
                        p.nav2_BrgOutlineColor.a = a;
                        setColorButton(R.id.brg2ColorOutline, r, g, b);
                    }
                }, p.getHideUi());

        if (p.isFinishing()==false) {
            dlg.show();
        }
    }

    /**
     * Same flow as the bearing pickers, but the CRS fill colour is kept in four separate float
     * fields on the pager, each assigned from the callback's parameters.
     */
    private void crsColorFillPressed() {
        ScreenCustomizePager p = getPager();
        ColorSelectDlg dlg = new ColorSelectDlg(p,
                p.crsFillR, p.crsFillG, p.crsFillB, p.crsFillA,
                "CRS fill",

                new ColorSelectDlg.OnColorChangedListener() {
                    // The parameters share the pager fields' names, so only the p. prefix makes
                    // the left-hand side the pager field; dropping it would assign the parameter
                    // to itself.
                    public void colorChanged(float crsFillR, float crsFillG, float crsFillB, float crsFillA) {
                        p.crsFillR = crsFillR;
                        p.crsFillG = crsFillG;
                        p.crsFillB = crsFillB;
                        p.crsFillA = crsFillA;
                        setColorButton(R.id.crsColorFill, crsFillR, crsFillG, crsFillB);
                    }
                }, p.getHideUi());

        if (p.isFinishing()==false) {
            dlg.show();
        }
    }

    /**
     * CRS outline picker, kept in the separate crsOutline float fields and shown on
     * crsColorOutline.
     */
    private void crsColorOutlinePressed() {
        ScreenCustomizePager p = getPager();
        ColorSelectDlg dlg = new ColorSelectDlg(p,
                p.crsOutlineR, p.crsOutlineG, p.crsOutlineB, p.crsOutlineA,
                "CRS outline",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float crsOutlineR, float crsOutlineG, float crsOutlineB, float crsOutlineA) {
                        p.crsOutlineR = crsOutlineR;
                        p.crsOutlineG = crsOutlineG;
                        p.crsOutlineB = crsOutlineB;
                        p.crsOutlineA = crsOutlineA;
                        setColorButton(R.id.crsColorOutline, crsOutlineR, crsOutlineG, crsOutlineB);
                    }
                }, p.getHideUi());

        if (p.isFinishing()==false) {
            dlg.show();
        }
    }

    /**
     * Opens a one-column menu whose item texts come from R.array.CRSDisplayArray. It holds two
     * independent choices: items 0 to 2 pick p.crsDisplay, and items 3 and 4 switch the CRS arrows
     * on or off.
     */
    private void crsDisplayPressed() {
        ScreenCustomizePager p = getPager();

        CustomMenu menu = new CustomMenu(p);
        menu.setColumnNum(1, 1);
        menu.setType(3);
        menu.setRootTitle(R.string.screen_DisplayCRS);
        String[] items = getResources().getStringArray(R.array.CRSDisplayArray);
        menu.setItems(items);

        // Preselects the current display mode; a crsDisplay of 0, 1 or 2 selects the item with
        // that index, and any other value leaves none of the three selected.
        switch (p.crsDisplay) {
        case 0: menu.findItem(0).setSelected(true); break;
        case 1: menu.findItem(1).setSelected(true); break;
        case 2: menu.findItem(2).setSelected(true); break;
        }

        // Exactly one of items 3 and 4 is preselected, depending on displayCrsArrows.
        if (p.displayCrsArrows)  menu.findItem(3).setSelected(true);
             else menu.findItem(4).setSelected(true);

        CustomMenuDlg dlg = new CustomMenuDlg(p, menu, -1,
                new CustomMenuDlg.OnMenuItemClickListener() {
                    // The id equals the item index. Ids 0 to 2 set the display mode and 3 or 4 set
                    // the arrow flag, so pressing item 4 sets displayCrsArrows to false and leaves
                    // crsDisplay unchanged; any other id is ignored.
                    public void menuItemPressed(int id, int menuId) {
                        switch (id) {
                        case 0: p.crsDisplay = 0; break;
                        case 1: p.crsDisplay = 1; break;
                        case 2: p.crsDisplay = 2; break;
                        case 3: p.displayCrsArrows = true; break;
                        case 4: p.displayCrsArrows = false; break;
                        }
                    }

                }, new CustomMenuDlg.OnDetachedFromWindow() {
                     // No action is taken when the menu window detaches.
                     public void detachedFromWindow() {
                     }
                }, p.getHideUi());

        dlg.setTitleBarVisibility(1);

        if (p.isFinishing()==false) {
            dlg.show();
        }
    }

    /**
     * HP fill picker, kept in the separate hpFill float fields and shown on hpColorFill.
     */
    private void hpColorFillPressed() {
        ScreenCustomizePager p = getPager();
        ColorSelectDlg dlg = new ColorSelectDlg(p,
                p.hpFillR, p.hpFillG, p.hpFillB, p.hpFillA,
                "HP fill",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float hpFillR, float hpFillG, float hpFillB, float hpFillA) {
                        p.hpFillR = hpFillR;
                        p.hpFillG = hpFillG;
                        p.hpFillB = hpFillB;
                        p.hpFillA = hpFillA;
                        setColorButton(R.id.hpColorFill, hpFillR, hpFillG, hpFillB);
                    }
                }, p.getHideUi());

        if (p.isFinishing()==false) {
            dlg.show();
        }
    }

    /**
     * HP outline picker, kept in the separate hpOutline float fields and shown on hpColorOutline.
     */
    private void hpColorOutlinePressed() {
        ScreenCustomizePager p = getPager();
        ColorSelectDlg dlg = new ColorSelectDlg(p,
                p.hpOutlineR, p.hpOutlineG, p.hpOutlineB, p.hpOutlineA,
                "HP outline",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float hpOutlineR, float hpOutlineG, float hpOutlineB, float hpOutlineA) {
                        p.hpOutlineR = hpOutlineR;
                        p.hpOutlineG = hpOutlineG;
                        p.hpOutlineB = hpOutlineB;
                        p.hpOutlineA = hpOutlineA;
                        setColorButton(R.id.hpColorOutline, hpOutlineR, hpOutlineG, hpOutlineB);
                    }
                }, p.getHideUi());

        if (p.isFinishing()==false) {
            dlg.show();
        }
    }

    /**
     * Edits one slot of p.mapLineWidths, with widthType as the index. The callers in setListeners
     * use crs 0, NAV1 bearing 1, route 2, track 3, HP 4 and NAV2 bearing 5. An index past the
     * array's end makes the initial read throw before any dialog is built. No button is refreshed
     * after a change, because width buttons show no value.
     */
    private void openWidthDlg(final int widthType) {
        ScreenCustomizePager p = getPager();
        MapLineWidth d = new MapLineWidth(p, p.mapLineWidths[widthType],
                new MapLineWidth.OnWidthChangedListener() {
                    public void widthChanged(float width) {
                        // Captures widthType, which must be final for the anonymous class, and
                        // writes to the same slot the dialog was seeded from.
                        p.mapLineWidths[widthType] = width;
                    }
                });

        if (p.isFinishing()==false) {
            d.show();
        }
    }

    /**
     * Route fill picker; changes p.routeFillColor in place and retints routeColorFill.
     */
    private void routeColorFillPressed() {
        ScreenCustomizePager p = getPager();
        ColorSelectDlg dlg = new ColorSelectDlg(p,
                p.routeFillColor.r, p.routeFillColor.g, p.routeFillColor.b, p.routeFillColor.a,
                "Route fill",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        p.routeFillColor.r = r;
                        p.routeFillColor.g = g;
                        p.routeFillColor.b = b;
                        p.routeFillColor.a = a;
                        setColorButton(R.id.routeColorFill, r, g, b);
                    }
                }, p.getHideUi());

        if (p.isFinishing()==false) {
            dlg.show();
        }
    }

    /**
     * Route outline picker; changes p.routeOutlineColor in place and retints routeColorOutline.
     */
    private void routeColorOutlinePressed() {
        ScreenCustomizePager p = getPager();
        ColorSelectDlg dlg = new ColorSelectDlg(p,
                p.routeOutlineColor.r, p.routeOutlineColor.g, p.routeOutlineColor.b, p.routeOutlineColor.a,
                "Route outline",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float r, float g, float b, float a) {
                        p.routeOutlineColor.r = r;
                        p.routeOutlineColor.g = g;
                        p.routeOutlineColor.b = b;
                        p.routeOutlineColor.a = a;
                        setColorButton(R.id.routeColorOutline, r, g, b);
                    }
                }, p.getHideUi());

        if (p.isFinishing()==false) {
            dlg.show();
        }
    }

    /**
     * Tints a colour button to show an RGB colour. Callers pass the colour's components, and alpha
     * is never shown.
     */
    private void setColorButton(int viewId, float r, float g, float b) {
        Button bt = root.findViewById(viewId);
        // Returns silently when the id is not in the inflated layout, so a missing button does not
        // throw.
        if (bt == null) return;

        // Builds an opaque colour from the components converted by ColorSelectDlg.RGBF and applies
        // it with MULTIPLY. The button background is multiplied by the colour rather than
        // replaced, and alpha is fixed at 255 whatever the stored alpha is.
        bt.getBackground().setColorFilter(
                Color.argb(255, ColorSelectDlg.RGBF(r), ColorSelectDlg.RGBF(g), ColorSelectDlg.RGBF(b)),
                PorterDuff.Mode.MULTIPLY);
        // The label colour is chosen by ColorSelectDlg.getTextColor from the same RGB, so it
        // changes along with the background.
        bt.setTextColor(ColorSelectDlg.getTextColor(r, g, b));
    }

    /**
     * Routes a click on the view with this id to the runnable. It serves the colour, width and
     * menu buttons alike. The lookup result is used without a null check, so the id must exist in
     * root's layout.
     */
    private void setColorClick(final int id, final Runnable r) {
        root.findViewById(id).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    r.run();
                }
            }
        );
    }

    /**
     * Set click listeners
     */
    private void setListeners() {
        setColorClick(R.id.crsColorOutline, new Runnable() {public void run() {
            crsColorOutlinePressed();   }});

        setColorClick(R.id.crsColorFill, new Runnable() {public void run() {
            crsColorFillPressed();      }});

        setColorClick(R.id.brg1ColorOutline, new Runnable() {public void run() {
            brg1ColorOutlinePressed();  }});

        setColorClick(R.id.brg1ColorFill, new Runnable() {public void run() {
            brg1ColorFillPressed();     }});

        setColorClick(R.id.brg2ColorOutline, new Runnable() {public void run() {
            brg2ColorOutlinePressed();  }});

        setColorClick(R.id.brg2ColorFill, new Runnable() {public void run() {
            brg2ColorFillPressed();     }});

        setColorClick(R.id.routeColorOutline, new Runnable() {public void run() {
            routeColorOutlinePressed(); }});

        setColorClick(R.id.routeColorFill, new Runnable() {public void run() {
            routeColorFillPressed(); }});

        setColorClick(R.id.trackColorOutline, new Runnable() {public void run() {
            trackColorOutlinePressed();  }});

        setColorClick(R.id.trackColorFill, new Runnable() {public void run() {
            trackColorFillPressed();  }});

        setColorClick(R.id.hpColorOutline, new Runnable() {public void run() {
            hpColorOutlinePressed();  }});

        setColorClick(R.id.hpColorFill, new Runnable() {public void run() {
            hpColorFillPressed();  }});

        setColorClick(R.id.crsAdditionalSettings, new Runnable() {public void run() {
            crsDisplayPressed(); }});

        setColorClick(R.id.vfrPatternsColorOutline, new Runnable() {public void run() {
            vfrPatternsColorOutlinePressed(); }});

        // Reads the switch's checked state when clicked, so p.displayProjectedPath follows the
        // toggle at once rather than on save.
        SwitchCompat cd = root.findViewById(R.id.displayProjectedFlightPath);
        cd.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScreenCustomizePager p = getPager();
                    p.displayProjectedPath = ((SwitchCompat)view).isChecked();
                }
            }
        );

        // Same immediate write-back for the active logbook track checkbox.
        CheckBox cb = root.findViewById(R.id.displayActiveLogbookTrack);
        cb.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScreenCustomizePager p = getPager();
                    p.displayActiveLogbookTrack = ((CheckBox)view).isChecked();
                }
            }
        );

        // One listener serves both radio buttons. It reads the group's checked id instead of the
        // clicked view, so p.displayDots is true only when dotTrack is the one checked.
        View.OnClickListener trackRadioListener = new View.OnClickListener() {
                public void onClick(View v) {
                    RadioGroup rg = root.findViewById(R.id.trackSwitch);
                    ScreenCustomizePager p = getPager();
                    p.displayDots = rg.getCheckedRadioButtonId() == R.id.dotTrack;
                }
        };
        root.findViewById(R.id.dotTrack).setOnClickListener(trackRadioListener);
        root.findViewById(R.id.lineTrack).setOnClickListener(trackRadioListener);

        // The seek bar reports density with an offset of 10. Its range is set in
        // setTrackDotDensitySeek, so progress 0 to 70 stands for densities 10 to 80.
        SeekBar sb = root.findViewById(R.id.trackDotDensity);
        sb.setOnSeekBarChangeListener(
            new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    TextView tv = root.findViewById(R.id.trackDotDensityValue);
                    // Adds the offset back, so progress 25 gives density 35 both in the label and
                    // on the pager.
                    int v = progress + 10;
                    tv.setText("" + v);
                    ScreenCustomizePager p = getPager();
                    p.trackDotDensity = v;
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            }
        );

        // Width buttons pass fixed slot indices into mapLineWidths; a button and its colour rows
        // must agree on the slot that the map drawing reads.
        setColorClick(R.id.crsWidth, new Runnable() {public void run() {
            openWidthDlg(0);  }});

        setColorClick(R.id.brg1Width, new Runnable() {public void run() {
            openWidthDlg(1);  }});

        // NAV2 bearing uses slot 5, not 2. The indices follow the slots in mapLineWidths, not the
        // order of the buttons on screen.
        setColorClick(R.id.brg2Width, new Runnable() {public void run() {
            openWidthDlg(5);  }});

        setColorClick(R.id.routeWidth, new Runnable() {public void run() {
            openWidthDlg(2);  }});

        setColorClick(R.id.trackWidth, new Runnable() {public void run() {
            openWidthDlg(3);  }});

        setColorClick(R.id.hpWidth, new Runnable() {public void run() {
            openWidthDlg(4);  }});
    }

    /**
     * Shows a density on the label and the seek bar, clamped to 10..80. For example, 5 shows as 10
     * with progress 0, and 120 shows as 80 with progress 70. The clamped value is cast to int, so
     * 35.7 shows as 35.
     */
    private void setTrackDotDensitySeek(float trackDotDensity) {
        int min = 10;
        int max = 80;
        if (trackDotDensity < min) trackDotDensity = min;
        if (trackDotDensity > max) trackDotDensity = max;

        TextView tv = root.findViewById(R.id.trackDotDensityValue);
        int v = (int)trackDotDensity;
        tv.setText("" + v);

        SeekBar sb = root.findViewById(R.id.trackDotDensity);
        // The max is set before the progress, so the progress is compared against the 0..70 range
        // (max minus min) and not an earlier max.
        sb.setMax(max-min);
        // setProgress can fire onProgressChanged when the value changes. Because listeners are
        // attached first, a clamped value can then be written back to p.trackDotDensity.
        sb.setProgress((int)trackDotDensity - min);
    }

    /**
     * Track fill picker, kept in the separate trackFill float fields and shown on trackColorFill.
     */
    private void trackColorFillPressed() {
        ScreenCustomizePager p = getPager();
        ColorSelectDlg dlg = new ColorSelectDlg(p,
                p.trackFillR, p.trackFillG, p.trackFillB, p.trackFillA,
                "Track fill",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float trackFillR, float trackFillG, float trackFillB, float trackFillA) {
                        p.trackFillR = trackFillR;
                        p.trackFillG = trackFillG;
                        p.trackFillB = trackFillB;
                        p.trackFillA = trackFillA;
                        setColorButton(R.id.trackColorFill, trackFillR, trackFillG, trackFillB);
                    }
                }, p.getHideUi());

        if (p.isFinishing()==false) {
            dlg.show();
        }
    }

    /**
     * Track outline picker, kept in the separate trackOutline float fields and shown on
     * trackColorOutline.
     */
    private void trackColorOutlinePressed() {
        ScreenCustomizePager p = getPager();
        ColorSelectDlg dlg = new ColorSelectDlg(p,
                p.trackOutlineR, p.trackOutlineG, p.trackOutlineB, p.trackOutlineA,
                "Track outline",
                new ColorSelectDlg.OnColorChangedListener() {
                    public void colorChanged(float trackOutlineR, float trackOutlineG, float trackOutlineB, float trackOutlineA) {
                        p.trackOutlineR = trackOutlineR;
                        p.trackOutlineG = trackOutlineG;
                        p.trackOutlineB = trackOutlineB;
                        p.trackOutlineA = trackOutlineA;
                        setColorButton(R.id.trackColorOutline, trackOutlineR, trackOutlineG, trackOutlineB);
                    }
                }, p.getHideUi());

        if (p.isFinishing()==false) {
            dlg.show();
        }
    }

    /**
     * Copies every value on this page from the pager onto the widgets; it can be called again to
     * refresh the page.
     */
    @Override
    public void modelToUi() {
        // Returns before the view exists, since every widget is looked up through root.
        if (root==null) return;

        ScreenCustomizePager p = getPager();
        setColorButton(R.id.crsColorFill, p.crsFillR, p.crsFillG, p.crsFillB);
        setColorButton(R.id.crsColorOutline, p.crsOutlineR, p.crsOutlineG, p.crsOutlineB);
        setColorButton(R.id.brg1ColorFill, p.nav1_BrgFillColor.r, p.nav1_BrgFillColor.g, p.nav1_BrgFillColor.b);
        setColorButton(R.id.brg1ColorOutline, p.nav1_BrgOutlineColor.r, p.nav1_BrgOutlineColor.g, p.nav1_BrgOutlineColor.b);

        setColorButton(R.id.brg2ColorFill, p.nav2_BrgFillColor.r, p.nav2_BrgFillColor.g, p.nav2_BrgFillColor.b);
        setColorButton(R.id.brg2ColorOutline, p.nav2_BrgOutlineColor.r, p.nav2_BrgOutlineColor.g, p.nav2_BrgOutlineColor.b);
        setColorButton(R.id.routeColorFill, p.routeFillColor.r, p.routeFillColor.g, p.routeFillColor.b);
        setColorButton(R.id.routeColorOutline, p.routeOutlineColor.r, p.routeOutlineColor.g, p.routeOutlineColor.b);

        setColorButton(R.id.trackColorFill, p.trackFillR, p.trackFillG, p.trackFillB);
        setColorButton(R.id.trackColorOutline, p.trackOutlineR, p.trackOutlineG, p.trackOutlineB);

        setColorButton(R.id.hpColorFill, p.hpFillR, p.hpFillG, p.hpFillB);
        setColorButton(R.id.hpColorOutline, p.hpOutlineR, p.hpOutlineG, p.hpOutlineB);

        // The VFR pattern button shows one colour taken from the "all" entry: the normal outline
        // colour of the pattern style when not activated.
        GLColor c = p.airspaceColorsHelper.getColorHelper("all").pattern.getNotActivated()
                .getNormalOutlineColor();
        setColorButton(R.id.vfrPatternsColorOutline, c.r, c.g, c.b);

        ((SwitchCompat)root.findViewById(R.id.displayProjectedFlightPath)).setChecked(p.displayProjectedPath);

        ((CheckBox)root.findViewById(R.id.displayActiveLogbookTrack)).setChecked(p.displayActiveLogbookTrack);

        ((RadioButton)root.findViewById(R.id.dotTrack)).setChecked(p.displayDots);
        ((RadioButton)root.findViewById(R.id.lineTrack)).setChecked(!p.displayDots);
        // Runs last, after the radio buttons are set, and puts the density through the clamping
        // and seek-bar mapping.
        setTrackDotDensitySeek(p.trackDotDensity);
    }

    /**
     * Opens the airspace colours dialog on p.airspaceColorsHelper with mode 1. Only OK changes
     * anything on the pager.
     */
    private void vfrPatternsColorOutlinePressed() {
        ScreenCustomizePager p = getPager();

        AirspaceColorsDlg dlg = new AirspaceColorsDlg(p, p.airspaceColorsHelper,
                p.getHideUi(), 1, new AirspaceColorsDlg.OkClickListener() {

                public void onOkClicked(AirspaceCountryColorsHelper c) {
                    // Replaces the pager's whole helper with the dialog's result instead of
                    // copying single colours. The button is then refreshed from the new helper
                    // through the same "all" pattern lookup that modelToUi uses.
                    p.airspaceColorsHelper = c;

                    GLColor gc = p.airspaceColorsHelper.getColorHelper("all").pattern.getNotActivated()
                            .getNormalOutlineColor();
                    setColorButton(R.id.vfrPatternsColorOutline, gc.r, gc.g, gc.b);
                }
        });

        if (p.isFinishing()==false) {
            dlg.show();
        }
    }

    /**
     * Create view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated view in root, because every later lookup goes through it and
        // modelToUi does nothing while it is null.
        root = inflater.inflate(R.layout.frag_screen_customize_colors, container, false);
        // Listeners are attached before modelToUi fills the widgets. Programmatic changes that
        // fire listeners, such as the seek bar's progress, therefore write the displayed value
        // back to the pager.
        setListeners();
        modelToUi();
        return root;
    }
}
