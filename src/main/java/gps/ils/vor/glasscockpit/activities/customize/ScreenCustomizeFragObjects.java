/*
 * A settings page of the screen-customization pager that edits how map objects are drawn at the
 * scale currently selected in the pager. onCreateView inflates the layout, setListeners wires
 * every widget, and modelToUi then copies the pager's values into the widgets. Each handler writes
 * straight into shared pager state: navItemFilter, whatToShowRadar and mapZoomLevels are indexed
 * by the pager's scaleOrder, which is read when the event fires, while iconSize, textSize,
 * aircraftSize and aircraftPos are single values. Listeners are wired before modelToUi runs, so
 * the programmatic updates in modelToUi also pass through the SeekBar and text listeners and write
 * rounded or trimmed values back into the pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.ScreenCustomize;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItemFilter;
import gps.ils.vor.glasscockpit.data.notam.NotamEngine;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.NavItemDetail;
import gps.ils.vor.glasscockpit.opengl.MapScale;
import gps.ils.vor.glasscockpit.opengl.OpenGLDatabaseObjects;
import gps.ils.vor.glasscockpit.opengl.RadarToShowResolution;
import gps.ils.vor.glasscockpit.tools.Tools;

/**
 * All handlers fetch the pager through getPager() each time instead of caching it, so they always
 * act on the pager's current scaleOrder.
 */
public class ScreenCustomizeFragObjects extends ScreenCustomizeFragBase {

    /**
     * Stores one slider value into one pager field, so a single listener helper can serve the
     * aircraft, icon and text size sliders.
     */
    private interface SizeSetter { void set(ScreenCustomizePager pager, float value); }
    /**
     * Stores one checkbox state into one boolean of a NavItemFilter, so a single click helper can
     * serve every simple type or flight-rule checkbox.
     */
    private interface FlagSetter { void set(NavItemFilter filter, boolean value); }

    /**
     * Inflated layout. It is null until onCreateView runs; modelToUi returns early while it is
     * null, but the other helpers dereference it without a check.
     */
    private View root = null;

    /**
     * Returns true as soon as one element is true, and false for an empty array. The detail
     * dialogs use it to derive a type's master flag from its detail array.
     */
    private static boolean anyTrue(boolean[] arr) {
        for (int i = 0; i < arr.length; i++)
            if (arr[i]) return true;
        return false;
    }

    /**
     * Shows the pager's zoom level for scale index id on the MOBAC button. Any exception, such as
     * an index outside mapZoomLevels, is swallowed and the button keeps its old text.
     */
    private void displayMobacZoom(int id) {
        try {
            Button mobacButton = (Button) root.findViewById(R.id.mobacLevel);
            if (mobacButton != null) {
                final ScreenCustomizePager screen = getPager();
                mobacButton.setText(String.valueOf(screen.mapZoomLevels[id]));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runway labels can be toggled only while the runway checkbox is checked. Unchecking runways
     * also clears rwyLabel in the current scale's filter, so labels cannot stay on without
     * runways.
     */
    private void enableRwyCheckBoxes() {
        final ScreenCustomizePager screen = getPager();
        final CheckBox cbrwy = root.findViewById(R.id.cbrwy);
        final CheckBox rwyLabels = root.findViewById(R.id.rwyLabels);
        boolean st = cbrwy.isChecked();
        rwyLabels.setEnabled(st);
        if (!st) {
            rwyLabels.setChecked(false);
            screen.navItemFilter[screen.scaleOrder].rwyLabel = false;
        }
    }

    /**
     * Offers a single-column menu of resolution names up to maxOrder and preselects the current
     * scaleOrder. If no item matches, the failure is caught and nothing is preselected.
     */
    private void onMapResolutionPressed() {
        final ScreenCustomizePager screen = getPager();
        CustomMenu mapResolutions = new CustomMenu(screen);
        mapResolutions.setColumnNum(1, 1);
        mapResolutions.setType(3);
        mapResolutions.setRootTitle(R.string.OtherMenuHeaders_SelectResolution);
        mapResolutions.setItems(MapScale.getResolutionStrings(screen.maxOrder));
        try {
            mapResolutions.findItem(screen.scaleOrder).setSelected(true);
        } catch (Exception ignored) {
        }
        CustomMenuDlg resolutionMenuDlg = new CustomMenuDlg(screen, mapResolutions, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int id, int tag) {
                // The chosen item id becomes the new scale order, and the current order is passed
                // as the previous one.
                screen.newMapOrder(id, screen.scaleOrder);
            }
        }, new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {
            }
        }, screen.getHideUi());
        resolutionMenuDlg.setTitleBarVisibility(1);
        // Showing a dialog over an activity that is already finishing can fail, so the menu is
        // skipped in that case.
        if (!screen.isFinishing())
            resolutionMenuDlg.show();
    }

