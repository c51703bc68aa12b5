/*
 * Tests of the user photo in the drawer header. They tap the photo, choose the gallery or the
 * camera in the source dialog, and hand the started intent a result. The app then uploads the
 * image, the server state records the new file name, and the header shows the image as Picasso
 * loads it back. Other cases cover a picker that gives no file path, permissions refused through
 * Dexter that lead to app settings, and an upload answered while the app is in the background. The
 * jpeg helper writes real JPEG files of known size, so the width and height shown prove which
 * image arrived.
 */
package com.lorvilor.bollaverdeliveapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.karumi.dexter.DexterActivity;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The drawer photo, from the gallery or the camera, sent to userImageUrl and shown; refused permissions. */
@RunWith(RobolectricTestRunner.class)
public class UserPhotoTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aGalleryImageOrACameraPhotoBecomesTheUserPhoto() throws Exception {
        MainActivity main = standIn.main(1001);
        Home.dialog().dismiss(); // the update note
        // Permissions are granted up front so a tap on the photo goes straight to the source
        // dialog instead of through Dexter.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Gallery.path is static and must be set before the provider is registered. Queries then
        // return this 40 by 30 file.
        StandIn.Gallery.path = jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mare.jpg"), 40, 30).getPath();
        Robolectric.setupContentProvider(StandIn.Gallery.class, MediaStore.AUTHORITY);
        Intent pick = choose(main, 1); // Scegli dalla galleria
        // The started intent is a chooser, and the actual pick request is carried in its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        StandIn.until(() -> "Immagine caricata".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("user_1001.jpg", standIn.state(s -> s.getAsJsonArray("users").get(0).getAsJsonObject().get("Immagine").getAsString()));
        // Width and height are polled together because the image reaches the header only after the
        // upload and a load from the server.
        StandIn.until(() -> shown(main).getWidth() == 40 && shown(main).getHeight() == 30); // the server's copy, as Picasso loads it

        // a picker whose answer has no file path (no data column): nothing to send, and the app goes on
        Robolectric.setupContentProvider(NoPath.class, "com.example.photos");
        // A URI under the NoPath authority makes the app query a provider whose rows have no data
        // column.
        shadowOf(main).receiveResult(choose(main, 1), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.photos/7")));
        StandIn.settle();
        assertEquals("user_1001.jpg", standIn.state(s -> s.getAsJsonArray("users").get(0).getAsJsonObject().get("Immagine").getAsString()));
        // Still 40 wide: the failed pick left the earlier photo in place.
        assertEquals(40, shown(main).getWidth());

        // the camera: an app that takes ACTION_IMAGE_CAPTURE, and one storage root, as on a device
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter takes = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takes.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, takes);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Storage root is set to the parent of DCIM, so paths the app builds under it land in the
        // DCIM folder used below.
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        File cameraDir = new File(dcim, "Camera"); // not there yet, as on a new phone: the app makes it
        Intent capture = choose(main, 0); // Scatta una foto
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lorvilor.bollaverdeliveapp.provider", output.getAuthority());
        // The file is written under the URI's last segment in the Camera folder, where the app
        // expects the capture to appear, at 60 by 80.
        jpeg(new File(cameraDir, output.getLastPathSegment()), 60, 80); // what the camera app writes there
        // Data is null, as with a camera that writes to EXTRA_OUTPUT. The app must find the photo
        // through the path it chose.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        StandIn.until(() -> shown(main).getWidth() == 60 && shown(main).getHeight() == 80);
        assertFalse(new File(cameraDir, output.getLastPathSegment()).exists()); // the camera's file goes, the app keeps a copy
        // Exactly one file in BollaVerdeLive means one copy was kept and nothing else was saved
        // there.
        assertEquals(1, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BollaVerdeLive").list().length);
    }

    @Test
    public void refusedPermissionsOfferTheAppSettings() {
        MainActivity main = standIn.main(1001);
        Home.dialog().dismiss();
        Home.header(main).findViewById(R.id.nav_user_image).performClick();
        // Without granted permissions, the tap starts DexterActivity, which is run here so its
        // permission request can be answered.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, Home.next(main)).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        // Every requested permission is denied, whatever their number.
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        StandIn.later(100);
        assertEquals(main.getString(R.string.permission_denied), StandIn.message().trim());
        StandIn.confirm(); // Impostazioni
        Intent settings = Home.next(main);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's own details page.
        assertEquals("package:com.lorvilor.bollaverdeliveapp", settings.getDataString());
    }

    /** Taps the drawer photo (permissions granted) and the source dialog's item; returns the intent started. */
    private static Intent choose(MainActivity main, int item) {
        Home.header(main).findViewById(R.id.nav_user_image).performClick();
        StandIn.later(100);
        AlertDialog sources = (AlertDialog) Home.dialog();
        // Both the position and the id are the item index. 0 is the camera and 1 is the gallery.
        sources.getListView().performItemClick(null, item, item);
        StandIn.later(100);
        return Home.next(main);
    }

    /** A photo app's provider: its rows have a name but no file path. */
    public static class NoPath extends StandIn.Gallery {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[]{"mare.jpg"});
            return cursor;
        }
    }

    private static Bitmap shown(MainActivity main) {
        // Gives the main looper a moment so Picasso's posted image is set before the drawable is
        // read.
        StandIn.later(10);
        return ((BitmapDrawable) ((ImageView) Home.header(main).findViewById(R.id.nav_user_image)).getDrawable()).getBitmap();
    }

    private static File jpeg(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour is enough, because the tests compare only the dimensions.
        bitmap.eraseColor(0xff2e7d32);
        // Parent folders are made first, because the Camera folder does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The try-with-resources closes the stream, so the file is complete before anything
            // reads it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void aPhotoSentJustBeforeLeavingTheAppIsShown() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, standIn.loaded(1001)).setup();
        StandIn.settle();
        Home.dialog().dismiss();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandIn.Gallery.path = jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mare.jpg"), 40, 30).getPath();
        Robolectric.setupContentProvider(StandIn.Gallery.class, MediaStore.AUTHORITY);
        Intent pick = choose(home.get(), 1);
        // Delivering the result and pausing and stopping happen while this thread holds the
        // server's monitor. The restart comes only after the monitor is released.
        synchronized (standIn.server) { // the upload's answer comes after the user has left the app
            shadowOf(home.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            home.pause().stop();
        }
        home.restart().start().resume();
        StandIn.settle();
        // The toast proves the late answer was still handled once the activity was back.
        assertEquals("Immagine caricata", ShadowToast.getTextOfLatestToast());
    }
}
