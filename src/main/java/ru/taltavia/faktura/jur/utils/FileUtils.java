/*
 * Maps file names to MIME types, and writes an input stream to a content URI through the app's
 * content resolver.
 */
package ru.taltavia.faktura.jur.utils;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.taltavia.faktura.utils.CoreApp;

public class FileUtils {

    /**
     * Gets the MIME type for a file name.
     * @param fileName name to check
     * @return MIME type
     */
    @SuppressLint("InlinedApi")
    public static String getMimeType(String fileName) {
        String result = "application/octet-stream";

        // The extension is the text after the last dot, lower-cased, so "Report.PDF" is looked up
        // as "pdf"; a name with no dot or an unknown extension gets application/octet-stream.
        // fileName must not be null.
        int index = fileName.lastIndexOf('.');
        if (index >= 0) {
            String extension = fileName.substring(index + 1).toLowerCase();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type != null) {
                result = type;
            }
        }

        return result;
    }

    /**
     * Saves data to the incoming URI.
     */
    public static void saveStreamToUri(InputStream is, Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // If the URI cannot be opened for writing, the error is recorded and nothing is
            // written.
            parcelFileDescriptor = ((FakturaApp) CoreApp.instance).getContentResolver().openFileDescriptor(uri, "w");
        } catch (FileNotFoundException e) {
            Analytics.recordException(e);
        }

        if (parcelFileDescriptor != null) {
            final FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            try {
                // Copies in 4096-byte chunks until read returns -1; the input stream is never
                // closed here, so the caller keeps ownership of it.
                byte[] buffer = new byte[4096];
                int readSize;
                while ((readSize = is.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, readSize);
                }
                fileOutputStream.flush();
            } catch (IOException e) {
                try {
                    fileOutputStream.close();
                    // closeWithError lets the reading side see the write as failed with this
                    // message; the finally block then closes both again.
                    parcelFileDescriptor.closeWithError(e.getMessage());
                } catch (IOException ignored) {
                }
                Analytics.recordException(e);
            } finally {
                try {
                    fileOutputStream.close();
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
