/*
 * Stand-in for the outside class Decoder.BASE64Decoder, which no package registry serves.
 * Only the member the app calls: decodeBuffer, done by the JDK's Base64 (MIME) decoder.
 */
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String s) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
