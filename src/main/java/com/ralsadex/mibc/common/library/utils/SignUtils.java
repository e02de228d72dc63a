/*
 * Signs parameters by hashing, in UTF-8 MD5, each one followed by "&" plus the salt, so ("a","b")
 * hashes "a&b&" then the salt.
 */
package com.ralsadex.mibc.common.library.utils;

public class SignUtils {
    private static String SALT = "YOUR_SIGN_SALT";

    public static String buildSignature(String... params) {
        String source = "";
        for (String param : params) {
            source += param + "&";
        }
        source += SignUtils.SALT;
        return HexMd5Utils.encryptMd5(source, "UTF-8");
    }
}
