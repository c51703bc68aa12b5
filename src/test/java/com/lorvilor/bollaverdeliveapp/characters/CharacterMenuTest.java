/*
 * Opens a character from MainActivity's drawer into CharacterMenuFragment and checks what it shows
 * and where it leads. That covers the header values after their count-up, the screen and area each
 * grid entry starts, and the FAB actions for main character, maintenance mail, deletion and a new
 * picture. It also covers the offline path. The picture tests register StandIn.Gallery as the
 * media provider, serving a small PNG from galleryPhoto(). pick() drives the FAB's source dialog,
 * and activity results are fed back with receiveResult. Server-side checks read standIn.character
 * by code.
 */
package com.lorvilor.bollaverdeliveapp.characters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.AffiliationsActivity;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.activities.PartyLeaderActivity;
import com.lorvilor.bollaverdeliveapp.activities.PowerupsActivity;
import com.lorvilor.bollaverdeliveapp.activities.SkillsActivity;
import com.lorvilor.bollaverdeliveapp.fragments.CharacterMenuFragment;
import com.lorvilor.bollaverdeliveapp.fragments.MainFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A drawer character opens CharacterMenuFragment: its header, its seven entries, its FAB menu, offline. */
@RunWith(RobolectricTestRunner.class)
public class CharacterMenuTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void drawerCharacterOpensItsMenu() {
        MainActivity main = standIn.main(1001);
        CharacterMenuFragment menu = Chars.open(main, "Lady Elara");
        View header = menu.getView();
        StandIn.later(3000); // the XP bar and total count up
        assertEquals("Lady Elara (2002)", StandIn.text(header, R.id.charmenu_header_name));
        assertEquals("8", StandIn.text(header, R.id.charmenu_header_level));
        // The totals are formatted with a dot grouping thousands.
        assertEquals("5.200", StandIn.text(header, R.id.charmenu_header_pxtot));
        assertEquals("1.500", StandIn.text(header, R.id.charmenu_header_pxlib));
        assertEquals("Elfo - Casato del Grifone", StandIn.text(header, R.id.charmenu_header_race));
        // fa_star_o is the empty star, because this character isn't the main one; the FAB test
        // turns it into fa_star.
        assertEquals(main.getString(R.string.fa_star_o), StandIn.text(header, R.id.charmenu_header_mainpg));
        assertEquals(75, ((ProgressBar) header.findViewById(R.id.charmenu_header_progress)).getProgress());
        assertEquals("Abbandona Luminar", StandIn.text(header, R.id.charmenu_header_leavekeeper));
        // The overlay is hidden for a living character; the offline test shows it for a dead one.
        assertEquals(View.GONE, header.findViewById(R.id.charmenu_died_overlay).getVisibility());

        Class<?>[] screens = {SkillsActivity.class, PowerupsActivity.class, SkillsActivity.class, AffiliationsActivity.class,
                SkillsActivity.class, PartyLeaderActivity.class};
        // Entries by position: each SkillsActivity gets an area extra of 0, 1 or 2. The other
        // screens get none, so the default -1 is read.
        int[] areas = {0, -1, 1, -1, 2, -1};
        for (int position = 0; position < screens.length; position++) {
            Intent next = Chars.grid(main, menu, position);
            assertEquals(screens[position].getName(), next.getComponent().getClassName());
            assertEquals(areas[position], next.getIntExtra("area", -1));
        }
        // Entry 6 starts nothing and only shows a not-yet-available message.
        assertNull(Chars.grid(main, menu, 6));
        assertEquals("Quest'area sarà disponibile prossimamente.", StandIn.message());

