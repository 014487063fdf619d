/*
 * Hashes a string with MD5 and returns the digest as lowercase hex text, encoding the input as
 * UTF-8 first.
 */
package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名工具：MD5，32 位小写十六进制
 */
public class SignUtils {

    public static String sign(String source) {
        // A null source returns "" rather than throwing, so a null input and a failed field look
        // the same to callers.
        if (source == null) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0..255 before formatting, so a byte
                // of -1 prints as "ff" rather than "ffffffff"; 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
