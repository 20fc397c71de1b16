/*
 * Hands an existing PDF file to the Android print framework. onLayout opens the file with
 * PdfRenderer only to count its pages and reports that count. onWrite then streams the file's
 * bytes unchanged into the printer's descriptor. mPageCount carries over between layout passes, so
 * a failed open reuses the last count.
 */
package com.quanotra.micor.component;

import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MicorPrintDocument extends PrintDocumentAdapter {
    private File mFile;
    /**
     * Starts at 0, so a first layout whose file can't be opened ends in onLayoutFailed.
     */
    private int mPageCount = 0;


    public MicorPrintDocument(File f) {
        super();
        mFile = f;
    }

    @Override
    public void onLayout(
            PrintAttributes oldAttributes,
            PrintAttributes newAttributes,
            CancellationSignal cancellationSignal,
            LayoutResultCallback callback,
            Bundle bundle ) {

        // Respond to cancellation request
        if ( cancellationSignal.isCanceled() ) {
            callback.onLayoutCancelled();
            return;
        }

        try {
            // The renderer is opened only to count pages and is closed at once, before any write.
            PdfRenderer mPdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY));
            mPageCount = mPdfRenderer.getPageCount();
            mPdfRenderer.close();

        } catch ( FileNotFoundException e ) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // else page count remains the same.

        // Return print information to print framework
        PrintDocumentInfo info;

        if (mPageCount <= 0) {
            callback.onLayoutFailed("Page count is zero.");
        } else {
            // Passing true to onLayoutFinished marks the layout as changed, so the framework asks
            // for a fresh write.
            info = new PrintDocumentInfo
                    .Builder("print_output.pdf")
                    .setContentType( PrintDocumentInfo.CONTENT_TYPE_DOCUMENT )
                    .setPageCount( mPageCount )
                    .build();

            // Content layout reflow is complete
            callback.onLayoutFinished( info, true );
        }
    }

    /**
     * The whole file is copied byte for byte whatever pages were asked for, so ALL_PAGES is
     * reported. On an exception the write is reported failed.
     */
    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;

        try {
            input = new FileInputStream(mFile);
            output = new FileOutputStream(destination.getFileDescriptor());

            // Copies in 1024-byte chunks until read reports end of stream with -1.
            byte[] buf = new byte[1024];
            int bytesRead;

            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }

            callback.onWriteFinished(new PageRange[]{ PageRange.ALL_PAGES });

        } catch (FileNotFoundException ee) {
            //Catch exception
            ee.printStackTrace();
            callback.onWriteFailed(ee.getMessage());
        } catch (Exception e) {
            //Catch exception
            e.printStackTrace();
            callback.onWriteFailed(e.getMessage());
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException eee) {
                eee.printStackTrace();
            }
        }

    }

};
