/*
 * Ties a camera preview to QR decoding across the Activity lifecycle. onResume opens the camera
 * and registers this as its preview callback, onPause releases it, and the SurfaceHolder callbacks
 * record the drawing surface. The preview starts once both the camera and the holder exist,
 * whichever arrives second, and every frame then goes to onPreviewFrame until one decodes. Up to
 * four extra images are fetched on background threads and set on their views from the UI thread.
 */
package com.alderel.auth.h5.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.alderel.auth.h5.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 扫码页面: decodes the camera's preview frames as QR codes and returns the text as the extra
 * "result" with RESULT_OK. The images url1 to url4, when given, are shown below the preview.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Index i holds the view for the extra "url" + (i + 1), so url1 shows in image1 and url4 in
     * image4.
     */
    private static final int[] IMAGE_IDS = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};

    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Set on the first decode, so frames that arrive before the activity finishes are ignored and
     * the result is set only once.
     */
    private boolean decoded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView preview = findViewById(R.id.preview_view);
        preview.getHolder().addCallback(this);
        for (int i = 0; i < IMAGE_IDS.length; i++) {
            String url = getIntent().getStringExtra("url" + (i + 1));
            if (!TextUtils.isEmpty(url)) {
                showImage(findViewById(IMAGE_IDS[i]), url);
            }
        }
    }

    private void showImage(final ImageView view, final String url) {
        // The view is shown and labelled with the url at once. The bitmap follows when the
        // download ends, and no bitmap is set if the download throws IOException.
        view.setVisibility(View.VISIBLE);
        view.setContentDescription(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream gives null for data it cannot read, and that null then clears
                    // the view's image.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open gives null when the device has no back-facing camera; the activity then
        // stays open with no preview.
        camera = Camera.open();
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(this);
        // If the surface does not exist yet, surfaceCreated starts the preview instead.
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed before release so that no frame reaches onPreviewFrame for a
            // released camera; the next onResume opens a new camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so that the next onResume waits for a new surface before starting the preview.
        holder = null;
    }

    /**
     * Each preview frame (NV21, luminance first) is tried as a QR code; the first one read ends
     * the screen.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera previewCamera) {
        if (decoded || data == null) {
            return;
        }
        // Read for every frame, so decoding follows the camera's current preview size.
        Camera.Size size = previewCamera.getParameters().getPreviewSize();
        // The crop covers the whole frame without mirroring. For a 1280x720 frame, only the first
        // 1280*720 bytes, the luminance plane, are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            decoded = true;
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            // finish hands the text back to the activity that started this one for a result.
            finish();
        } catch (NotFoundException e) {
            // no code in this frame: wait for the next one
        } catch (ReaderException e) {
            // Other read failures, such as a code that is found but can't be decoded, are printed,
            // and the next frame is tried.
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so no state from this frame carries into the
            // next.
            reader.reset();
        }
    }
}
