/*
 * Helpers for local files: they derive an extension and a MIME type from a file name, read a whole
 * file into memory, and copy or move files by streaming bytes. moveFile falls back to copyFile,
 * which opens the source and passes it to writeStream. writeStream creates any missing parent
 * directories, pumps the data through copyStream and then closes both streams. copyFile rethrows
 * any failure unchecked, so callers get the original IOException without declaring it.
 */
package com.telradex.android.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static String getExtension(File file) {
        String ext = null;
        String s = file.getName();

        if (s != null) {
            // With no dot, lastIndexOf gives -1, so +1 yields 0 and the whole name comes back;
            // "a.tar.gz" gives "gz", "README" gives "README".
            ext = s.substring(s.lastIndexOf(".") + 1);
        }

        return ext;
    }

    /**
     * Try to find out the mime type of a file based on it's extension.
     */
    public static String getMimeType(File file) {

        String mimeType = null;
        String extension = getExtension(file);

        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return mimeType;
    }

    public static byte[] readBytes(File file) throws IOException {

        byte[] data = new byte[(int) file.length()];

        FileInputStream fis = new FileInputStream(file);
        fis.read(data);
        fis.close();

        return data;
    }

    /**
     * Copy a file.
     *
     * @throws IOException if source and target are identical or copying fails
     */
    public static void copyFile(File sourceFile, File destFile) {

        try {

            // Rejected before opening anything, because the FileOutputStream in writeStream would
            // truncate the destination and so wipe the source.
            if (sourceFile.equals(destFile)) {
                throw new IOException("Source and target files are identical.");
            }

            InputStream in = new FileInputStream(sourceFile);
            writeStream(in, destFile);

        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Move a file, by rename where possible, else by copy and delete.
     */
    public static void moveFile(File sourceFile, File destFile) {
        // renameTo reports false when it can't move the file, and copy plus delete then does the
        // move.
        if (!sourceFile.renameTo(destFile)) {
            copyFile(sourceFile, destFile);
            sourceFile.delete();
        }
    }

    public static void writeStream(InputStream inputStream, File file) throws IOException {

        File parentFile = file.getParentFile();

        // The parent is null for a bare name with no directory part.
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }

        OutputStream out = new FileOutputStream(file);
        FileUtils.copyStream(inputStream, out);

        inputStream.close();
        out.close();
    }

    public static int copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[8192];

        int count = 0;
        int n = 0;
        while ((n = input.read(buffer)) > 0) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Rethrows any throwable without having to declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The erased generic cast lets any Throwable pass through unchanged; the RuntimeException
        // return type lets callers write "throw rethrowUnchecked(th)".
        throw (T) thrown;
    }

}
