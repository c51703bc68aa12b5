package com.lorvilor.bollaverdeliveapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.standin.GameServer;

import java.util.function.BooleanSupplier;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The job tests' rule: starts the stand-in server on a free 127.0.0.1 port and points the app at it (the baseUrl
 * row, the weather client's property), as the start command does; helpers to sign in and to run the main looper
 * until the server's answer has arrived.
 */
public class StandIn extends ExternalResource {
    public GameServer server;

    @Override
    protected void before() throws Throwable {
        // Android creates the manifest's providers at the start; Robolectric leaves Firebase's to the test
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // FileProvider keeps the roots it read (a test's own storage dirs) in a static cache: drop the last test's
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        server = GameServer.start(0);
        System.setProperty("weather.forecast.url", server.baseUrl());
        store().updateParameter("baseUrl", server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public ParameterStore store() {
        return new ParameterStore(RuntimeEnvironment.getApplication());
    }

    /** Stores the seeded token of a user (tok-CODE) and its code, as a login leaves them. */
    public void signIn(int code) {
        store().updateParameter("token", "tok-" + code);
        store().updateParameter("codBV", String.valueOf(code));
    }

    /** Runs the main looper until the condition holds (the server answers on Volley's threads); fails after 10 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting on the stand-in server");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Reads the server's state under its lock. */
    public <T> T state(java.util.function.Function<com.google.gson.JsonObject, T> read) {
        synchronized (server) {
            return read.apply(server.state());
        }
    }
}
