/*
 * Hex-encodes the MD5 digest of the given bytes, or returns null if any exception occurs.
 */
package net.sourceforge.gallarel;

import java.security.MessageDigest;

/**
 * 微信支付签名用的MD5: 32位小写十六进制
 */
public class MD5 {

    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns byte -1 into 255, printed "ff" rather than a
                // sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
