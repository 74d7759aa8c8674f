/*
 * Stand-in (stubs/): Robolectric shadow of AlderelCryptoDevice's natives from scsk_android (the
 * crypto device): every request goes to ScskDevice.
 */
package scskdevice;

import com.alderel.scsk.AlderelCryptoDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AlderelCryptoDevice.class)
public class ShadowAlderelCryptoDevice {
    public static final int SDK_VERSION = 300;

    @Implementation
    protected String priScskCCi(String jsonStr) {
        return ScskDevice.handle(jsonStr);
    }

    @Implementation
    protected int priGetSDKVesion() {
        return SDK_VERSION;
    }
}
