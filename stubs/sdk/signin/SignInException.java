/*
 * Stand-in (stubs/): part of the sign-in providers that CaAuthSdk calls (face verification and
 * carrier number authentication). A refusal of a provider, with its code and reason.
 */
package signin;

public class SignInException extends Exception {
    private final int code;

    public SignInException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