    /**
     * Builds the list of MOBAC zoom levels allowed for the current scale. The bounds come from the
     * neighbouring scales: the next index gives the lower bound and the previous index gives the
     * upper bound. The last scale takes its lower bound from the default table, and the first
     * scale takes MAX_MOBAC_ZOOM as its upper bound.
     */
    private void onMobacLevelPressed() {
        final ScreenCustomizePager screen = getPager();
        int from, to;
        if (screen.scaleOrder == MapScale.mapZoomLevels.length - 1) {
            from = MapScale.MAP_ZOOM_DEF_LEVELS[MapScale.mapZoomLevels.length - 1];
            to = screen.mapZoomLevels[screen.scaleOrder - 1];
        } else if (screen.scaleOrder == 0) {
            from = screen.mapZoomLevels[1];
            to = MapScale.MAX_MOBAC_ZOOM;
        } else {
            from = screen.mapZoomLevels[screen.scaleOrder + 1];
            to = screen.mapZoomLevels[screen.scaleOrder - 1];
        }
        // Caps the upper bound at this scale's default level plus MAX_MOBAC_MORE_ZOOM. For
        // example, with from 8, to 12 and a cap of 11, the menu lists 8, 9, 10 and 11.
        if (to > MapScale.MAP_ZOOM_DEF_LEVELS[screen.scaleOrder] + MapScale.MAX_MOBAC_MORE_ZOOM)
            to = MapScale.MAP_ZOOM_DEF_LEVELS[screen.scaleOrder] + MapScale.MAX_MOBAC_MORE_ZOOM;
        // If the cap falls below the lower bound, both bounds collapse to the cap. This guarantees
        // from ≤ to, so arrayLen is at least 1.
        if (from > to)
            from = to;
        final int arrayLen = to - from + 1;
        final String[] scaleStrings = new String[arrayLen];
        for (int i = from; i <= to; i++) {
            scaleStrings[i - from] = String.valueOf(i);
        }
        CustomMenu mobacLevel = new CustomMenu(screen);
        mobacLevel.setColumnNum(1, 1);
        mobacLevel.setType(3);
        mobacLevel.setRootTitle(R.string.OtherMenuHeaders_SelectMOBACZoom);
        for (int i = 0; i < arrayLen; i++) {
            // Item ids run from 0 to arrayLen-1, so the id that comes back in menuItemPressed
            // indexes scaleStrings directly.
            CustomMenu.Item item = mobacLevel.addMenuItem(i, -1, scaleStrings[i], "", -1);
            // Marks the entry equal to the current zoom level. If the stored level lies outside
            // [from, to], no entry is selected.
            if (Integer.valueOf(scaleStrings[i]) == screen.mapZoomLevels[screen.scaleOrder])
                item.setSelected(true);
        }


        CustomMenuDlg mobacLevelMenuDlg = new CustomMenuDlg(screen, mobacLevel, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int id, int tag) {
                // Stores the picked level for the current scale, then refreshes the button from
                // that same array entry.
                screen.mapZoomLevels[screen.scaleOrder] = Integer.valueOf(scaleStrings[id]);
                displayMobacZoom(screen.scaleOrder);
            }
        }, new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {
            }
        }, screen.getHideUi());
        mobacLevelMenuDlg.setTitleBarVisibility(1);
        if (!screen.isFinishing())
            mobacLevelMenuDlg.show();
    }

    /**
     * Lets the user choose the radar aircraft label for the current scale. The menu title is the
     * label string with its colons removed, and the picked item id is stored as
     * whatToShowRadar[scaleOrder].label. A failed preselect is ignored.
     */
    private void onRadarAircraftLabelPressed() {
        final ScreenCustomizePager screen = getPager();
        CustomMenu radarResolution = new CustomMenu(screen);
        radarResolution.setColumnNum(1, 1);
        radarResolution.setType(3);
        radarResolution.setRootTitle(getString(R.string.screen_RadarAircraftLabel).replaceAll(":", ""));
        radarResolution.setItems(RadarToShowResolution.getLabelPossibilities(screen));
        try {
            radarResolution.findItem(screen.whatToShowRadar[screen.scaleOrder].label).setSelected(true);
        } catch (Exception ignored) {
        }
        CustomMenuDlg radarLabelDlg = new CustomMenuDlg(screen, radarResolution, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int id, int tag) {
                screen.whatToShowRadar[screen.scaleOrder].label = id;
                Button radarAircraftLabel = root.findViewById(R.id.radarAircraftLabel);
                // The button text is looked up again from the stored label, so it shows the
                // display name rather than the raw id.
                radarAircraftLabel.setText(RadarToShowResolution.getLabelDisplayedName(screen, screen.whatToShowRadar[screen.scaleOrder].label));
            }
        }, new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {
            }
        }, screen.getHideUi());
        radarLabelDlg.setTitleBarVisibility(1);
        if (!screen.isFinishing())
            radarLabelDlg.show();
    }

    /**
     * Opens the detail dialog for airports with kind 8, the same number modelToUi passes as the
     * cbapt zOrder, over the current scale's aptDetails. On OK, cbapt and the apt flag become
     * whether any entry of aptDetails is true, and the group background is restyled from that
     * array.
     */
    private void openNavItemDetailApt() {
        final ScreenCustomizePager screen = getPager();
        NavItemDetail d = new NavItemDetail(screen,
                8,
                screen.navItemFilter[screen.scaleOrder].aptDetails,
                screen.scaleOrder,
                new NavItemDetail.OnOKListener() {
                    @Override
                    public void okPressed() {
                        boolean v = anyTrue(screen.navItemFilter[screen.scaleOrder].aptDetails);
                        ((CheckBox) root.findViewById(R.id.cbapt)).setChecked(v);
                        screen.navItemFilter[screen.scaleOrder].apt = v;
                        LinearLayout parent = root.findViewById(R.id.linearLayoutAPT);
                        CheckBox checkBox = root.findViewById(R.id.cbapt);
                        ScreenCustomize.setCheckBoxState(parent, checkBox, screen.navItemFilter[screen.scaleOrder].aptDetails);
                    }
                });
        if (!screen.isFinishing())
            d.show();
    }

    /**
     * Runway counterpart of openNavItemDetailApt, using kind 7 and rwyDetails. On OK it also
     * reruns enableRwyCheckBoxes, so when no runway detail remains set, the label checkbox is
     * disabled and rwyLabel is cleared.
     */
    private void openNavItemDetailRwy() {
        final ScreenCustomizePager screen = getPager();
        NavItemDetail d = new NavItemDetail(screen,
                7,
                screen.navItemFilter[screen.scaleOrder].rwyDetails,
                screen.scaleOrder,
                new NavItemDetail.OnOKListener() {
                    @Override
                    public void okPressed() {
                        boolean v = anyTrue(screen.navItemFilter[screen.scaleOrder].rwyDetails);
                        ((CheckBox) root.findViewById(R.id.cbrwy)).setChecked(v);
                        screen.navItemFilter[screen.scaleOrder].rwy = v;
                        LinearLayout parent = root.findViewById(R.id.linearLayoutRWY);
                        CheckBox checkBox = root.findViewById(R.id.cbrwy);
                        ScreenCustomize.setCheckBoxState(parent, checkBox, screen.navItemFilter[screen.scaleOrder].rwyDetails);
                        enableRwyCheckBoxes();
                    }
                });
        if (!screen.isFinishing())
            d.show();
    }

    /**
     * Taxi-waypoint counterpart of openNavItemDetailApt, using kind 6 and twptDetails. On OK,
     * cbtwpt and the twpt flag follow anyTrue of that array.
     */
    private void openNavItemDetailTwpt() {
        final ScreenCustomizePager screen = getPager();
        NavItemDetail d = new NavItemDetail(screen,
                6,
                screen.navItemFilter[screen.scaleOrder].twptDetails,
                screen.scaleOrder,
                new NavItemDetail.OnOKListener() {
                    @Override
                    public void okPressed() {
                        boolean v = anyTrue(screen.navItemFilter[screen.scaleOrder].twptDetails);
                        ((CheckBox) root.findViewById(R.id.cbtwpt)).setChecked(v);
                        screen.navItemFilter[screen.scaleOrder].twpt = v;
                        LinearLayout parent = root.findViewById(R.id.linearLayoutTWPT);
                        CheckBox checkBox = root.findViewById(R.id.cbtwpt);
                        ScreenCustomize.setCheckBoxState(parent, checkBox, screen.navItemFilter[screen.scaleOrder].twptDetails);
                    }
                });
        if (!screen.isFinishing())
            d.show();
    }

    /**
     * Waypoint counterpart of openNavItemDetailApt, using kind 5 and wptDetails. On OK, cbwpt and
     * the wpt flag follow anyTrue of that array.
     */
    private void openNavItemDetailWpt() {
        final ScreenCustomizePager screen = getPager();
        NavItemDetail d = new NavItemDetail(screen,
                5,
                screen.navItemFilter[screen.scaleOrder].wptDetails,
                screen.scaleOrder,
                new NavItemDetail.OnOKListener() {
                    @Override
                    public void okPressed() {
                        boolean v = anyTrue(screen.navItemFilter[screen.scaleOrder].wptDetails);
                        ((CheckBox) root.findViewById(R.id.cbwpt)).setChecked(v);
                        screen.navItemFilter[screen.scaleOrder].wpt = v;
                        LinearLayout parent = root.findViewById(R.id.linearLayoutWPT);
                        CheckBox checkBox = root.findViewById(R.id.cbwpt);
                        ScreenCustomize.setCheckBoxState(parent, checkBox, screen.navItemFilter[screen.scaleOrder].wptDetails);
                    }
                });
        if (!screen.isFinishing())
            d.show();
    }

    // Aircraft position 0%-40%, stored as 0.0-0.4.
    private void setAircraftPositionSeek(float aircraftPos) {
        // Rounds to the nearest percent, then clamps to 0 to 40. For example, 0.25 gives 25.5 and
        // becomes 25, while 0.5 gives 50 and is clamped to 40.
        int progress = (int) (aircraftPos * 100.f + 0.5f);
        if (progress < 0) progress = 0;
        if (progress > 40) progress = 40;
        SeekBar aircraftPosS = root.findViewById(R.id.aircraftPos);
        // The maximum is set on every call here rather than in the layout, so the aircraftPos
        // listener can divide by 100 without clamping.
        aircraftPosS.setMax(40);
        aircraftPosS.setProgress(progress);
    }

    /**
     * For each of the four types that have detail arrays, lets ScreenCustomize.setCheckBoxState
     * style the group from its checkbox and details. Then the NOTAM group is refreshed. It must
     * run after the checkboxes have their values.
     */
    private void setCheckBoxStates() {
        final ScreenCustomizePager screen = getPager();
        NavItemFilter navItemFilter = screen.navItemFilter[screen.scaleOrder];
        LinearLayout parent;
        CheckBox checkBox;

        parent = root.findViewById(R.id.linearLayoutAPT);
        checkBox = root.findViewById(R.id.cbapt);
        ScreenCustomize.setCheckBoxState(parent, checkBox, navItemFilter.aptDetails);

        parent = root.findViewById(R.id.linearLayoutWPT);
        checkBox = root.findViewById(R.id.cbwpt);
        ScreenCustomize.setCheckBoxState(parent, checkBox, navItemFilter.wptDetails);

        parent = root.findViewById(R.id.linearLayoutTWPT);
        checkBox = root.findViewById(R.id.cbtwpt);
        ScreenCustomize.setCheckBoxState(parent, checkBox, navItemFilter.twptDetails);

        parent = root.findViewById(R.id.linearLayoutRWY);
        checkBox = root.findViewById(R.id.cbrwy);
        ScreenCustomize.setCheckBoxState(parent, checkBox, navItemFilter.rwyDetails);

        setNotamLayoutState();
    }

    /**
     * Must run after root is inflated. The handlers capture no scale index, so they stay correct
     * after the pager changes scaleOrder without any re-wiring.
     */
    private void setListeners() {
        setSizeSeekListener(R.id.aircraftSize, R.id.aircraftSizeValue, new SizeSetter() {
            public void set(ScreenCustomizePager s, float v) { s.aircraftSize = v; }
        });

        ((SeekBar) root.findViewById(R.id.aircraftPos)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final ScreenCustomizePager screen = getPager();
                // Progress 0 to 40 maps to 0.0 to 0.4. This also fires when modelToUi sets the
                // progress, storing the clamped value back.
                screen.aircraftPos = ((float) progress) / 100.f;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        setSizeSeekListener(R.id.iconSize, R.id.iconSizeValue, new SizeSetter() {
            public void set(ScreenCustomizePager s, float v) { s.iconSize = v; }
        });

        setSizeSeekListener(R.id.textSize, R.id.textSizeValue, new SizeSetter() {
            public void set(ScreenCustomizePager s, float v) { s.textSize = v; }
        });

        setSimpleCheckBoxListener(R.id.cbils, new FlagSetter() {
            public void set(NavItemFilter f, boolean v) { f.ils = v; }
        });
        setSimpleCheckBoxListener(R.id.cbloc, new FlagSetter() {
            public void set(NavItemFilter f, boolean v) { f.loc = v; }
        });
        setSimpleCheckBoxListener(R.id.cbvor, new FlagSetter() {
            public void set(NavItemFilter f, boolean v) { f.vor = v; }
        });
        setSimpleCheckBoxListener(R.id.cbndb, new FlagSetter() {
            public void set(NavItemFilter f, boolean v) { f.ndb = v; }
        });
        setSimpleCheckBoxListener(R.id.cbfix, new FlagSetter() {
            public void set(NavItemFilter f, boolean v) { f.fix = v; }
        });
        setSimpleCheckBoxListener(R.id.cbOBST, new FlagSetter() {
            public void set(NavItemFilter f, boolean v) { f.obst = v; }
        });
        setSimpleCheckBoxListener(R.id.cbMB, new FlagSetter() {
            public void set(NavItemFilter f, boolean v) { f.marker = v; }
        });
        setSimpleCheckBoxListener(R.id.cbIFR, new FlagSetter() {
            public void set(NavItemFilter f, boolean v) { f.ifr = v; }
        });
        setSimpleCheckBoxListener(R.id.cbVFR, new FlagSetter() {
            public void set(NavItemFilter f, boolean v) { f.vfr = v; }
        });
        setSimpleCheckBoxListener(R.id.cbNotSpecified, new FlagSetter() {
            public void set(NavItemFilter f, boolean v) { f.flightRulesNotSpec = v; }
        });
        setSimpleCheckBoxListener(R.id.cbUserDefinded, new FlagSetter() {
            public void set(NavItemFilter f, boolean v) { f.forceUserDefined = v; }
        });
        setSimpleCheckBoxListener(R.id.rwyLabels, new FlagSetter() {
            public void set(NavItemFilter f, boolean v) { f.rwyLabel = v; }
        });
        ((CheckBox) root.findViewById(R.id.cbapt)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final ScreenCustomizePager screen = getPager();
                NavItemFilter navItemFilter = screen.navItemFilter[screen.scaleOrder];
                navItemFilter.apt = ((CheckBox) v).isChecked();
                ScreenCustomize.setCheckBoxState((LinearLayout) root.findViewById(R.id.linearLayoutAPT), (CheckBox) v, screen.navItemFilter[screen.scaleOrder].aptDetails);
                if (navItemFilter.apt)
                    openNavItemDetailApt();
            }
        });
        ((CheckBox) root.findViewById(R.id.cbwpt)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final ScreenCustomizePager screen = getPager();
                NavItemFilter navItemFilter = screen.navItemFilter[screen.scaleOrder];
                navItemFilter.wpt = ((CheckBox) v).isChecked();
                ScreenCustomize.setCheckBoxState((LinearLayout) root.findViewById(R.id.linearLayoutWPT), (CheckBox) v, screen.navItemFilter[screen.scaleOrder].wptDetails);
                if (navItemFilter.wpt)
                    openNavItemDetailWpt();
            }
        });
        ((CheckBox) root.findViewById(R.id.cbtwpt)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final ScreenCustomizePager screen = getPager();
                NavItemFilter navItemFilter = screen.navItemFilter[screen.scaleOrder];
                navItemFilter.twpt = ((CheckBox) v).isChecked();
                ScreenCustomize.setCheckBoxState((LinearLayout) root.findViewById(R.id.linearLayoutTWPT), (CheckBox) v, screen.navItemFilter[screen.scaleOrder].twptDetails);
                if (navItemFilter.twpt)
                    openNavItemDetailTwpt();
            }
        });
        ((CheckBox) root.findViewById(R.id.cbrwy)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final ScreenCustomizePager screen = getPager();
                NavItemFilter navItemFilter = screen.navItemFilter[screen.scaleOrder];
                // Same flow as the airport checkbox for runways, except that enableRwyCheckBoxes
                // runs right after the dialog is requested. The label checkbox therefore follows
                // the runway box at once, without waiting for OK.
                navItemFilter.rwy = ((CheckBox) v).isChecked();
                ScreenCustomize.setCheckBoxState((LinearLayout) root.findViewById(R.id.linearLayoutRWY), (CheckBox) v, screen.navItemFilter[screen.scaleOrder].rwyDetails);
                if (navItemFilter.rwy)
                    openNavItemDetailRwy();
                enableRwyCheckBoxes();
            }
        });
        ((CheckBox) root.findViewById(R.id.cbNotam)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final ScreenCustomizePager screen = getPager();
                NavItemFilter navItemFilter = screen.navItemFilter[screen.scaleOrder];
                // The NOTAM background is refreshed from the new checkbox state before the pager's
                // NOTAM filter screen is opened. That screen opens only when NOTAMs are turned on.
                navItemFilter.notam = ((CheckBox) v).isChecked();
                setNotamLayoutState();
                if (navItemFilter.notam)
                    screen.openNotamFilter();
            }
        });
        // A long press opens the detail dialog whatever the checkbox state. Returning true from
        // the long-click handler consumes the press, so the normal click that would toggle the box
        // does not follow.
        setLongClickDetail(R.id.cbapt, new Runnable() {
            public void run() { openNavItemDetailApt(); }
        });
        setLongClickDetail(R.id.cbwpt, new Runnable() {
            public void run() { openNavItemDetailWpt(); }
        });
        setLongClickDetail(R.id.cbtwpt, new Runnable() {
            public void run() { openNavItemDetailTwpt(); }
        });
        setLongClickDetail(R.id.cbrwy, new Runnable() {
            public void run() { openNavItemDetailRwy(); }
        });
        setLongClickDetail(R.id.cbNotam, new Runnable() {
            public void run() { getPager().openNotamFilter(); }
        });
        ((EditText) root.findViewById(R.id.forceText)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                final ScreenCustomizePager screen = getPager();
                if (screen == null) return;
                screen.navItemFilter[screen.scaleOrder].forceString = s.toString().trim();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        root.findViewById(R.id.mapresolution).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { onMapResolutionPressed(); }
        });
        root.findViewById(R.id.mapResolutionPlus).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final ScreenCustomizePager screen = getPager();
                // Moves to the next lower scale index, stopping at 0.
                if (screen.scaleOrder > 0)
                    screen.newMapOrder(screen.scaleOrder - 1, screen.scaleOrder);
            }
        });
        root.findViewById(R.id.mapResolutionMinus).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final ScreenCustomizePager screen = getPager();
                // Moves to the next higher scale index, stopping at maxOrder.
                if (screen.scaleOrder < screen.maxOrder)
                    screen.newMapOrder(screen.scaleOrder + 1, screen.scaleOrder);
            }
        });
        root.findViewById(R.id.radarAircraftLabel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { onRadarAircraftLabelPressed(); }
        });
        root.findViewById(R.id.mobacLevel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { onMobacLevelPressed(); }
        });
    }

    /**
     * Attaches a long-press handler that first calls Tools.longTapAction with 100 and the pager,
     * then runs the given action and consumes the event.
     */
    private void setLongClickDetail(int cbId, final Runnable run) {
        root.findViewById(cbId).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Tools.longTapAction(100, getPager());
                run.run();
                return true;
            }
        });
    }

    /**
     * The checkbox is enabled only if OpenGLDatabaseObjects allows this zOrder at the scale, and
     * it is checked only when it is both enabled and flagged. The stored flag itself is not
     * changed, so a disabled box shows unchecked while its flag may still be true.
     */
    private void setNavItemCheckBox(int resId, int zOrder, boolean flag, int scaleOrder) {
        CheckBox cb = (CheckBox) root.findViewById(resId);
        boolean enabledForZoom = OpenGLDatabaseObjects.isItemTypeEnabled(zOrder, scaleOrder);
        cb.setEnabled(enabledForZoom);
        cb.setChecked(enabledForZoom && flag);
    }

    /**
     * The NOTAM detail background appears only when cbNotam is checked and the current scale's
     * NOTAM filter state is nonzero. It reads the checkbox rather than navItemFilter.notam.
     * Exceptions are printed and otherwise ignored.
     */
    private void setNotamLayoutState() {
        try {
            final ScreenCustomizePager screen = getPager();
            LinearLayoutCompat lin = (LinearLayoutCompat) root.findViewById(R.id.linearLayoutNotam);
            CheckBox notam = (CheckBox) root.findViewById(R.id.cbNotam);
            if (notam.isChecked()) {
                if (screen.notamFilters[screen.scaleOrder].getFilterState() != 0)
                    lin.setBackgroundResource(R.drawable.checkbox_background_detail);
                else
                    lin.setBackgroundResource(R.drawable.checkbox_background_detail_invisible);
            } else {
                lin.setBackgroundResource(R.drawable.checkbox_background_detail_invisible);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The filter is looked up at click time, so the checkbox state goes to whichever scale is
     * current when the click happens.
     */
    private void setSimpleCheckBoxListener(int cbId, final FlagSetter setter) {
        final CheckBox cb = (CheckBox) root.findViewById(cbId);
        cb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final ScreenCustomizePager screen = getPager();
                setter.set(screen.navItemFilter[screen.scaleOrder], cb.isChecked());
            }
        });
    }

    // Sizes are stored as 0.6-1.8; SeekBars show 60%-180% (range 120).
    private void setSizeSeek(int seekId, int valueId, float value) {
        // Rounds to the nearest percent, clamps to 60 to 180, and shifts to a progress of 0 to
        // 120. For example, 1.25 gives 125.5 and becomes 125, so progress is 65; 0.4 is clamped to
        // 60, so progress is 0.
        int percent = (int) (value * 100.f + 0.5f);
        if (percent < 60) percent = 60;
        if (percent > 180) percent = 180;
        TextView valueTv = (TextView) root.findViewById(valueId);
        valueTv.setText(percent + "%");
        SeekBar s = (SeekBar) root.findViewById(seekId);
        s.setMax(120);
        s.setProgress(percent - 60);
    }

    /**
     * Inverse of setSizeSeek: progress 65 becomes 125%, which is stored as 1.25. It also fires for
     * programmatic setProgress calls, so modelToUi writes the clamped size back into the pager.
     */
    private void setSizeSeekListener(int seekId, final int valueId, final SizeSetter setter) {
        SeekBar s = (SeekBar) root.findViewById(seekId);
        s.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int percent = progress + 60;
                TextView valueTv = (TextView) root.findViewById(valueId);
                valueTv.setText(percent + "%");
                final ScreenCustomizePager screen = getPager();
                setter.set(screen, ((float) percent) / 100.f);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    /**
     * Copies the current scale's pager state into the widgets. Order matters: the type checkboxes
     * are set first, because setCheckBoxStates, setNotamLayoutState and enableRwyCheckBoxes read
     * their checked states.
     */
    @Override
    public void modelToUi() {
        if (root == null) return;
        final ScreenCustomizePager screen = getPager();
        final int scaleOrder = screen.scaleOrder;
        final NavItemFilter navItemFilter = screen.navItemFilter[scaleOrder];

        setSizeSeek(R.id.iconSize, R.id.iconSizeValue, screen.iconSize);
        setSizeSeek(R.id.textSize, R.id.textSizeValue, screen.textSize);
        setSizeSeek(R.id.aircraftSize, R.id.aircraftSizeValue, screen.aircraftSize);

        setAircraftPositionSeek(screen.aircraftPos);

        ((Button) root.findViewById(R.id.mapresolution)).setText(ScreenCustomize.getScaleName(screen, scaleOrder));

        setNavItemCheckBox(R.id.cbils, 0, navItemFilter.ils, scaleOrder);
        setNavItemCheckBox(R.id.cbloc, 3, navItemFilter.loc, scaleOrder);
        setNavItemCheckBox(R.id.cbrwy, 7, navItemFilter.rwy, scaleOrder);
        setNavItemCheckBox(R.id.cbvor, 1, navItemFilter.vor, scaleOrder);
        setNavItemCheckBox(R.id.cbndb, 4, navItemFilter.ndb, scaleOrder);
        setNavItemCheckBox(R.id.cbapt, 8, navItemFilter.apt, scaleOrder);
        setNavItemCheckBox(R.id.cbwpt, 5, navItemFilter.wpt, scaleOrder);
        setNavItemCheckBox(R.id.cbtwpt, 6, navItemFilter.twpt, scaleOrder);
        setNavItemCheckBox(R.id.cbfix, 2, navItemFilter.fix, scaleOrder);
        // The numbers passed here are the item-type orders checked by
        // OpenGLDatabaseObjects.isItemTypeEnabled for each checkbox.
        setNavItemCheckBox(R.id.cbOBST, 9, navItemFilter.obst, scaleOrder);

        setNavItemCheckBox(R.id.cbMB, 10, navItemFilter.marker, scaleOrder);

        // NOTAM uses order 99 in the same availability check as the object types.
        setNavItemCheckBox(R.id.cbNotam, 99, navItemFilter.notam, scaleOrder);

        setCheckBoxStates();
        // When runways are off, this clears rwyLabel before the rwyLabels checkbox is set below,
        // so that checkbox then shows false.
        enableRwyCheckBoxes();

        ((CheckBox) root.findViewById(R.id.cbUserDefinded)).setChecked(navItemFilter.forceUserDefined);
        ((EditText) root.findViewById(R.id.forceText)).setText(navItemFilter.forceString);

        ((CheckBox) root.findViewById(R.id.cbIFR)).setChecked(navItemFilter.ifr);
        ((CheckBox) root.findViewById(R.id.cbVFR)).setChecked(navItemFilter.vfr);
        ((CheckBox) root.findViewById(R.id.cbNotSpecified)).setChecked(navItemFilter.flightRulesNotSpec);
        ((CheckBox) root.findViewById(R.id.cbNotSpecified)).setText(NavItem.NOT_SPECIFIED_STRING);

        ((CheckBox) root.findViewById(R.id.rwyLabels)).setChecked(navItemFilter.rwyLabel);

        // The label button shows the display name of the current scale's radar label.
        Button radarAircraftLabel = root.findViewById(R.id.radarAircraftLabel);
        radarAircraftLabel.setText(RadarToShowResolution.getLabelDisplayedName(screen, screen.whatToShowRadar[scaleOrder].label));

        // The MOBAC zoom is shown only when the pager's screenDisplaying is 3. For any other
        // value, linearLayout6 is hidden.
        if (screen.screenDisplaying == 3)
            displayMobacZoom(scaleOrder);
        else {
            root.findViewById(R.id.linearLayout6).setVisibility(View.GONE);
        }

        // The NOTAM checkbox is hidden unless NotamEngine.getSource() returns 1. INVISIBLE keeps
        // its space in the layout, unlike GONE.
        if (NotamEngine.getSource() != 1)
            root.findViewById(R.id.cbNotam).setVisibility(View.INVISIBLE);
    }

    /**
     * Inflates the layout without attaching it to the container, wires the listeners, then fills
     * the widgets. Because listeners are in place first, the initial fill passes through them and
     * stores rounded sizes and trimmed text in the pager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frag_screen_customize_objects, container, false);
        setListeners();
        modelToUi();
        return root;
    }
}
