package gps.ils.vor.glasscockpit.views;

/**
 * A flight category symbol of the TAF chart before it is placed: x position (0..1 of the time
 * axis), category colour, index of the colour rule and whether it is drawn as a ring (TEMPO period).
 */
public class SortablePoint {

    public final float x;
    public final int color;
    public final int ruleOrder;
    public final boolean isRing;

    /**
     * All fields are final, so a symbol cannot change after it is built; a moved symbol needs a
     * new instance.
     */
    public SortablePoint(float x, int color, int ruleOrder, boolean isRing) {
        this.x = x;
        this.color = color;
        this.ruleOrder = ruleOrder;
        this.isRing = isRing;
    }
}
