/*
 * Holds the drawing settings for one airspace type: outline style and width factor, fill width
 * factor, and size and rotation for stripe, tile and dot patterns, plus optional GrayableStyle
 * objects for the not-activated and activated states. The constructor reads each value from
 * SharedPreferences under keys built by prefKey from sKey1, sKey2 and an item name, falling back
 * to the passed defaults. save writes them back under the same keys, so the same sKey1 must be
 * passed on both sides. styleOf and stateStyleOf pick the style for an AirspaceItem by its tag and
 * proximity.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;

public final class AirspaceStyle
   {
   private final String typeKey;
   private final GrayableStyle notActivated;
   private final GrayableStyle activated;

   private int outlineStyle = 0;

   /**
    * Width factors as produced by parsePercent, 1.0 meaning 100 percent.
    */
   private float outlineWidthConst;
   private float fillWidthConst;

   //Stripe details
   private float stripeWidthMm;
   private float stripeAngleDeg; //Rotation of stripes
   /**
    * These mm defaults are the 100 percent reference for the Pct setters and the Text getters.
    */
   private static final float STRIPE_WIDTH_MM_DEFAULT = 0.8f;
   private static final String STRIPE_WIDTH_MM_KEY = "stripeWidthMm";
   public static final float STRIPE_ANGLE_DEG_DEFAULT = 45.0f;
   private static final String STRIPE_ANGLE_DEG_KEY = "stripeAngleDeg";

   //Tile details
   private float tileSizeMm;
   private float tileAngleDeg; //Rotation of tiles
   private static final float TILE_SIZE_MM_DEFAULT = 0.8f;
   private static final String TILE_SIZE_MM_KEY = "tileSizeMm";
   public static final float TILE_ANGLE_DEG_DEFAULT = 0.0f;
   private static final String TILE_ANGLE_DEG_KEY = "tileAngleDeg";

   //Dot details
   private float dotSizeMm;
   private float dotAngleDeg; //Rotation of dots
   private static final float DOT_SIZE_MM_DEFAULT = 0.8f;
   private static final String DOT_SIZE_MM_KEY = "dotSizeMm";
   public static final float DOT_ANGLE_DEG_DEFAULT = 0.0f;
   private static final String DOT_ANGLE_DEG_KEY = "dotAngleDeg";

   private static final String OUTLINE_STYLE_KEY = "outlineStyle";
   private static final String OUTLINE_CONST_KEY = "outlineConst";
   private static final String FILL_CONST_KEY = "fillConst";
   private static final String ACTIVATED_KEY = "activated";
   private static final String NOT_ACTIVATED_KEY = "notActivated";

   public static GrayableStyle activatedOf(AirspaceStyle airspaceStyle_)
      { return airspaceStyle_.activated; }

   public final GrayableStyle getActivated()
      { return activated; }

   public static GrayableStyle notActivatedOf(AirspaceStyle airspaceStyle_)
      { return airspaceStyle_.notActivated; }

   /**
    * Pattern angles have no parameter and fall back to the class defaults when nothing is stored.
    */
   public AirspaceStyle(SharedPreferences pref, String sKey1, String sKey2, AirspaceStateStyle notActivated_, AirspaceStateStyle activated_, int outlineStyle_, float outlineWidthConst_, float fillWidthConst_, float stripeWidthMm_, float tileSizeMm_, float dotSizeMm_)
      {
      outlineStyle = pref.getInt(prefKey(sKey1, sKey2, OUTLINE_STYLE_KEY), outlineStyle_);
      outlineWidthConst = pref.getFloat(prefKey(sKey1, sKey2, OUTLINE_CONST_KEY), outlineWidthConst_);
      fillWidthConst = pref.getFloat(prefKey(sKey1, sKey2, FILL_CONST_KEY), fillWidthConst_);

      //Stripe details
      stripeWidthMm = pref.getFloat(prefKey(sKey1, sKey2, STRIPE_WIDTH_MM_KEY), stripeWidthMm_);
      stripeAngleDeg = pref.getFloat(prefKey(sKey1, sKey2, STRIPE_ANGLE_DEG_KEY), STRIPE_ANGLE_DEG_DEFAULT);

      //Tile details
      tileSizeMm = pref.getFloat(prefKey(sKey1, sKey2, TILE_SIZE_MM_KEY), tileSizeMm_);
      tileAngleDeg = pref.getFloat(prefKey(sKey1, sKey2, TILE_ANGLE_DEG_KEY), TILE_ANGLE_DEG_DEFAULT);

      //Dot details
      dotSizeMm = pref.getFloat(prefKey(sKey1, sKey2, DOT_SIZE_MM_KEY), dotSizeMm_);
      dotAngleDeg = pref.getFloat(prefKey(sKey1, sKey2, DOT_ANGLE_DEG_KEY), DOT_ANGLE_DEG_DEFAULT);

      // Only sKey2 is kept, so save can rebuild the keys once the caller passes sKey1 again.
      typeKey = sKey2;
      // A null state style leaves that state absent; its preferences are then neither read nor
      // saved.
      this.notActivated = notActivated_ == null ? null : new GrayableStyle(pref, sKey1, sKey2, NOT_ACTIVATED_KEY, notActivated_);
      this.activated = activated_ == null ? null : new GrayableStyle(pref, sKey1, sKey2, ACTIVATED_KEY, activated_);
      }

   /**
    * 0.72 mm is 90 percent of the 0.8 mm default, so getDotSizeText then reports 90.
    */
   public static void resetDotSize(AirspaceStyle style)
      {
      style.dotSizeMm = 0.72f;
      }

   /**
    * 0.48 mm is 60 percent of the default, shown as 60 by getStripeWidthText.
    */
   public static void resetStripeWidth(AirspaceStyle style)
      {
      style.stripeWidthMm = 0.48f;
      }

   /**
    * Only queues writes on editor; the caller commits or applies it.
    */
   public static void save(AirspaceStyle style, SharedPreferences.Editor editor, String sKey1)
      {
      editor.putFloat(prefKey(sKey1, style.typeKey, OUTLINE_CONST_KEY), style.outlineWidthConst);
      editor.putFloat(prefKey(sKey1, style.typeKey, FILL_CONST_KEY), style.fillWidthConst);
      editor.putInt(prefKey(sKey1, style.typeKey, OUTLINE_STYLE_KEY), style.outlineStyle);

      //Stripes
      editor.putFloat(prefKey(sKey1, style.typeKey, STRIPE_WIDTH_MM_KEY), style.stripeWidthMm);
      editor.putFloat(prefKey(sKey1, style.typeKey, STRIPE_ANGLE_DEG_KEY), style.stripeAngleDeg);

      //Tiles
      editor.putFloat(prefKey(sKey1, style.typeKey, TILE_SIZE_MM_KEY), style.tileSizeMm);
      editor.putFloat(prefKey(sKey1, style.typeKey, TILE_ANGLE_DEG_KEY), style.tileAngleDeg);

      //Dots
      editor.putFloat(prefKey(sKey1, style.typeKey, DOT_SIZE_MM_KEY), style.dotSizeMm);
      editor.putFloat(prefKey(sKey1, style.typeKey, DOT_ANGLE_DEG_KEY), style.dotAngleDeg);

      if (style.notActivated != null) GrayableStyle.save(style.notActivated, editor, sKey1, style.typeKey, NOT_ACTIVATED_KEY);
      if (style.activated != null) GrayableStyle.save(style.activated, editor, sKey1, style.typeKey, ACTIVATED_KEY);
      }

   /**
    * Returns preferences key for the paint item
    */
   public static String prefKey(String sKey1_, String sKey2_, String item_)
      {
      // For example sKey1 a, sKey2 b and item fillConst give airspaceColor_a_b_fillConst.
      return "airspaceColor_" + sKey1_ + "_" + sKey2_ + "_" + item_;
      }

   /**
    * Turns a percent string into a factor: 50 gives 0.5, unparsable text leaves 1.0, negatives
    * become 0, and anything above 300 percent falls back to 1.0 rather than being capped, so 450
    * gives 1.0.
    */
   public static float parsePercent(String sValue_)
      {
      float fValue = 1.0f;
      try
         {
         fValue = Float.parseFloat(sValue_) / 100.0f;
         }
      catch (NumberFormatException ignored) {}

      if (fValue < 0) fValue = 0;
      if (fValue > 3.0f) fValue = 1.0f;
      return fValue;
      }

   /**
    * Like the other has* pattern queries, true when either state style exists and reports the
    * pattern; with both styles null it is false.
    */
   public final boolean hasGrid()
      {
      return
            (this.notActivated != null && this.notActivated.isGridded())
            ||
            (this.activated != null && this.activated.isGridded());
      }

   public final boolean hasLineFill()
      {
      return
            (this.notActivated != null && this.notActivated.isLineFilled())
            ||
            (this.activated != null && this.activated.isLineFilled());
      }

   public final boolean hasStripes()
      {
      return
            (this.notActivated != null && this.notActivated.isStriped())
            ||
            (this.activated != null && this.activated.isStriped());
      }

   public final boolean hasTiles()
      {
      return
            (this.notActivated != null && this.notActivated.isTiled())
            ||
            (this.activated != null && this.activated.isTiled());
      }

   /**
    * A factor of 0, which parsePercent also returns for negative input, counts as no fill.
    */
   public final boolean hasFill()
      {
      return fillWidthConst > 0.00001;
      }

   public final void setDotAngleDeg(float dotAngleDeg_)
      {
      dotAngleDeg = dotAngleDeg_;
      }

   /**
    * Clamped to 0..300 percent and scaled from the 0.8 mm default: 150 gives 1.2 mm.
    */
   public final void setDotSizePct(int dotSizePct_)
      {
      if (dotSizePct_ < 0) dotSizePct_ = 0;
      if (dotSizePct_ > 300) dotSizePct_ = 300;
      dotSizeMm = (float)dotSizePct_ * DOT_SIZE_MM_DEFAULT / 100.0f;
      }

   public final void setFillWidth(String widthString_)
      {
      fillWidthConst = parsePercent(widthString_);
      }

   public final void setOutlineStyle(int newStyle_)
      {
      outlineStyle = newStyle_;
      }

   public final void setOutlineWidth(String widthString_)
      {
      outlineWidthConst = parsePercent(widthString_);
      }

   public final void setStripeAngleDeg(float stripeAngleDeg_)
      {
      stripeAngleDeg = stripeAngleDeg_;
      }

   /**
    * Allows up to 1000 percent, 8 mm, unlike the 300 percent cap for dots and tiles; 50 gives 0.4
    * mm.
    */
   public final void setStripeWidthPct(int value_)
      {
      if (value_ < 0) value_ = 0;
      if (value_ > 1000) value_ = 1000;
      stripeWidthMm = (float)value_ * STRIPE_WIDTH_MM_DEFAULT / 100.0f;
      }

   public final void setTileAngleDeg(float tileAngleDeg_)
      {
      tileAngleDeg = tileAngleDeg_;
      }

   /**
    * Same 0..300 percent range as dots; 300 gives 2.4 mm.
    */
   public final void setTileSizePct(int tileSizePct_)
      {
      if (tileSizePct_ < 0) tileSizePct_ = 0;
      if (tileSizePct_ > 300) tileSizePct_ = 300;
      tileSizeMm = (float)tileSizePct_ * TILE_SIZE_MM_DEFAULT / 100.0f;
      }

   /**
    * Tag 2 picks the activated style when one exists; other tags, or a missing activated style,
    * fall back to notActivated, which may itself be null.
    */
   public final GrayableStyle styleOf(AirspaceItem item_)
      {
      //Activated airspace uses the activated style, if defined
      if (item_.tag == 2)
         {
         if (this.activated != null)
            return this.activated;
         else
            return this.notActivated;
         }
      else
         return this.notActivated;
      }

   /**
    * Proximity 1 selects the normal variant and 2 the grayed one; any other value returns null, so
    * callers must handle no style.
    */
   public final AirspaceStateStyle stateStyleOf(AirspaceItem item_)
      {
      GrayableStyle style = styleOf(item_);

      switch (item_.proximity)
         {
         case 1:
            return GrayableStyle.normalOf(style);

         case 2:
            return GrayableStyle.getGrayed(style);

         default:
            return null;
         }
      }

   public final float getDotAngleDeg()
      {
      return dotAngleDeg;
      }

   public final float getDotSizeMm()
      {
      return dotSizeMm;
      }

   public final String getDotSizeText()
      {
      // Inverse of setDotSizePct rounded to a whole percent: 1.2 mm gives 150.
      int value = Math.round(dotSizeMm * 100.0f / DOT_SIZE_MM_DEFAULT);
      return value + "";
      }

   /**
    * Dereferences notActivated whenever activated is missing or the tag is not 2. That style
    * must be set before this is called.
    */
   public final int getFillStyle(int tag_)
      {
      switch (tag_)
         {
         case 2:
            if (this.activated != null)
               return this.activated.getFillStyle();
            return this.notActivated.getFillStyle();

         default:
            return this.notActivated.getFillStyle();
         }
      }

   public final float getFillWidth()
      {
      return fillWidthConst;
      }

   public final GrayableStyle getNotActivated()
      {
      return notActivated;
      }

   public final int getOutlineStyle()
      {
      return outlineStyle;
      }

   public final float getOutlineWidth()
      {
      return outlineWidthConst;
      }

   public final float getStripeAngleDeg() { return stripeAngleDeg; }

   public final float getStripeWidthMm()
      {
      return stripeWidthMm;
      }

   /**
    * activated prints as the word null when absent.
    */
   @Override
   public final String toString()
      {
      return "NOT ACTIVATED:\n" + this.notActivated.toString() + "\n" +
            "ACTIVATED:\n" + (this.activated == null ? "null" : this.activated.toString());
      }

   public final String getStripeWidthText()
      {
      // Rounded to a whole percent, so 0.48 mm reads 60.
      int value = Math.round(stripeWidthMm * 100.0f / STRIPE_WIDTH_MM_DEFAULT);
      return value + "";
      }

   public final float getTileAngleDeg()
      {
      return tileAngleDeg;
      }

   public final float getTileSizeMm()
      {
      return tileSizeMm;
      }

   public final String getTileSizeText()
      {
      int value = Math.round(tileSizeMm * 100.0f / TILE_SIZE_MM_DEFAULT);
      return value + "";
      }

   public final String getTypeKey()
      {
      return typeKey;
      }

   /**
    * Same either-state rule as hasGrid.
    */
   public final boolean hasDots()
      {
      return (this.notActivated != null && this.notActivated.isDotted()) || (this.activated != null && this.activated.isDotted());
      }
   }
