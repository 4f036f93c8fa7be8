/*
 * Builds a request token by encrypting text with AES in CBC mode under the configured key and IV,
 * then hex-encoding the ciphertext.
 */
package com.belrolix.util;

import com.belrolix.core.config.Config;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Token of the server requests: the text encrypted with AES/CBC/PKCS5Padding under
 * Config.MCRYPT_KEY and Config.MCRYPT_IV, written as lower-case hex.
 */
public class MCryptUtil {

    public String getToken(String text) throws Exception {
        SecretKeySpec key = new SecretKeySpec(Config.MCRYPT_KEY.getBytes(StandardCharsets.UTF_8), "AES");
        IvParameterSpec iv = new IvParameterSpec(Config.MCRYPT_IV.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // init throws unless the key is 16, 24 or 32 UTF-8 bytes and the IV is exactly 16.
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));

        StringBuilder hex = new StringBuilder();
        for (byte b : encrypted) {
            // b & 0xff maps negative bytes into 0..255, so each prints as exactly two digits; for
            // example, -1 gives ff. A 20-byte input pads to 32 bytes and gives 64 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
