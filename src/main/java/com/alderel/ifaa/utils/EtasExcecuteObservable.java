/*
 * Turns one POST into a cold Observable. excecute only builds it, and each subscription runs post
 * once on an io thread, then emits the whole answer followed by completion. post writes the body
 * as UTF-8 JSON, rejects any status outside 2xx, and reads the answer to the end before decoding
 * it.
 */
package com.alderel.ifaa.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * One HTTP POST of a JSON body to the IFAA server, as an Observable of the answer's text, posted on
 * RxJava's io scheduler whoever subscribes. A failed connection or a status other than 2xx goes to onError.
 */
public class EtasExcecuteObservable {
    /**
     * Parsed into a URL on every post, so a malformed address fails only on subscription, through
     * onError.
     */
    private final String url;

    public EtasExcecuteObservable(String url) {
        this.url = url;
    }

    public Observable<String> excecute(final String body) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String answer = post(body);
                    // Nothing is delivered to a subscriber that unsubscribed while the request
                    // ran, though the request itself still finished.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(answer);
                        subscriber.onCompleted();
                    }
                } catch (IOException e) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    private String post(String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Connect and read get 10 seconds each, so a slow server fails with an IOException
            // that is reported through onError.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                // body must not be null; its UTF-8 bytes are the whole request.
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Example: 204 passes, while 302 or 500 throws with the status in the message.
            if (status < 200 || status >= 300) {
                throw new IOException("IFAA服务器错误：HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // The answer is decoded once after the last chunk, so a multi-byte UTF-8 character
                // split across two 4096-byte reads stays intact.
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Also runs after a failure status or a read error, so the connection is released
            // either way.
            connection.disconnect();
        }
    }
}
