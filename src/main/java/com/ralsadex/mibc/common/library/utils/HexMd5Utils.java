package com.ralsadex.mibc.common.library.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HexMd5Utils {
    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * One digest per thread, since MessageDigest keeps state and must not be shared across
     * threads.
     */
    private static ThreadLocal<MessageDigest> DIGEST_HOLDER = new ThreadLocal() {

        protected MessageDigest createMd5Digest() {
            try {
                return MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("no md5 algorythm found");
            }
        }

        @Override
        protected Object initialValue() {
            return createMd5Digest();
        }
    };

    /**
     * With boo true the high digit comes first: -1 becomes 255, giving "ff"; 26 gives "1a", or
     * "a1" when boo is false.
     */
    private static String byteToHex(byte b, boolean boo) {
        int n = b;
        if (n < 0) {
            n += 256;
        }

        int d1 = n / 16;
        int d2 = n % 16;
        return boo ? HEX_DIGITS[d1] + HEX_DIGITS[d2] : HEX_DIGITS[d2] + HEX_DIGITS[d1];
    }
    
    public static String encryptMd5(String origin, String charsetName) {
        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest md = DIGEST_HOLDER.get();

            // A null charsetName uses the platform default charset, so non-ASCII input can hash
            // differently between devices.
            if (charsetName == null) {
                resultString = bytesToHex(md.digest(resultString.getBytes()));
            } else {
                resultString = bytesToHex(md.digest(resultString.getBytes(charsetName)));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return resultString;
    }

    public static String bytesToHex(byte[] bts) {
        StringBuffer des = new StringBuffer();
        for (int i = 0; i < bts.length; i++) {
            des.append(byteToHex(bts[i], true));
        }
        return des.toString();
    }
    
}
