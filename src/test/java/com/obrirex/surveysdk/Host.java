package com.obrirex.surveysdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The host's part for the tests and the example: the main looper, the screens the SDK starts and the
 * web view's page loads.
 */
public class Host {

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Calls the SDK with a callback and waits for its result.
     */
    public static <T> T result(Consumer<Callback<T>> call) throws InterruptedException {
        final AtomicReference<T> result = new AtomicReference<>();
        call.accept(new Callback<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onError(Throwable cause) {
                throw new AssertionError(cause);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Opens the screen started last, from the app or from another screen.
     */
    public static MphActivity openStartedScreen() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MphActivity.class, started).setup().get();
    }

    /**
     * The list or web view inside the screen's border.
     */
    public static View content(MphActivity screen) {
        ViewGroup frame = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return frame.getChildAt(0);
    }

    /**
     * Loads the web view's page as the WebView would and hands the page's redirect to its client.
     */
    public static void followRedirect(WebView webView) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        page.getResponseCode();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.getHeaderField("Location"));
    }
}
