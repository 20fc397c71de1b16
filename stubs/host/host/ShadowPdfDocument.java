// Stand-in for the PDF renderer behind android.graphics.pdf.PdfDocument, which Robolectric, the
// app's host, does not have: see README, "Stand-ins". Needs Robolectric's native graphics.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each page is drawn on a white bitmap of the page's size in points, and the document is written
 * as a PDF with one JPEG image a page.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private static final Map<Long, List<Bitmap>> documents = new HashMap<>();
    private static long lastDocument;

    @Implementation
    protected long nativeCreateDocument() {
        documents.put(++lastDocument, new ArrayList<Bitmap>());
        return lastDocument;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom)
            throws Exception {
        // Each page here is a white bitmap of one pixel a point, and the content rectangle is
        // ignored. Android's PdfDocument records vector drawing, clipped and offset to that
        // rectangle.
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        documents.get(document).add(page);
        // A canvas that only PdfDocument's own page canvas owns, as the real one is.
        Method raster = Canvas.class.getDeclaredMethod("nInitRaster", long.class);
        raster.setAccessible(true);
        return (Long) raster.invoke(null, page.getNativeInstance());
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<Bitmap> pages = documents.get(document);
        List<byte[]> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        objects.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.add(ascii("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>"));
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            int w = page.getWidth();
            int h = page.getHeight();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Each page is written as a JPEG image at quality 90, so the file holds no text or
            // vector content, unlike the PDF that Android writes.
            page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            String draw = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
            objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 "
                    + (4 + 3 * i) + " 0 R >> >> /Contents " + (5 + 3 * i) + " 0 R >>"));
            objects.add(stream("<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode", jpeg.toByteArray()));
            objects.add(stream("<<", ascii(draw)));
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write(ascii("%PDF-1.4\n"));
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.size()));
            pdf.write(ascii((i + 1) + " 0 obj\n"));
            pdf.write(objects.get(i));
            pdf.write(ascii("\nendobj\n"));
        }
        int start = pdf.size();
        pdf.write(ascii(xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n"));
        pdf.writeTo(out);
    }

    @Implementation
    protected void nativeClose(long document) {
        documents.remove(document);
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] stream(String dictionary, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ascii(dictionary + " /Length " + data.length + " >>\nstream\n"));
        out.write(data);
        out.write(ascii("\nendstream"));
        return out.toByteArray();
    }
}
