/*
 * Loads an RSA public key from Base64 X.509 text and encrypts UTF-8 text with it, returning
 * Base64.
 */
package com.dalvovik.eradmicroimage.help;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA公钥加密：Base64的X.509公钥，PKCS#1填充，密文为Base64
 */
public class RsaEncryptSign {

    /**
     * 从Base64字符串加载公钥，字符串中的换行等非Base64字符被忽略
     */
    public PublicKey loadPublicKeyV(String publicKeyStr) throws Exception {
        // The MIME decoder skips line breaks and other non-alphabet characters, so PEM-style
        // wrapped text decodes.
        byte[] buffer = Base64.getMimeDecoder().decode(publicKeyStr);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(buffer));
    }

    /**
     * 公钥加密明文，返回Base64密文
     */
    public String encrypt(RSAPublicKey publicKey, String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // With PKCS#1 padding the plaintext can be at most the key size minus 11 bytes, for
        // example 245 bytes for a 2048-bit key. Longer input makes doFinal throw.
        return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")));
    }
}
