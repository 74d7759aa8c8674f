/*
 * Stand-in (stubs/): the carrier's one-tap number authentication behind CaAuthSdk. The real one
 * asks the carrier's gateway over the SIM's data link; it can't be had here. This one reads the
 * device's own number and returns a token for it, and refuses when the device has no number.
 */
package signin.mobile;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import signin.SignInException;
import signin.Tokens;

public final class NumberAuthService {
    private NumberAuthService() {
    }

    @SuppressWarnings("MissingPermission")
    public static String getToken(Context context, String environment) throws SignInException {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = telephony == null ? null : telephony.getLine1Number();
        if (TextUtils.isEmpty(number)) {
            throw new SignInException(-1, "未获取到本机号码");
        }
        return Tokens.make("mobile-", environment + number);
    }
}
