/*
 * Stand-in (stubs/): the face verification sign-in service behind CaAuthSdk. The real service
 * compares a live face with the ID photo on its own servers; it can't be had here. This one keeps
 * the tokens it issued, per environment, and passes each once: an unknown or used token is refused.
 */
package signin.face;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import signin.SignInException;
import signin.Tokens;

public final class FaceVerifyService {
    private static final Map<String, Set<String>> ISSUED = new HashMap<>();

    private FaceVerifyService() {
    }

    /** Issues a faceIdToken, as the service does for the page's server after a face capture. */
    public static synchronized String issueToken(String environment) {
        String token = Tokens.make("face-", environment);
        ISSUED.computeIfAbsent(environment, k -> new HashSet<>()).add(token);
        return token;
    }

    /** Passes a token that it issued, once; refuses an unknown or used one. */
    public static synchronized void verify(String environment, String faceIdToken) throws SignInException {
        Set<String> issued = ISSUED.get(environment);
        if (issued == null || !issued.remove(faceIdToken)) {
            throw new SignInException(-1, "人脸认证失败：faceIdToken无效或已使用");
        }
    }
}
