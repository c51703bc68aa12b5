/*
 * Turns Firebase data messages into system notifications and saves each new messaging token.
 * onMessageReceived copies the payload into instance fields, and showNotification reads those
 * fields to pick the tap target and the optional picture. circleCrop reads the largeIcon field
 * rather than its argument, so largeIcon must be set before each call. New tokens go to the
 * default SharedPreferences under "deviceId".
 */
package com.lorvilor.bollaverdeliveapp.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * These per-message values are written by onMessageReceived and read by showNotification, so
     * each message overwrites those of the previous one.
     */
    private String viewType;
    private String viewIntent;
    private Bitmap largeIcon;
    private Bitmap circularIcon;
    private String bigImageFlag;
    private String imageUrl;

    int notificationId = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Any key absent from the data payload gives null here.
        String messageBody = remoteMessage.getData().get("message");
        String messageTitle = remoteMessage.getData().get("title");
        viewType = remoteMessage.getData().get("viewType");
        viewIntent = remoteMessage.getData().get("viewIntent");
        bigImageFlag = remoteMessage.getData().get("setBig");
        imageUrl = remoteMessage.getData().get("imageUrl");

        showNotification(messageBody,messageTitle);

    }

    private void showNotification(String messageBody, String messageTitle) {

        Intent intent = new Intent();

        if(viewType!=null && viewType.equals("A")) {
            try {

                // viewIntent must be a simple class name under the package's activities
                // subpackage, for example "Foo" → "<package>.activities.Foo". If no such class
                // exists, the stack trace is printed and the intent stays an empty Intent with no
                // target.
                Class<?> nextActivity = Class.forName(getPackageName() + ".activities." + viewIntent);
                intent = new Intent(this, nextActivity);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (viewType!=null && viewType.equals("F")) {

            // For "F", MainActivity opens with the viewIntent value passed in the "callFragment"
            // extra.
            intent = new Intent(this, MainActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("callFragment",viewIntent);
            intent.putExtras(bundle);

        } else {
            intent = new Intent(this, MainActivity.class);
        }

        // NEW_TASK is needed to start an activity from outside an activity. CLEAR_TOP closes any
        // activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);



        // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent equal to an earlier one is
        // reused, and its extras are replaced by this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        // The title is replaced only when both title and body could be converted
        String contentText;
        try {
            // A null title or body makes getBytes throw, so the catch below keeps the raw values.
            String decodedTitle = ErrorDialogHelper.toSpanned(new String(((messageTitle).getBytes("UTF-8")),"utf-8")).toString();
            contentText = ErrorDialogHelper.toSpanned(new String(((messageBody).getBytes("UTF-8")),"utf-8")).toString();
            messageTitle = decodedTitle;
        } catch (Exception e) {
            contentText = messageBody;
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Notifications are posted on the "BVL_channel" channel. Auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "BVL_channel")
                .setAutoCancel(true)
                .setContentTitle(messageTitle)
                .setContentText(contentText)
                .setSound(defaultSoundUri)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent);

        // A picture is shown only when setBig is "1" and imageUrl is non-empty. The download
        // blocks this call until it returns. A failed download adds neither icon nor style.
        if(imageUrl!=null && !imageUrl.equals("") && "1".equals(bigImageFlag)) {

            largeIcon = downloadBitmap(imageUrl);

            if(largeIcon!=null) {
                // The circle is cut from largeIcon, which was just assigned, and the uncropped
                // image is used as the big picture.
                circularIcon = circleCrop(largeIcon);
                notificationBuilder.setLargeIcon(circularIcon).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeIcon));
            }

        }

        // When setBig is "1" but there is no URL, the bundled logo becomes the round icon and the
        // body is shown as expanded text.
        if((imageUrl==null || imageUrl.equals(""))&& "1".equals(bigImageFlag)) {

            // The logo is stored in largeIcon first because circleCrop reads that field. The field
            // is then overwritten with the cropped result.
            largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.notify_logo);
            largeIcon = circleCrop(largeIcon);

            notificationBuilder.setLargeIcon(largeIcon).setStyle(new NotificationCompat.BigTextStyle().bigText(ErrorDialogHelper.toSpanned(messageBody)));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The id is always 0, so each new notification replaces the one shown before.
            notificationManager.notify(0, notificationBuilder.build());
        }

    }

    /**
     * Returns null on any exception, and also when the stream cannot be decoded, since
     * decodeStream then returns null.
     */
    public Bitmap downloadBitmap(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            return bitmap;
        } catch (Exception ex) {
            return null;
        }
    }

    // Crops the current large icon to a centered circle; the argument is not used
    private Bitmap circleCrop(Bitmap bitmap) {

        Bitmap output;
        Rect srcRect;
        Rect dstRect;

        float r;

        // The crop takes the centered square with the shorter side. Example: 300×200 gives a
        // 200×200 output, a source rect from x=50 to x=250, and r=100.
        int width = largeIcon.getWidth();
        int height = largeIcon.getHeight();

        if (width > height) {

            output = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
            int left = (width - height) / 2;
            int right = left + height;

            srcRect = new Rect(left, 0, right, height);
            dstRect = new Rect(0, 0, height, height);
            // Integer division happens before the float conversion, so a side of 201 gives r=100.
            r = height / 2;

        } else {

            output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            int top = (height - width) / 2;
            int bottom = top + width;

            srcRect = new Rect(0, top, width, bottom);
            dstRect = new Rect(0, 0, width, width);
            r = width / 2;
        }

        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The canvas is cleared to transparent. Then an opaque circle is drawn; only its alpha
        // matters for the next step.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(r, r, r, paint);

        // SRC_IN keeps the bitmap's pixels only where the circle was drawn, which leaves the
        // corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(largeIcon, srcRect, dstRect, paint);

        return output;
    }

    @Override
    public void onNewToken(String deviceId) {

        // apply() writes asynchronously; any earlier "deviceId" value is replaced.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor  savedData = sharedPreferences.edit();

        savedData.putString("deviceId",deviceId);
        savedData.apply();
    }

}
