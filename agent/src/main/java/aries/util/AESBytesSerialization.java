package aries.util;

import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES encryption with one key: CBC with PKCS5 padding; the output is the random 16-byte IV, then the cipher text. */
public class AESBytesSerialization {

    private final SecretKeySpec key;

    AESBytesSerialization(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    public byte[] serialize(byte[] data) throws BadPaddingException, IllegalBlockSizeException {
        byte[] iv = SecureRandomGenerator.randomUUID(16);
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        byte[] encrypted = cipher.doFinal(data);
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return out;
    }
}
