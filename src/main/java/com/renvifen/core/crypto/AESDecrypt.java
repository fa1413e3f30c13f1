package com.renvifen.core.crypto;

import android.util.Base64;

import com.android.vending.licensing.util.Base64DecoderException;
import com.renvifen.core.api.RenviFenRuntimeException;
import com.renvifen.core.util.Config;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Undoes the encryption the server applies to a response asked for with encrypted=true. The body
 * is Base64 of a 16-byte IV followed by AES/CBC/PKCS5Padding ciphertext of the UTF-8 JSON; the
 * AES-256 key is SHA-256 of Config.KEY followed by Config.SALT.
 */
public class AESDecrypt {
    private static final int IV_LENGTH = 16;

    public static String decrypt(byte[] data) throws Base64DecoderException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] decoded;
        try {
            decoded = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
        if (decoded.length < IV_LENGTH) {
            throw new Base64DecoderException("Encrypted body too short");
        }

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(Config.KEY);
        digest.update(Config.SALT);
        SecretKeySpec key = new SecretKeySpec(digest.digest(), "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOfRange(decoded, 0, IV_LENGTH)));
        try {
            byte[] plain = cipher.doFinal(decoded, IV_LENGTH, decoded.length - IV_LENGTH);
            return new String(plain, Charset.forName("UTF-8"));
        } catch (GeneralSecurityException e) {
            // A wrong key or a damaged body.
            throw new RenviFenRuntimeException(e);
        }
    }
}
