package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Stand-in for the host's part of android.graphics.pdf.PdfDocument: Robolectric has no native PDF
 * writer behind it (as it has no GL). Every run loads it (src/test/resources/robolectric.properties,
 * shadows=). It keeps the pages the app finishes, each drawn on a canvas of its size, and writes them
 * as a plain PDF of blank pages of those sizes.
 */
@Implements(PdfDocument.class)
public class PagesPdfDocumentShadow {

    private final ArrayList<PdfDocument.PageInfo> finished = new ArrayList<>();

    /**
     * Skips PdfDocument's IllegalStateException when a page is still open or the document is
     * closed.
     */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        try {
            Constructor<PdfDocument.Page> c = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
            c.setAccessible(true);
            Bitmap bitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
            return c.newInstance(new Canvas(bitmap), pageInfo);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        finished.add(page.getInfo());
    }

    /**
     * Writes only each finished page's size; what was drawn on its canvas is lost, unlike
     * PdfDocument.
     */
    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        ArrayList<Integer> offsets = new ArrayList<>();
        int n = finished.size();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(3 + i).append(" 0 R ");
        offsets.add(pdf.length());
        pdf.append("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        offsets.add(pdf.length());
        pdf.append("2 0 obj\n<< /Type /Pages /Kids [").append(kids).append("] /Count ").append(n).append(" >>\nendobj\n");
        for (int i = 0; i < n; i++) {
            offsets.add(pdf.length());
            PdfDocument.PageInfo p = finished.get(i);
            pdf.append(3 + i).append(" 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(p.getPageWidth()).append(' ').append(p.getPageHeight()).append("] >>\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(n + 3).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(n + 3).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Empty, so later calls still work; PdfDocument throws once closed.
     */
    @Implementation
    protected void close() {
    }
}