        GridView grid = menu.getView().findViewById(R.id.charmenu_grid_view); // two rows of cells fit: scrolled to the last
        // Scrolling twice the grid's height reaches the end, and idling then lays out the cells
        // that scrolled in.
        grid.scrollListBy(grid.getHeight() * 2);
        shadowOf(Looper.getMainLooper()).idle();
        String[] voices = main.getResources().getStringArray(R.array.charmenu_voices);
        // Position 6 is the seventh and last entry. Each visible cell must carry the label at its
        // own position, so a recycled cell shows the right text.
        assertEquals(6, grid.getLastVisiblePosition());
        for (int i = 0; i < grid.getChildCount(); i++)
            assertEquals(voices[grid.getFirstVisiblePosition() + i], StandIn.text(grid.getChildAt(i), R.id.charmenu_item_label));
    }

    @Test
    public void fabMenuSetsMainMailsAndDeletesAfterConfirming() {
        MainActivity main = standIn.main(1001);
        CharacterMenuFragment menu = Chars.open(main, "Lady Elara");
        // Making this character the main one moves isMain from 2001 to 2002 on the server, so only
        // one character is main at a time.
        menu.getView().findViewById(R.id.fab_charmenu_setmain).performClick();
        StandIn.until(() -> StandIn.text(menu.getView(), R.id.charmenu_header_mainpg).equals(main.getString(R.string.fa_star)));
        assertTrue(standIn.character(2002).get("isMain").getAsBoolean());
        assertFalse(standIn.character(2001).get("isMain").getAsBoolean());

        menu.getView().findViewById(R.id.fab_charmenu_maintenance).performClick();
        // The mail intent sits in the started intent's EXTRA_INTENT, as a chooser wraps it.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"manutenzione@portal.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("[BVLAPP]", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        menu.getView().findViewById(R.id.fab_charmenu_delete).performClick(); // a party's leader: the server refuses
        // Deletion first asks alert_delete_character, and the refusal arrives only after
        // confirm().
        assertEquals(main.getString(R.string.alert_delete_character), StandIn.message());
        StandIn.confirm();
        StandIn.until(() -> "Il capo di un gruppo non può essere eliminato.".equals(StandIn.message()));
        assertNotNull(standIn.character(2002));

        // A character that leads no party is deleted: it disappears from the server, the container
        // falls back to MainFragment, and the drawer list drops its name.
        CharacterMenuFragment brom = Chars.open(main, "Brom Piediveloci");
        brom.getView().findViewById(R.id.fab_charmenu_delete).performClick();
        StandIn.confirm();
        StandIn.until(() -> "Il personaggio Brom Piediveloci è stato eliminato.".equals(StandIn.message()));
        assertNull(standIn.character(2003));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof MainFragment);
        StandIn.until(() -> !Chars.names(StandIn.laidOut(main.findViewById(R.id.nav_recycler)), R.id.nav_char_name).contains("Brom Piediveloci"));
    }

    @Test
    public void aNewPictureComesFromTheGalleryOrTheCamera() throws Exception {
        File photo = galleryPhoto();
        // The folder where the camera's photo is placed later; it is created before the app asks
        // for a shot.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(camera.getParentFile().getParentFile().toPath()); // one root, as on a device
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        cameraApp.activityInfo.name = "Camera";
        // Registers an app for ACTION_IMAGE_CAPTURE, so the camera choice has an activity to
        // start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        // Permissions are granted before the menu opens, so no permission request comes between
        // pick() and the started activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = standIn.main(1001);
        CharacterMenuFragment menu = Chars.open(main, "Lady Elara");

        pick(menu, 1); // Scegli dalla galleria
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        // The gallery result carries a content URI under the authority "media", which the
        // registered Gallery provider serves.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        StandIn.until(() -> "Immagine caricata".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded Image is kept, and the camera upload must replace it with a different
        // value.
        String first = standIn.character(2002).get("Image").getAsString();
        assertFalse(first.isEmpty());

        // Resetting the toasts stops the wait below from being met by the gallery's earlier toast.
        ShadowToast.reset();
        pick(menu, 0); // Scatta una foto: the camera writes its photo where EXTRA_OUTPUT says
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the PNG to the file named by EXTRA_OUTPUT's last path segment, inside
        // DCIM/Camera. The result then carries no data, so the app must read that file itself.
        Files.copy(photo.toPath(), new File(camera, output.getLastPathSegment()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        StandIn.until(() -> "Immagine caricata".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(standIn.character(2002).get("Image").getAsString().equals(first));
    }

    @Test
    public void aPictureAfterACancelledUserPhotoGoesToTheCharacter() throws Exception {
        galleryPhoto();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = standIn.main(1001);
        StandIn.laidOut(main.findViewById(R.id.nav_recycler)).findViewById(R.id.nav_user_image).performClick(); // the drawer's photo
        StandIn.later(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null); // no image picked

        // The next gallery result must go to the character and not to the cancelled user request,
        // so the user's Immagine stays empty.
        pick(Chars.open(main, "Lady Elara"), 1);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        StandIn.until(() -> "Immagine caricata".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(standIn.character(2002).get("Image").getAsString().isEmpty());
        assertEquals("", standIn.state(s -> s.getAsJsonArray("users").get(0).getAsJsonObject().get("Immagine").getAsString()));
    }

    /** A small PNG, served as the gallery's picked image. */
    private static File galleryPhoto() throws Exception {
        // createTempFile gives a fresh file; the 40 by 30 image only has to be a readable PNG.
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Gallery reads this static path, so it is set before the provider is registered and
        // queried.
        StandIn.Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(StandIn.Gallery.class, "media");
        return photo;
    }

    /** The FAB's picture button, then a choice of the image source dialog. */
    private static void pick(CharacterMenuFragment menu, int source) {
        menu.getView().findViewById(R.id.fab_charmenu_picture).performClick();
        // The first idle shows the source dialog that getLatestDialog returns. The second lets the
        // chosen source start its activity before the caller reads
        // getNextStartedActivityForResult.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineTheStoredCharacterIsShown() {
        MainActivity main = standIn.main(1001);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored later in the same test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CharacterMenuFragment menu = Chars.open(main, "Sveva la Caduta");
        // Offline, opening a character shows the no-connection message and still fills the header
        // from the stored list.
        assertEquals("Nessuna connessione a internet: impossibile scaricare i dati aggiornati.", StandIn.message());
        assertEquals("Sveva la Caduta (2004)", StandIn.text(menu.getView(), R.id.charmenu_header_name));
        assertEquals(View.VISIBLE, menu.getView().findViewById(R.id.charmenu_died_overlay).getVisibility()); // dead
        // The leave-keeper entry is disabled here, with the character dead.
        assertFalse(menu.getView().findViewById(R.id.charmenu_header_leavekeeper).isEnabled());

        // the stored list wiped ("0", as after a parse error): offline the menu only tells, online a refresh fills and stores it
        standIn.store().updateParameter("jsonCharactersList", "0");
        // With nothing stored and no network, the fragment opens but its character stays null.
        Chars.tap(main.findViewById(R.id.nav_recycler), R.id.nav_char_name, "Lady Elara", R.id.nav_char_container);
        StandIn.later(300);
        assertEquals("Nessuna connessione a internet: impossibile scaricare i dati aggiornati.", StandIn.message());
        CharacterMenuFragment elara = (CharacterMenuFragment) main.getFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertNull(elara.character);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        elara.onRefresh(); // the pull
        // Once online, onRefresh fetches the list; the character is set when the answer arrives,
        // and the stored list again holds 2002.
        StandIn.until(() -> elara.character != null);
        assertEquals("Lady Elara (2002)", StandIn.text(elara.getView(), R.id.charmenu_header_name));
        assertTrue(standIn.store().getParameter("jsonCharactersList").contains("\"2002\""));
    }
}
