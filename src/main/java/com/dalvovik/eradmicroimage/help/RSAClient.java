/*
 * Encrypts bytes with an RSA public key and returns the ciphertext as Base64 text. encrypt splits
 * the input into blocks of at most MAXENCRYPTSIZE bytes and runs each through one Cipher.doFinal
 * call, then concatenates the encrypted blocks and Base64-encodes the result. getPublicKey builds
 * a key from a Base64 modulus and exponent, while main instead reads a Base64 X.509 key and prints
 * the ciphertext. All Base64 handling goes through encodeBase64 and decodeBase64, and caught
 * failures come back as an empty string from encrypt or null from getPublicKey.
 */
package com.dalvovik.eradmicroimage.help;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAClient {

    /**
     * 128 bytes is the block size of a 1024-bit RSA key.
     */
    private static int MAXDECRYPTSIZE = 128;//解密最大block size
    /**
     * 117 is 128 minus the 11 bytes that PKCS#1 v1.5 padding adds, the most plaintext one 1024-bit
     * block can hold. Both values assume a key of that size.
     */
    private static int MAXENCRYPTSIZE = 117;//加密最大block size

    //分段加密规则为，判断当前加密总数减去已加密总数（上一次结束点）的差值，是否大于了最大加密数据块，如果大于则执行一次加密，并叠加到加密总数中，未超过则直接加密到一次
    public static void main(String[] args) {
        String publicKeyBase64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2+JnwV69Se5IlkrqrCy+SpuLWNKSFaqEg4JO0JkXbrTQAJlAwWPMm6ta6B+ZfgfBIdHB4WRvpB9mTqCaawH7ujXfPtQxLtapfVTPSrt/LxEM8DhZTdXsaJSZ+dyqtoDGZANSxsUV698QCk4GyPD/042YfdHKLy9DhH38GF/HWlQIDAQAB";
        String data = "pacs";
        String encData = "";
        PublicKey publickey = null;
        try {
            // The sample value is a whole X.509-encoded public key, not a bare modulus; its
            // exponent (AQAB) comes with it.
            publickey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeBase64(publicKeyBase64)));
            // Encoding to Base64 and decoding again gives back the same bytes, so the plaintext is
            // the bytes of data in the platform default charset.
            encData = encrypt(decodeBase64(encodeBase64(data.getBytes())), publickey);
            System.out.println("请将以下密文复制到c#端进行解密");
            System.out.println(encData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Base64编码
    public static String encodeBase64(byte[] bytes) throws Exception {
        // The basic encoder writes one line with no line breaks, which decodeBase64 reads back
        // unchanged.
        return Base64.getEncoder().encodeToString(bytes);
    }

    //Base64解码
    public static byte[] decodeBase64(String base64Code) throws Exception {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // wrapped key text decodes as well.
        return Base64.getMimeDecoder().decode(base64Code);
    }

    /**
     * 获取公钥
     *
     * @param modulus 模参
     * @param exponent  指数
     */
    public static PublicKey getPublicKey(String modulus, String exponent) {
        //模
        byte[] N = null;
        // Any failure, including malformed Base64 or a rejected key spec, is printed and becomes a
        // null return that callers have to check.
        try {
            N = decodeBase64(modulus);
            //指数
            byte[] e = decodeBase64(exponent);
            // BigInteger(1, bytes) reads the decoded bytes as an unsigned big-endian number, so
            // the bytes 0x80 0x00 give 32768 rather than a negative value.
            BigInteger bigintN = new BigInteger(1, N);
            BigInteger bigintE = new BigInteger(1, e);
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(bigintN, bigintE));
            return key;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encrypt(byte[] source, PublicKey publickey)
            throws Exception {
        try {
            // 加密数据

            Cipher cp;
            cp = Cipher.getInstance("RSA");
            cp.init(Cipher.ENCRYPT_MODE, publickey);
            // 获取数组的真实长度
            int total = source.length;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int offset = 0;
            byte[] tmp;
            int i = 0;
            // Each pass encrypts either a full 117-byte block or the remaining tail. 300 bytes
            // become blocks of 117, 117 and 66. With a 1024-bit key each block yields 128 bytes,
            // giving 384 bytes before Base64.
            while (total - offset > 0) {
                if (total - offset > MAXENCRYPTSIZE) {
                    tmp = cp.doFinal(source, offset, MAXENCRYPTSIZE);
                } else {
                    tmp = cp.doFinal(source, offset, total - offset);
                }
                bos.write(tmp, 0, tmp.length); // 写入到输出流
                i++;
                // offset is recomputed from the block count rather than added to. This gives the
                // same position, because every block before the last is exactly MAXENCRYPTSIZE
                // long.
                offset = i * MAXENCRYPTSIZE;
            }
            return encodeBase64(bos.toByteArray());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return "";
    }


}
