package jp.co.seldevex.dnpiv.standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.seldevex.cipher.Cipher;

/**
 * Stand-in for libCommon.so, the native half of jp.co.seldevex.cipher.Cipher, which cannot be had.
 * It does the same kinds of work with javax.crypto: AES-CBC without padding, SHA-256, and the
 * Initialize/Authenticate self-check. The library's built-in key slots are secret, so each slot
 * here holds a key of this stand-in's own (SHA-256 of "libCommon stand-in slot N"); data that the
 * real library encrypted (the app's master keys) does not decrypt with it.
 */
@Implements(Cipher.class)
public class ShadowCipher {
    private byte[] random = null;
    private int keyIndex = -1;

    static byte[] slotKey(int index) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(("libCommon stand-in slot " + index).getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(digest, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    public int SHA256(byte[] src, int length, byte[] sha256, int offset) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(src, 0, length);
            byte[] hash = digest.digest();
            System.arraycopy(hash, 0, sha256, offset, hash.length);
            return hash.length;
        } catch (GeneralSecurityException | IndexOutOfBoundsException e) {
            return -1;
        }
    }

    @Implementation
    public int Initialize(byte[] randomOut) {
        random = new byte[16];
        new SecureRandom().nextBytes(random);
        System.arraycopy(random, 0, randomOut, 0, 16);
        return 0;
    }

    /** Accepts the key when it is the random of Initialize combined with the all-zero challenge. */
    @Implementation
    public int Authenticate(byte[] key) {
        if (random == null || key == null || key.length < 16) {
            return -1;
        }
        return Arrays.equals(Arrays.copyOf(key, 16), random) ? 0 : -1;
    }

    @Implementation
    public int DesignateKey(int index) {
        if (random == null || index < 0 || index > 6) {
            return -1;
        }
        keyIndex = index;
        return 0;
    }

    /** AES-CBC, no padding, with the designated slot key; returns the output length, or -1 (also for no data). */
    @Implementation
    public int Aes(int mode, byte[] iv, int ivl, byte[] key, int kl, byte[] src, int length, byte[] dst, int ofs) {
        if (keyIndex < 0 || ivl != 16 || length <= 0 || length % 16 != 0) {
            return -1;
        }
        try {
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/NoPadding");
            aes.init(mode == Cipher.ENCRYPTION ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
                    new SecretKeySpec(slotKey(keyIndex), "AES"), new IvParameterSpec(iv, 0, 16));
            return aes.doFinal(src, 0, length, dst, ofs);
        } catch (GeneralSecurityException e) {
            return -1;
        }
    }
}
