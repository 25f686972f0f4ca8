/*
 * Wraps a JCA Cipher. setKey decodes a Base64 string into an AES key held by the instance, and
 * encrypt must follow it, returning Base64 ciphertext of the text's UTF-8 bytes. A fresh Cipher is
 * made on each call, so the key is the only state kept between calls.
 */
package crypto;

import encoding.Base64Codec;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request messages with the merchant's AES key, the inverse of what parseStatus does.
 */
public final class AesEncryptor {

    private SecretKeySpec key;

    /** Takes the Base64 AES key. */
    public final void setKey(String encodedKey) {
        // Malformed Base64 throws IllegalArgumentException here; the key length is not checked, so
        // a length AES rejects surfaces later as InvalidKeyException from encrypt.
        key = new SecretKeySpec(Base64Codec.decode(encodedKey), "AES");
    }

    /** Encrypts the text with the key and gives it in Base64. */
    public final String encrypt(String text) throws InvalidKeyException, IllegalBlockSizeException {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (InvalidKeyException | IllegalBlockSizeException e) {
            // The two declared checked exceptions pass through unchanged; every other
            // GeneralSecurityException, such as a missing algorithm, becomes an
            // IllegalStateException.
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
