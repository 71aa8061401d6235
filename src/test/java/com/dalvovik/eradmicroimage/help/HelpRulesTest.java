/*
 * Checks the helper rules that user sessions depend on: password complexity, date comparison and
 * day stepping, and RSA encryption of data and of a short secret. The tests share no state. Only
 * the RSAClient test changes global state: it swaps System.out and restores it before asserting.
 */
package com.dalvovik.eradmicroimage.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

/** The rules the session rests on, and J33: RSAClient's sample encryption. */
public class HelpRulesTest {

    @Test
    public void passwordNeedsSixPrintableCharactersWithLettersAndDigits() {
        MyHelp help = new MyHelp();
        assertTrue(help.VerifyPasswordComplexity("abc123"));
        assertFalse(help.VerifyPasswordComplexity("ab12"));
        assertFalse(help.VerifyPasswordComplexity("abcdef"));
        assertFalse(help.VerifyPasswordComplexity("123456"));
        assertFalse(help.VerifyPasswordComplexity("abc 123"));
    }

    @Test
    public void datesCompareAndStepByDays() {
        assertEquals(1, MyHelp.compare_date("2026/12/02", "2026/12/01"));
        // Equal dates give -1, not 0, so callers can only tell "later" from "not later".
        assertEquals(-1, MyHelp.compare_date("2026/12/01", "2026/12/01"));
        assertEquals(-1, MyHelp.compare_date("2026/11/30", "2026/12/01"));
        // A positive count steps backwards. Stepping "2026/12/31" by -1 crosses the year into
        // 2027.
        assertEquals("2026/11/30", MyHelp.getDateStr("2026/12/01", 1));
        assertEquals("2027/01/01", MyHelp.getDateStr("2026/12/31", -1));
    }

    @Test
    public void rsaClientMainPrintsTheSamplesEncryption() throws Exception {
        PrintStream before = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures everything RSAClient.main prints. The finally block restores the real stream
        // even if main throws, so later tests don't write into this buffer.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            RSAClient.main(new String[0]);
        } finally {
            System.setOut(before);
        }
        // The Base64 key is taken from the last printed line, so any earlier output lines are
        // ignored.
        String[] lines = out.toString("UTF-8").trim().split("\n");
        // the sample's 1024-bit public key, read as the X.509 key it is: one 128-byte block
        assertEquals(128, Base64.getMimeDecoder().decode(lines[lines.length - 1].trim()).length);
    }

    @Test
    public void rsaEncryptionSplitsLongDataInto117ByteBlocks() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        // At 117 bytes per block, 300 bytes split into 117 + 117 + 66, which gives three
        // ciphertext blocks.
        byte[] enc = Base64.getMimeDecoder().decode(RSAClient.encrypt(data, pair.getPublic()));
        assertEquals(3 * 256, enc.length);    // a 2048-bit key: 256-byte blocks
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Each 256-byte block is decrypted on its own and appended in order. Concatenating the
        // plaintexts must rebuild the original bytes.
        for (int i = 0; i < 3; i++) plain.write(cipher.doFinal(enc, i * 256, 256));
        assertArrayEquals(data, plain.toByteArray());

        RsaEncryptSign rsa = new RsaEncryptSign();
        String publicKey = Base64.getMimeEncoder().encodeToString(pair.getPublic().getEncoded());
        // The key goes in as MIME Base64, but the result is decoded with the basic decoder, so the
        // returned secret must not contain line breaks.
        String secret = rsa.encrypt((RSAPublicKey) rsa.loadPublicKeyV(publicKey), "abc123");
        assertEquals("abc123", new String(cipher.doFinal(Base64.getDecoder().decode(secret)), StandardCharsets.UTF_8));
    }
}
