/*
 * Gets an image from the camera or the gallery and returns it as a Bitmap turned upright by its
 * EXIF orientation. A camera shot is also saved as a JPEG in a Pictures subfolder named by the
 * stored "mediaFolderName" setting. The folder and temporary file names are read from
 * ParameterStore when the picker is built. The dialog only starts the other activity; the caller's
 * result handling must then call the matching process method.
 */
package com.lorvilor.bollaverdeliveapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Offers camera or gallery as the image source. Results come back to the activity with request
 * code 0 for the camera and 1 for the gallery. They are then decoded with processCameraImage or
 * processGalleryImage, on any instance: the camera's file is kept in a static field.
 */
public class ImagePicker {

    private Context context;
    private Activity activity;
    private AppUtils networkChecker;
    private ErrorDialogHelper errorHandler;
    private ParameterStore preferences;
    private int cameraRequestCode=0;
    private int galleryRequestCode=1;
    private static File photoFile;
    private String mediaFolderName;
    private String tempImageName;

    public ImagePicker(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        networkChecker = new AppUtils(this.context);
        errorHandler = new ErrorDialogHelper(this.context);
        preferences = new ParameterStore(this.context);

        // Both names are read once; a later change in ParameterStore is not seen.
        mediaFolderName = preferences.getParameter("mediaFolderName");
        tempImageName = preferences.getParameter("tempImageName");
    }

    public void showImageSourceDialog() {

        final String takePhotoLabel = context.getString(R.string.takephoto);
        final String galleryLabel = context.getString(R.string.getgallery);
        final String cancelLabel = context.getString(R.string.cancel);
        final String chooserLabel = context.getString(R.string.selectfile);

        // The choice is matched by label text, so if two labels were equal the first matching
        // branch would win.
        final CharSequence[] options = {takePhotoLabel, galleryLabel, cancelLabel};

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(context.getString(R.string.loadimage));

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (options[which].equals(takePhotoLabel)) {

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    Uri output;

                    photoFile = new File(Environment.getExternalStorageDirectory(), tempImageName);

                    if(android.os.Build.VERSION.SDK_INT < 24) {

                        output = Uri.fromFile(photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,output);

                    } else {

                        try {

                            photoFile = createImageFile();

                            // The authority is the package name from the Facebook SDK's
                            // application context plus ".provider". It must match a FileProvider
                            // declared in the manifest.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context,com.facebook.FacebookSdk.getApplicationContext().getPackageName() + ".provider", photoFile));

                        } catch (IOException e) {
                            // If creating the file fails, no output extra is added and photoFile
                            // keeps the path set above.
                            e.printStackTrace();
                        }
                    }

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // When no app can take pictures, nothing is started and the dialog simply
                    // closes.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivityForResult(intent, cameraRequestCode);
                    }

                } else if (options[which].equals(galleryLabel)) {

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    activity.startActivityForResult(Intent.createChooser(intent, chooserLabel), galleryRequestCode);

                } else if (options[which].equals(cancelLabel)) {
                    dialog.dismiss();
                }

            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface d) {
                // Whether the dialog is canceled or dismissed, the shared progress indicator is
                // closed.
                AppUtils.dismissProgress();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface d) {
                AppUtils.dismissProgress();
            }

        });

        builder.show();

    }

    /**
     * photoFile must have been set by a camera choice. Returns null if decoding
     * or rotating fails.
     */
    public Bitmap processCameraImage() {

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This first decode fills only outWidth and outHeight, without loading pixels.
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(photoFile.getPath(), bmOptions);

        Bitmap bitmap = null;

        try {

            BitmapFactory.Options options =  new BitmapFactory.Options();
            Bitmap decoded = BitmapFactory.decodeFile(photoFile.getAbsolutePath(),options);

            int rotation = 0;

            ExifInterface exif = new ExifInterface(photoFile.getPath());
            // UNDEFINED and every value other than the three rotations leave the rotation at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }

            Matrix matrix = new Matrix();
            // Example: a 4000×3000 photo tagged ROTATE_90 comes out 3000×4000 after createBitmap
            // applies the matrix.
            matrix.setRotate(rotation, (float) decoded.getWidth() / 2, (float) decoded.getHeight() / 2);

            // Without sampling, the bounds from the first pass equal the decoded size, so the
            // whole image is taken.
            bitmap = Bitmap.createBitmap(decoded, 0, 0, bmOptions.outWidth, bmOptions.outHeight, matrix, true);

            // The camera file is deleted once the bitmap is in memory, so another call needs a new
            // camera shot.
            photoFile.delete();

            File myDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), mediaFolderName);
            File pictureFile = new File(myDirectory, System.currentTimeMillis() + ".jpg");

            try {

                if (!myDirectory.exists()) {
                    myDirectory.mkdirs();
                }

                FileOutputStream out = new FileOutputStream(pictureFile);

                // Saved at quality 85 under a millisecond-based name. A failure while saving is
                // caught, and the bitmap is still returned.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.flush();
                out.close();

            }

            catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            catch (IOException e) {
                e.printStackTrace();
            }

            catch (Exception e) {
                e.printStackTrace();
            }
        }

        catch (Exception ex) {
            ex.printStackTrace();
        }

        return bitmap;
    }

    public Bitmap processGalleryImage(Intent data) {

        // The path comes from the MediaStore DATA column. A null path makes the steps below throw,
        // and the catch then returns null.
        String imagePath = getPathFromUri(data.getData());

        try {

            BitmapFactory.Options bmOptions =  new BitmapFactory.Options();
            Bitmap bitmap =  BitmapFactory.decodeFile(imagePath,bmOptions);

            int rotation = 0;

            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }

            Matrix matrix = new Matrix();
            // The matrix is the same as for camera images. outWidth and outHeight were filled by
            // the decode above.
            matrix.setRotate(rotation, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmOptions.outWidth, bmOptions.outHeight, matrix, true);

            return bitmap;

        }

        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads only the first row. Returns null when the query returns no cursor, no data column or
     * no row.
     */
    private String getPathFromUri(Uri uri) {

        String imagePath = null;

        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        Cursor cursor = context.getContentResolver().query(uri,filePathColumn, null, null, null);

        if (cursor != null) {

            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

            // A Uri without the data column, or without rows, gives no path.
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                imagePath = cursor.getString(columnIndex);
            }

            cursor.close();
        }

        return imagePath;
    }

    /**
     * Creates an empty file in DCIM/Camera named "JPEG_" plus a yyyyMMdd_HHmmss stamp, an
     * underscore, a generated part and ".jpg". The folder is created first if it does not exist.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        storageDir.mkdirs();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

}
