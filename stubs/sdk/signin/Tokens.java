/*
 * Stand-in (stubs/): shared helper of the sign-in provider stand-ins. Makes an unguessable token
 * from its input and fresh randomness.
 */
package signin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class Tokens {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Tokens() {
    }

    public static String make(String prefix, String input) {
        byte[] nonce = new byte[16];
        RANDOM.nextBytes(nonce);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(input.getBytes(StandardCharsets.UTF_8));
            digest.update(nonce);
            StringBuilder text = new StringBuilder(prefix);
            for (byte b : digest.digest()) {
                text.append(String.format("%02x", b));
            }
            return text.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
