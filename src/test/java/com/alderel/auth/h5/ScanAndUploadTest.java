/*
 * Robolectric tests for the scan action, CaptureActivity and AppWebActivity's file chooser. scan()
 * drives the whole scan path: the page asks to scan, the app starts CaptureActivity for a result
 * with request code 2, and the test registers a back camera. The test then feeds the preview
 * callback a blank frame and next a frame holding a QR code, and finally hands the capture result
 * back to the app and returns the callback JSON. The permission test covers the dialog shown when
 * the camera is denied. The chooser test covers a camera photo, a picture from a content provider,
 * and a cancel.
 */
package com.alderel.auth.h5;

import static com.alderel.Bridge.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alderel.Bridge;
import com.alderel.auth.h5.ui.AppWebActivity;
import com.alderel.auth.h5.ui.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ScanAndUploadTest {
    /**
     * Granted in grantedApp so scan opens the capture screen directly and the file chooser can
     * offer the camera.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static AppWebActivity grantedApp() {
        AppWebActivity app = Bridge.app();
        shadowOf(app.getApplication()).grantPermissions(PERMISSIONS);
        return app;
    }

    /** An NV21 preview frame of the camera's size showing the QR code of text. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // The QR code is drawn 200 by 200 modules-as-pixels into the luma plane at offset 20,20,
        // so the preview must be at least 220 pixels in each direction.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        // An NV21 frame is a full-size luma plane followed by chroma at half that size, so it is
        // width*height*3/2 bytes. For a 640x480 preview that is 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Starts the frame all white. The loop below only darkens the luma bytes of the QR modules
        // and leaves the chroma bytes alone.
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // A set module becomes luma 0 (black) and a clear one 255, giving the decoder a
                // clean two-tone code.
                frame[(y + 20) * size.width + x + 20] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    private static JSONObject scan(AppWebActivity app, String params, String text, String... urls) throws Exception {
        // params is spliced in as a raw JSON fragment, so callers pass a JSON object string.
        call(app, "{\"action\":\"scan\",\"callback\":\"onScan\",\"callbackId\":\"s\",\"params\":" + params + "}");
        ShadowActivity.IntentForResult opened = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(2, opened.requestCode);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The back camera has to be registered before the activity is built, because setup opens
        // the camera and reads its preview size.
        ShadowCamera.addCameraInfo(0, back);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, opened.intent).setup().get();
        int[] ids = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};
        for (int i = 0; i < ids.length; i++) {
            ImageView image = capture.findViewById(ids[i]);
            // Each URL in urlList shows in one of the four image views, with the URL as its
            // content description. Unused views are hidden, and the test waits until each shown
            // view has a drawable.
            assertEquals(i < urls.length ? View.VISIBLE : View.GONE, image.getVisibility());
            if (i < urls.length) {
                assertEquals(urls[i], image.getContentDescription());
                Bridge.await(() -> image.getDrawable());
            }
        }
        // Reads the activity's private camera field so the test can drive its preview callback.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        // An all-zero frame holds no code, so the capture screen stays open and keeps waiting.
        shadowOf(camera).invokePreviewCallback(new byte[camera.getParameters().getPreviewSize().width * camera.getParameters().getPreviewSize().height * 3 / 2]);
        assertTrue(!capture.isFinishing());
        // The frame holding the code is decoded, and the capture screen finishes with RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame(camera.getParameters().getPreviewSize(), text));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(app).receiveResult(opened.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return Bridge.callbackJson(Bridge.lastJs(app));
    }

    @Test
    public void scanHandsTheQrTextToThePage() throws Exception {
        AppWebActivity app = grantedApp();
        String[] urls = new String[4];
        // Writes four tiny PNG files to the cache directory and passes their file URIs as urlList,
        // so the images load from local files.
        for (int i = 0; i < urls.length; i++) {
            File file = new File(app.getCacheDir(), "ad" + i + ".png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            urls[i] = Uri.fromFile(file).toString();
        }
        JSONObject heard = scan(app, new JSONObject().put("urlList", new org.json.JSONArray(urls)).toString(),
                "https://qr.example/扫码?id=1", urls);
        assertEquals("https://qr.example/扫码?id=1", heard.getJSONObject("data").getString("QRContent"));
        assertEquals("s", heard.getString("callbackId"));
        // With no urlList all image views are hidden, and plain text is still passed through as
        // QRContent.
        assertEquals("plain text", scan(grantedApp(), "{}", "plain text").getJSONObject("data").getString("QRContent"));
        // Without a callback the request is refused directly, and no capture screen is started.
        assertEquals("无回调地址", call(grantedApp(), "{\"action\":\"scan\",\"params\":{}}").getString("msg"));
    }

    @Test
    public void backOutOfTheScanScreenCancels() {
        // Built without a scan request. Backing out still finishes with RESULT_CANCELED.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.onBackPressed();
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
    }

    @Test
    public void scanWithoutCameraPermissionAsksForItInstead() throws Exception {
        // Everything is granted first and then only the camera is denied, so the refusal here is
        // about the camera alone.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        AppWebActivity app = Bridge.app();
        shadowOf(app.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        call(app, "{\"action\":\"scan\",\"callback\":\"onScan\",\"callbackId\":\"s\",\"params\":{}}");
        // With the camera denied, nothing is started and a dialog is shown instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button requests just the camera permission.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(app).getLastRequestedPermission().requestedPermissions);

        call(app, "{\"action\":\"scan\",\"callback\":\"onScan\",\"callbackId\":\"s\",\"params\":{}}");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先开启相机权限", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(app).getResultCode());
    }

    /** A gallery app's provider: it hands its picture over as a file descriptor. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Fixed bytes served by openFile. The test compares the file the app copies against them.
         */
        static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The picture is written fresh on every open and handed over read-only as a
            // descriptor, so the app must copy the bytes from the stream and has no file path to
            // use.
            File file = new File(getContext().getFilesDir(), "picture.png");
            try {
                java.nio.file.Files.write(file.toPath(), PICTURE);
            } catch (java.io.IOException e) {
                // Rethrown as FileNotFoundException because openFile may not throw any other
                // checked exception.
                throw new java.io.FileNotFoundException(e.getMessage());
            }
            return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // query, insert, delete and update serve nothing. Only openFile and getType answer.
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void fileChooserReturnsTheCameraFileOrThePickedFileOrNull() throws Exception {
        AppWebActivity app = grantedApp();
        WebView webView = Bridge.webView(app);
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        ValueCallback<Uri[]> page = picked::set;

        // The chooser intent offers a camera capture intent as its initial intent. Its output URI
        // comes from the app's file provider authority.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null));
        ShadowActivity.IntentForResult chooser = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent camera = ((Intent[]) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.alderel.auth.h5.alderel.fileProvider", output.getAuthority());
        // The test creates the photo at the external-storage path named by the output URI's last
        // segment, standing in for the camera app writing it.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        assertTrue(photo.createNewFile());
        // A RESULT_OK with no data means the camera was used, so the page receives the file URI of
        // that photo.
        shadowOf(app).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, picked.get());

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
        chooser = shadowOf(app).getNextStartedActivityForResult();
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");
        // A RESULT_OK carrying a content URI makes the app copy the provider's bytes into a file
        // and pass that file's URI to the page.
        shadowOf(app).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/1")));
        assertArrayEquals(Gallery.PICTURE, java.nio.file.Files.readAllBytes(new File(picked.get()[0].getPath()).toPath()));

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
        chooser = shadowOf(app).getNextStartedActivityForResult();
        // A cancelled chooser passes null to the page callback, which clears picked.
        shadowOf(app).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(picked.get());
    }
}
