package com.telradex.android.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stateless stream helpers. None of them closes the streams passed in.
 */
public final class StreamUtils {

    /**
     * @param inputStream InputStream to read data from
     * @param outputStream OutputStream to write data to
     * @return {@code long total amount of read and written bytes}
     * @throws IOException Thrown by {@code InputStream#read()} and {@code OutputStream#write()}
     */
    public static long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        long count = 0L;
        int n;
        byte[] buffer;

        if (inputStream == null || outputStream == null) {
            count = 0L;
        }
        else {
            buffer = new byte[4096];

            while (true) {
                n = inputStream.read(buffer);
                // A read of 0 bytes keeps looping; only -1 ends the copy.
                if (-1 != n) {
                    outputStream.write(buffer, 0, n);
                    count += n;
                }
                else {
                    break;
                }
            }
        }
        return count;
    }

    /**
     *
     * @param inputStream Input stream to read all bytes from
     * @return {@code byte[]} containing all data from provided {@code InputStream}
     * @throws IOException Thrown by {@code InputStream#read()} and {@code OutputStream#write()}
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        final ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();
        copy(inputStream, bytesOutputStream);
        return bytesOutputStream.toByteArray();
    }

    /**
     *
     * @param inputStream Inputstream to read data from
     * @param charset String specifying the {@code Charset}
     * @return {@code String} containing all read bytes from inputStream
     * @throws IOException Thrown by {@code InputStream#read()}
     */
    public static String readString(InputStream inputStream, String charset) throws IOException {
        final byte[] bytes = readBytes(inputStream);
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        return new String(bytes, charset);
    }

    /**
     * Reads an {@code InputStream} using the platform default {@code Charset}
     */
    public static String readText(InputStream input) throws IOException {
        return readString(input, Charset.defaultCharset().name());
    }

    public static long copy(byte[] bytes, OutputStream outputStream) throws IOException {
        // Reuses the chunked stream copy and returns the array length.
        return copy(new ByteArrayInputStream(bytes), outputStream);
    }
}
