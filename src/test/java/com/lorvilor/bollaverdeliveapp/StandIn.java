package com.lorvilor.bollaverdeliveapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvilor.bollaverdeliveapp.activities.LoadingActivity;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.standin.GameServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The job tests' rule: starts the stand-in server on a free 127.0.0.1 port and points the app at it (the baseUrl
 * row, the weather client's property), as the start command does; helpers to sign in and to run the main looper
 * until the server's answer has arrived.
 */
public class StandIn extends ExternalResource {
    /**
     * Public so that a test can synchronize on it and hold back the server's answers; state()
     * takes the same monitor.
     */
    public GameServer server;

    @Override
    protected void before() throws Throwable {
        // Android creates the manifest's providers at the start; Robolectric leaves Firebase's to the test
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // FileProvider keeps the roots it read (a test's own storage dirs) in a static cache: drop the last test's
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The server must be running before its URL is written, and both values are set before any
        // activity is built, so the very first request already goes to it.
        server = GameServer.start(0);
        System.setProperty("weather.forecast.url", server.baseUrl());
        store().updateParameter("baseUrl", server.baseUrl());
    }

    @Override
    protected void after() {
        // a screen's last request (a reload after an upload, say) is answered here: else its answer lands in the next test
        settle();
        // Stopped only after settle, so no request is still on its way when the server closes.
        server.stop();
        // DatabaseHelper keeps its first application (and that one's database) in a static: drop this test's
        try {
            java.lang.reflect.Field helper = com.lorvilor.bollaverdeliveapp.database2.DatabaseHelper.class.getDeclaredField("instance");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of letting an old database carry over into
            // the next one.
            throw new AssertionError(e);
        }
    }

    public ParameterStore store() {
        // Builds a new store on every call; every store is built on the same test application.
        return new ParameterStore(RuntimeEnvironment.getApplication());
    }

    /** Stores the seeded token of a user (tok-CODE) and its code, as a login leaves them. */
    public void signIn(int code) {
        // The token follows the seeded form tok-CODE: signIn(1001) stores tok-1001 and a codBV of
        // "1001".
        store().updateParameter("token", "tok-" + code);
        store().updateParameter("codBV", String.valueOf(code));
    }

