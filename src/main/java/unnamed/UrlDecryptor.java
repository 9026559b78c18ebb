/*
 * Turns the encrypted parts back into text in one pass. It derives the key, joins ciphertext and
 * tag, and runs one AES-GCM decrypt. Any decoding, key or authentication failure returns null
 * instead of throwing.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the API base URL sent in the register/login config_data: AES-256-GCM with the key
 * SHA-256(packageName + keyPartB), Base64 nonce, ciphertext and tag.
 */
public class UrlDecryptor {

    public static String decrypt(String keyPartB, String nonce, String ciphertext, String tag, String packageName) {
        try {
            // SHA-256 always yields 32 bytes, which selects AES-256.
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest((packageName + keyPartB).getBytes(StandardCharsets.UTF_8));
            Base64.Decoder decoder = Base64.getDecoder();
            byte[] body = decoder.decode(ciphertext);
            byte[] tagBytes = decoder.decode(tag);
            // Java's GCM cipher expects the tag to follow the ciphertext, so both go into one
            // buffer.
            byte[] sealed = new byte[body.length + tagBytes.length];
            System.arraycopy(body, 0, sealed, 0, body.length);
            System.arraycopy(tagBytes, 0, sealed, body.length, tagBytes.length);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // With a 128-bit tag length, the cipher takes the last 16 bytes of the buffer as the
            // tag and verifies them before returning any text.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(128, decoder.decode(nonce)));
            return new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
