/*
 * Plain package-private data holder with no methods or logic; other code fills and reads its
 * fields.
 */
package gps.ils.vor.glasscockpit.opengl;

public class WindCell {
    float[] dir;
    int[] bucket;
    int scaleOrder;
    float[] xyM;
    long computedAt;
    String layer;
    double anchorLat;
    double anchorLon;
    int count;
    int[] gustBucket;
    int altM;
}
