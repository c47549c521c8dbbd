/*
 * Encrypts and decrypts strings with DES through the JCA, turning a string key's bytes into a DES
 * secret key and Base64-encoding the ciphertext so it can be stored as text. The one-argument
 * overloads use the key from NativeUtils.getKey(1). Both directions must use the same key and the
 * same platform default charset for getBytes and new String, or decryption yields garbled text or
 * a BadPaddingException.
 */
package com.valsaro.android.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {

    /**
     * DES算法，加密
     *
     * @param data 待加密字符串
     * @param key 加密私钥，长度不能够小于8位
     * @return Base64编码的加密结果
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    public static String encryptDes(String data, String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // DES算法要求有一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key.getBytes());
        // 创建一个密钥工厂，然后用它把DESKeySpec转换成一SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // DESKeySpec reads only the first 8 bytes of the key. A key shorter than 8 bytes throws
        // InvalidKeyException, and later bytes have no effect, so "abcdefgh" and "abcdefghXYZ"
        // produce the same key.
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance("DES");
        // 用密钥初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

        // The bare "DES" name leaves the mode and padding to the provider's default
        // transformation.
        byte[] resultBytes = cipher.doFinal(data.getBytes());
        // Base64.DEFAULT wraps long output and ends it with a newline; Base64.decode in decryptDes
        // accepts both.
        return new String(Base64.encode(resultBytes, Base64.DEFAULT));
    }

    public static String encryptDes(String data) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encryptDes(data, NativeUtils.getKey(1));
    }

    /**
     * DES算法，解密
     *
     * @param data 待解密字符串
     * @param key 解密私钥，长度不能够小于8位
     * @return 解密后的字符串
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    public static String decryptDes(String data, String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // DES算法要求有一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        byte[] rawKeyData = key.getBytes();
        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(rawKeyData);
        // 创建一个密钥工厂，然后用它把DESKeySpec对象转换成一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance("DES");
        // 用密钥初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is unchecked
        // and not among the declared exceptions.
        byte[] resultBytes = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        // Decodes with the platform default charset, matching the data.getBytes() call in
        // encryptDes.
        return new String(resultBytes);
    }

    public static String decryptDes(String data) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return decryptDes(data, NativeUtils.getKey(1));
    }
}
