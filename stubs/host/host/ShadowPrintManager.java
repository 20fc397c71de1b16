// Stand-in for the print spooler and a printer, which Robolectric, the app's host, does not have:
// see README, "Stand-ins". The printer is the folder that the system property "quanotra.printer"
// names; without it nothing is printed, as on a phone with no print service.
package host;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Runs a job the way the spooler does, from start through layout and writing to finish, and
 * keeps what the document wrote as <job name>.pdf in the printer's folder.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {

    @Implementation
    protected PrintJob print(String jobName, PrintDocumentAdapter document, PrintAttributes attributes) throws Exception {
        String printer = System.getProperty("quanotra.printer");
        if (printer == null) {
            return null;
        }
        final PrintDocumentInfo[] laidOut = {null};
        document.onStart();
        document.onLayout(null, attributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                laidOut[0] = info;
            }
        }, null);
        if (laidOut[0] != null) {
            ParcelFileDescriptor paper = ParcelFileDescriptor.open(new File(printer, jobName + ".pdf"),
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
            document.onWrite(new PageRange[] {PageRange.ALL_PAGES}, paper, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                    });
            // Closed as soon as onWrite returns; the spooler waits for the write callback instead.
            paper.close();
        }
        document.onFinish();
        return null;
    }
}
