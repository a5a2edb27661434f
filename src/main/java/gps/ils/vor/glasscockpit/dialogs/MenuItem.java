/*
 * Plain data holder for one entry built by a context-menu builder, with id, parent link, state
 * flags, two titles and an icon with tint.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class MenuItem {
    /**
     * Default for id, parentId and iconResId, so -1 means no id, no parent and no icon resource.
     */
    public static final int ROOT_ID = -1;

    final ContextMenuBuilder owner;

    public int id;
    public int parentId;

    public boolean enabled;
    public boolean selected;
    public boolean isChecked;
    public boolean hasCheckBox;
    public boolean hasSubmenu;

    public String title;
    public String titleCond;

    public int iconResId;
    public int iconTintColor;

    /**
     * New items start enabled, unselected, unchecked, with no checkbox or submenu, empty titles
     * and zero tint.
     */
    public MenuItem(ContextMenuBuilder contextMenuBuilder) {
        owner = contextMenuBuilder;
        id = ROOT_ID;
        parentId = ROOT_ID;
        enabled = true;
        selected = false;
        isChecked = false;
        hasCheckBox = false;
        hasSubmenu = false;
        title = "";
        titleCond = "";
        iconResId = ROOT_ID;
        iconTintColor = 0;
    }
}
