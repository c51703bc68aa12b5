package com.lorvilor.bollaverdeliveapp.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.standin.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start as Android does it, under Robolectric, run by {@link StartMain}: starts the stand-in server,
 * points the app's baseUrl row and the weather client at it, launches the manifest's launcher activity and follows
 * the activities it starts; each screen reached is drawn to target/screens/NN-Name.png and its visible texts are
 * printed. System properties: start.login=CODE:PASSWORD types them on the login screen and submits; start.wait=S
 * the seconds to wait on a screen for the server's answers and the next activity (default 4).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreens {
    /**
     * Limits the walk to 12 screens, so activities that keep starting each other cannot loop
     * forever.
     */
    private static final int MAX_SCREENS = 12;
    private final File dir = new File("target/screens");
    /**
     * ShadowDialog keeps every dialog shown in the test. This set makes sure each dialog is drawn
     * and printed only once, on the first screen where it is showing.
     */
    private final Set<Dialog> seenDialogs = new HashSet<>();

    @Test
    public void start() throws Exception {
        // Android creates the manifest's providers at the start; Robolectric leaves Firebase's to the caller
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // The address is read from the server's baseUrl and not fixed, so what follows uses
        // whatever the server reports.
        GameServer server = GameServer.start(0);
        try {
            System.setProperty("weather.forecast.url", server.baseUrl());
            Application app = RuntimeEnvironment.getApplication();
            // Writing baseUrl before the launcher activity is built makes the first screen's calls
            // go to this server.
            new ParameterStore(app).updateParameter("baseUrl", server.baseUrl());
            System.out.println("Stand-in server " + server.baseUrl() + " (data " + GameServer.DATA_FILE + ")");
            dir.mkdirs();

            // Without a launcher intent there is no first screen, so the run fails at once.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new AssertionError("the manifest names no launcher activity");
            String login = System.getProperty("start.login");
            // Each pass builds the screen from the previous intent, waits, and draws it. The loop
            // ends when nothing new is started, when an intent names no component, or after the
            // 12th screen.
            for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
                // The class named in the intent's component must be an Activity; asSubclass throws
                // otherwise.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                Intent next = settle(activity);
                show(activity, n);
                // Login is typed only once, and only if LoginActivity started nothing during its
                // wait.
                if (next == null && login != null && type.getSimpleName().equals("LoginActivity")) {
                    // The limit of 2 keeps any further colons as part of the password. "1001:a:b"
                    // gives the user "1001" and the password "a:b".
                    String[] parts = login.split(":", 2);
                    System.out.println("   typing user " + parts[0] + " and its password, then Login");
                    ((TextView) activity.findViewById(R.id.login_user)).setText(parts[0]);
                    ((TextView) activity.findViewById(R.id.login_password)).setText(parts.length > 1 ? parts[1] : "");
                    activity.findViewById(R.id.login_submit).performClick();
                    // Clearing login keeps a later LoginActivity from being typed into again.
                    login = null;
                    next = settle(activity);
                    // If the submit starts nothing, the login screen is drawn again under the next
                    // number. This captures an error dialog, for example, before the loop ends.
                    if (next == null) show(activity, ++n);
                }
                // An intent with no component cannot be resolved to a class by this loop, so the
                // walk stops there.
                if (next != null && next.getComponent() == null) {
                    System.out.println("   starts " + next + " (not an app activity: stop)");
                    next = null;
                }
                intent = next;
            }
        } finally {
            // The server is stopped even when a screen fails.
            server.stop();
        }
    }

    /** Runs the main looper until an activity is started or start.wait seconds pass; returns that activity's intent. */
    private Intent settle(Activity activity) throws InterruptedException {
        // start.wait is in seconds and defaults to 4, so the loop runs for up to 4000 ms, about 80
        // passes of 50 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.wait", 4);
        do {
            // The looper is idled before each check, so posted server answers can start an
            // activity.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                // The looper is idled once more after an activity is found, so the current screen
                // finishes its posted work before it is drawn.
                shadowOf(Looper.getMainLooper()).idle();
                return next;
            }
            // The pause gives background threads, such as server calls, time to answer between
            // idles.
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        // Null means nothing was started within the wait.
        return null;
    }

    private void show(Activity activity, int n) throws IOException {
        // The screen number is padded to two digits, so files sort in order: screen 3 of
        // MainActivity becomes "03-MainActivity".
        String name = String.format("%02d-%s", n, activity.getClass().getSimpleName());
        System.out.println("== " + name + (activity.isFinishing() ? " (finishing)" : "") + " -> " + draw(activity.getWindow().getDecorView(), name));
        print(activity.getWindow().getDecorView());
        int d = 0;
        // Dialogs are numbered from 1 on each screen, so names run name-dialog1, name-dialog2.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Closed dialogs and dialogs already shown on an earlier screen are skipped.
            if (!dialog.isShowing() || !seenDialogs.add(dialog)) continue;
            View root = dialog.getWindow().getDecorView();
            System.out.println("   dialog -> " + draw(root, name + "-dialog" + (++d)));
            print(root);
        }
    }

    private String draw(View root, String name) throws IOException {
        // A view with no size cannot produce a bitmap, so no file is written and the returned text
        // says so.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return "(not laid out, no PNG)";
        // Draws the view into a bitmap of its own laid-out size and writes it as a PNG at quality
        // 100, returning the file's path.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void print(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String text : texts) System.out.println("   | " + text);
    }

    private static void collect(View view, List<String> texts) {
        // Like PartyLeaderTest.texts, a view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            // An empty EditText shows its hint in brackets, so a blank field like "[User]" still
            // appears in the output.
            if (text.isEmpty() && view instanceof EditText && tv.getHint() != null) text = "[" + tv.getHint() + "]";
            // Newlines become spaces so each text prints on one line; blank texts are dropped.
            if (!text.trim().isEmpty()) texts.add(text.replace('\n', ' ').trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
