/*
 * Computes MD5 digests of strings and renders them as lowercase hex with the high digit first,
 * giving 32 characters for the 16-byte digest. Each thread keeps its own MessageDigest in a
 * ThreadLocal, so concurrent callers never share digest state, and digest() resets it after each
 * use. Any failure, including an unknown charset or a missing MD5 provider, reaches the caller as
 * a RuntimeException.
 */
package com.ralsadex.mibc.common.library.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HexMd5Utils {
    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * Each thread creates its own MD5 instance lazily on its first get. An IllegalStateException
     * thrown during creation is caught in encryptMd5 and wrapped.
     */
    private static ThreadLocal<MessageDigest> DIGEST_HOLDER = new ThreadLocal<MessageDigest>() {

        protected MessageDigest createMd5Digest() {
            try {
                return MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("no md5 algorythm found");
            }
        }

        @Override
        protected MessageDigest initialValue() {
            return createMd5Digest();
        }
    };

    /**
     * With highDigitFirst true the high digit comes first: -1 becomes 255, giving "ff"; 26 gives
     * "1a", or "a1" when highDigitFirst is false.
     */
    private static String byteToHex(byte b, boolean highDigitFirst) {
        int n = b;
        if (n < 0) {
            // Adding 256 maps the signed range -128..-1 onto 128..255, so both digit indices stay
            // within 0..15.
            n += 256;
        }

        int d1 = n / 16;
        int d2 = n % 16;
        return highDigitFirst ? HEX_DIGITS[d1] + HEX_DIGITS[d2] : HEX_DIGITS[d2] + HEX_DIGITS[d1];
    }
    
    public static String encryptMd5(String origin, String charsetName) {
        String resultString = null;
        try {
            MessageDigest md = DIGEST_HOLDER.get();

            // A null charset falls back to the platform default encoding, so non-ASCII text may
            // hash differently than with an explicit charset.
            if (charsetName == null) {
                resultString = bytesToHex(md.digest(origin.getBytes()));
            } else {
                resultString = bytesToHex(md.digest(origin.getBytes(charsetName)));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return resultString;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            hex.append(byteToHex(bytes[i], true));
        }
        return hex.toString();
    }
    
}
