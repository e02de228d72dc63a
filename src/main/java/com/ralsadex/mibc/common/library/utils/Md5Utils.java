/*
 * Hashes strings or byte arrays with MD5, fetching a fresh MessageDigest on every call instead of
 * caching one. md5Hex chains UTF-8 encoding, the digest and lowercase, zero-padded hex formatting.
 */
package com.ralsadex.mibc.common.library.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

  private static MessageDigest getMd5Digest() {
    return getDigest("MD5");
  }

  static MessageDigest getDigest(String algorithm) {
    try {
      return MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Null input yields null. An unsupported encoding prints its stack trace and falls back to the
   * platform default encoding.
   */
  private static byte[] encodeString(String string, String encoding) {
    if (string == null) {
      return null;
    }
    try {
      return string.getBytes(encoding);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return string.getBytes();
    }
  }

  public static byte[] digest(byte[] bytes) {
    return getMd5Digest().digest(bytes);
  }

  private static String toHex(byte[] bytes) {
    StringBuilder ret = new StringBuilder();
    for (byte aByte : bytes) {
      // Masking with 0xFF turns a negative byte into 0..255, and a single-digit result gets a
      // leading zero, so 0x0A becomes "0a" rather than "a".
      String hex = Integer.toHexString(aByte & 0xFF);
      if (hex.length() == 1) {
        ret.append("0");
      }
      ret.append(hex);
    }
    return ret.toString();
  }

  public static byte[] md5Bytes(String input) {
    return digest(utf8Bytes(input));
  }

  public static String md5Hex(String input) {
    return toHex(md5Bytes(input));
  }

  private static byte[] utf8Bytes(String string) {
    return encodeString(string, "utf-8");
  }
}
