package gps.ils.vor.glasscockpit.tools;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/** Ordinal lookup tables for switches over Apache POI style enums */
public abstract class PoiStyleSwitchMap
{
    /**
     * Each table maps an enum ordinal to a case number starting at 1; unlisted constants stay 0
     * and fall to the default branch.
     */
    static final int[] $SwitchMap$org$apache$poi$ss$usermodel$HorizontalAlignment = new int[HorizontalAlignment.values().length];
    static final int[] $SwitchMap$org$apache$poi$ss$usermodel$VerticalAlignment;
    static final int[] $SwitchMap$org$apache$poi$ss$usermodel$BorderStyle;

    static
    {
        // NoSuchFieldError is swallowed so a library build lacking a constant leaves that slot at
        // 0 instead of failing class loading.
        try { $SwitchMap$org$apache$poi$ss$usermodel$HorizontalAlignment[HorizontalAlignment.CENTER.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$HorizontalAlignment[HorizontalAlignment.CENTER_SELECTION.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$HorizontalAlignment[HorizontalAlignment.RIGHT.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$HorizontalAlignment[HorizontalAlignment.GENERAL.ordinal()] = 4; } catch (NoSuchFieldError e) {}

        // Sized from values() at load time, so the table always matches the enum of the loaded
        // library.
        $SwitchMap$org$apache$poi$ss$usermodel$VerticalAlignment = new int[VerticalAlignment.values().length];
        try { $SwitchMap$org$apache$poi$ss$usermodel$VerticalAlignment[VerticalAlignment.TOP.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$VerticalAlignment[VerticalAlignment.CENTER.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$VerticalAlignment[VerticalAlignment.JUSTIFY.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$VerticalAlignment[VerticalAlignment.DISTRIBUTED.ordinal()] = 4; } catch (NoSuchFieldError e) {}

        $SwitchMap$org$apache$poi$ss$usermodel$BorderStyle = new int[BorderStyle.values().length];
        try { $SwitchMap$org$apache$poi$ss$usermodel$BorderStyle[BorderStyle.HAIR.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$BorderStyle[BorderStyle.DOTTED.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$BorderStyle[BorderStyle.DASHED.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$BorderStyle[BorderStyle.DASH_DOT.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$BorderStyle[BorderStyle.DASH_DOT_DOT.ordinal()] = 5; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$BorderStyle[BorderStyle.MEDIUM.ordinal()] = 6; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$BorderStyle[BorderStyle.DOUBLE.ordinal()] = 7; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$BorderStyle[BorderStyle.MEDIUM_DASHED.ordinal()] = 8; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$BorderStyle[BorderStyle.MEDIUM_DASH_DOT.ordinal()] = 9; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$BorderStyle[BorderStyle.MEDIUM_DASH_DOT_DOT.ordinal()] = 10; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$BorderStyle[BorderStyle.SLANTED_DASH_DOT.ordinal()] = 11; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$org$apache$poi$ss$usermodel$BorderStyle[BorderStyle.THICK.ordinal()] = 12; } catch (NoSuchFieldError e) {}
    }
}