    /** The user signed in: LoadingActivity loads and starts the next screen; the intent it starts. */
    public Intent loaded(int code) {
        signIn(code);
        // setup() runs the activity through to resumed; nextStarted then pumps the looper until
        // LoadingActivity has started its following screen.
        return nextStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get());
    }

    /** The user signed in: LoadingActivity loads and starts MainActivity, which is built from that intent; its answers applied. */
    public MainActivity main(int code) {
        // Built from the intent LoadingActivity started, so MainActivity gets the same extras as
        // after a real load; settle() then applies its first answers.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loaded(code)).setup().get();
        settle();
        return main;
    }

    /** Runs the main looper until the condition holds (the server answers on Volley's threads); fails after 2 minutes. */
    public static void until(BooleanSupplier condition) {
        // 120000 ms is the two-minute limit, measured on the wall clock rather than on
        // Robolectric's looper clock.
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            // Runs every task already due on the main looper, which is where Volley delivers its
            // answers.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting on the stand-in server");
            try {
                // A short real sleep gives Volley's background threads time to send and receive
                // before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until every answer that the screens asked for has been applied (a screen often loads twice):
     * no Volley request is queued or on its way, and no answer waits on the main looper.
     */
    public static void settle() {
        // The order matters: Volley must be idle, then the looper is drained, which may make a
        // screen queue another request, so Volley is checked again, and last the looper must have
        // nothing new posted. Any false result repeats the loop.
        until(() -> volleyIdle() && idle() && volleyIdle() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Always returns true, so that draining the looper can sit as one step inside the && chain.
     */
    private static boolean idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Whether every Volley dispatcher thread waits in take() on its empty queue (it posts an answer before it waits). */
    private static boolean volleyIdle() {
        // Goes through every live thread together with its stack, since Volley's dispatchers can
        // only be found by their class.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            String kind = t.getKey().getClass().getName();
            // Each dispatcher kind keeps its queue in a field with a different name; threads of
            // any other class are skipped.
            String queue = kind.equals("com.android.volley.NetworkDispatcher") ? "mQueue" : kind.equals("com.android.volley.CacheDispatcher") ? "mCacheQueue" : null;
            if (queue == null) continue;
            try {
                java.lang.reflect.Field field = t.getKey().getClass().getDeclaredField(queue);
                field.setAccessible(true);
                // A thread that is WAITING with take() on its stack is blocked on the next request
                // rather than busy with one.
                boolean waits = t.getKey().getState() == Thread.State.WAITING
                        && java.util.Arrays.stream(t.getValue()).anyMatch(f -> f.getMethodName().equals("take"));
                // One dispatcher that is still running, or whose queue still holds requests, makes
                // the whole check false.
                if (!waits || !((java.util.Collection<?>) field.get(t.getKey())).isEmpty()) return false;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // Also true when no dispatcher thread exists at all.
        return true;
    }

    /** The Volley dispatcher threads alive: five for each request queue that has not been stopped. */
    public static long dispatchers() {
        // Counts by package prefix, so every thread class under com.android.volley. is included.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    /** Closes the screen, then waits until the request queues that it started have stopped. */
    public static void close(org.robolectric.android.controller.ActivityController<?> screen, long dispatchersBefore) {
        screen.pause().stop().destroy();
        // Waits for the count to fall back to its earlier value: for example, from 10 before the
        // screen and 15 while it ran, back to 10.
        until(() -> dispatchers() <= dispatchersBefore);
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // A one-element array holds the intent because a lambda cannot assign a local variable;
        // the shadow hands out each started intent only once.
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Reads the server's state under its lock. */
    public <T> T state(java.util.function.Function<com.google.gson.JsonObject, T> read) {
        synchronized (server) {
            // read runs while the server's monitor is held, so it should return quickly and do
            // nothing that waits on the app.
            return read.apply(server.state());
        }
    }

    /** The server's character (a copy), or null. */
    public JsonObject character(int code) {
        return state(s -> {
            for (JsonElement e : s.getAsJsonArray("characters"))
                if (e.getAsJsonObject().get("Cod_PG").getAsInt() == code) return e.getAsJsonObject().deepCopy();
            return null;
        });
    }

    /** Lets the main looper's clock run on (the app's delays, animations). */
    public static void later(long millis) {
        // Advances the looper's clock by millis and runs whatever becomes due, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a view that opens its screen after a delay (MainFragment's tiles, the drawer's items). */
    public static void tap(View view) {
        view.performClick();
        // 300 ms of looper time lets an open that the click delays by up to that much run before
        // the call returns.
        later(300);
    }

    /** A list measured and laid out at a phone's size, tall enough to hold all its rows. */
    public static RecyclerView laidOut(View view) {
        RecyclerView list = (RecyclerView) view;
        // Exact specs of 360 by 2000 pixels give the list a fixed size, so layout binds as many
        // rows as fit; without measure and layout a RecyclerView has no child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 2000);
        return list;
    }

    /** The text of a TextView under the root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a TextView of the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last, or null (no dialog, or one without a message). */
    public static String message() {
        // Looks up the framework's message view in the latest dialog; a dialog that uses its own
        // layout for the text gives null here.
        TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses a shown button (DialogInterface.BUTTON_POSITIVE...) of the support AlertDialog shown last, then runs the main looper. */
    public static void press(int which) {
        View button = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
        // Fails on a hidden button, so a test cannot press a button the user could not see.
        Assert.assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Whatever the click posts to the main looper runs before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the dialog shown last. */
    public static void confirm() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The system's media store as the gallery's answer reaches the app: the picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, and set by the test before the pick; it keeps its value into later tests until
         * one overwrites it.
         */
        public static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Every query returns one row whose DATA column holds path, whatever the uri or
            // selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Guessed from the file name's extension: a path ending in .png gives image/png.
            return java.net.URLConnection.guessContentTypeFromName(path);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns no uri, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
