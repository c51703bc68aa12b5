/*
 * Tests of MyFirebaseMessagingService. A data message is built as FCM delivers it and handed to
 * the service, and the notification it posts is read back from the NotificationManager. From that
 * notification, the tests check the channel, the text without HTML, the large icon, the big
 * picture and the intent a tap would send, and then start that intent. A separate test checks that
 * a new token is saved in the default preferences as deviceId.
 */
package com.lorvilor.bollaverdeliveapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.activities.MessagesActivity;
import com.lorvilor.bollaverdeliveapp.firebase.MyFirebaseMessagingService;
import com.lorvilor.bollaverdeliveapp.fragments.NewsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A data message posts a notification on BVL_channel that opens an activity (A) or a fragment (F); a new token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aFragmentMessageOpensMainActivityOnThatFragment() {
        standIn.main(1001); // makes the channel
        // "F" with a fragment's class name makes the tap reopen MainActivity on that fragment.
        Notification note = receive("F", "NewsFragment", null);
        assertEquals("BVL_channel", note.getChannelId());
        assertNotNull(manager().getNotificationChannel("BVL_channel"));
        // The title was sent as "<b>Nuovo torneo</b>", so this also checks that the HTML tags are
        // gone.
        assertEquals("Nuovo torneo", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Iscriviti entro sabato", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The big text is trimmed because the converted HTML can carry trailing whitespace.
        assertEquals("Iscriviti entro sabato", note.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().trim());
        assertNotNull(note.getLargeIcon()); // the app's logo, in a circle

        // Robolectric keeps the intent wrapped in the PendingIntent, which lets the test inspect
        // it and start it.
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        // The flags must be exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, tap.getFlags());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertTrue(opened.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof NewsFragment);
    }

    @Test
    public void anActivityMessageWithAnImageOpensThatActivity() {
        standIn.main(1001);
        // The image URL points at the test server, so the service really downloads it.
        Notification note = receive("A", "MessagesActivity", standIn.server.baseUrl() + "images/news/torneo.png");
        Bitmap picture = note.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(16, picture.getWidth()); // the stand-in's image, downloaded
        assertEquals(MessagesActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsSavedAsTheDeviceId() {
        // The service is created on its own, without MainActivity. Saving the token needs no
        // signed-in user.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-nuovo");
        // "0" is only the default passed to getString, returned when the key is absent.
        assertEquals("fcm-nuovo", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("deviceId", "0"));
    }

    /** A data message, as FCM hands it to the app's service (setBig 1, with or without imageUrl); the notification posted. */
    private static Notification receive(String viewType, String viewIntent, String imageUrl) {
        Bundle data = new Bundle();
        data.putString("title", "<b>Nuovo torneo</b>");
        data.putString("message", "Iscriviti entro <i>sabato</i>");
        data.putString("viewType", viewType);
        data.putString("viewIntent", viewIntent);
        data.putString("setBig", "1");
        if (imageUrl != null) data.putString("imageUrl", imageUrl);
        // RemoteMessage is built straight from the Bundle, which carries the same keys as an FCM
        // data payload.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Reads the notification posted under id 0 with no tag. A post under another id would give
        // null here.
        return shadowOf(manager()).getNotification(0);
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
