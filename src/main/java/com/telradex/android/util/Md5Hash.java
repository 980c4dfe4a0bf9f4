package com.telradex.android.util;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helper to create an MD5 hash of a string
 */
public class Md5Hash {

    private final static FxLog log = LogFactory.getLogger(Md5Hash.class);

    /**
     * Create an MD5 hash of the provided string
     */
    public static String md5(String text) {
        return hash(text, "MD5");
    }

    /**
     * Compute a hashed string for the given text and a selected digest algorithm.
     *
     * @return the hex encoded digest, or the unchanged text if the algorithm is not available
     */
    public static String hash(String text, String algorithm) {

        String out = text;

        try {

            MessageDigest md5 = MessageDigest.getInstance(algorithm);

            md5.reset();
            // getBytes uses the platform default charset, so hashes of non-ASCII text depend on
            // it.
            md5.update(text.getBytes());
            byte[] digest = md5.digest();

            StringBuffer tmp = new StringBuffer();

            for (int ii = 0; ii < digest.length; ++ii) {
                // Masking turns negative bytes into 0..255 and %02x pads, e.g. byte -1 gives "ff"
                // and 10 gives "0a".
                tmp.append(String.format("%02x", 0xFF & digest[ii]));
            }

            out = tmp.toString();

        } catch (NoSuchAlgorithmException nsaex) {
            log.warn("", nsaex);
        }

        return out;
    }
}
