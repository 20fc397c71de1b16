// Stand-in for the PDF reader behind android.graphics.pdf.PdfRenderer, which Robolectric, the
// app's host, does not have: see README, "Stand-ins". It only counts pages.
package host;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private ParcelFileDescriptor input;
    private int pageCount;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        in.getChannel().position(0);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        // Pages are counted by matching "/Type /Page" in the raw bytes, so input that is not a PDF
        // opens with zero pages, where Android's PdfRenderer throws IOException.
        Matcher page = Pattern.compile("/Type\\s*/Page\\b(?!s)").matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
        while (page.find()) {
            pageCount++;
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected void close() throws IOException {
        input.close();
    }
}
