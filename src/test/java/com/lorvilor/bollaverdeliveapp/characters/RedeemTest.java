/*
 * Covers QRCodeScannerActivity as opened from a character's menu. The redeem button starts it with
 * the character's code. A decoded code is handed straight to the ZXingScannerView's result
 * handler, with no camera involved. The first test grants the camera and storage permissions up
 * front, then checks that a code credits one token and that a second use is refused. The second
 * test grants nothing and lets the scanner start Dexter's permission activity. It then denies both
 * permissions and follows the settings dialog that is offered.
 */
package com.lorvilor.bollaverdeliveapp.characters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.activities.QRCodeScannerActivity;
import com.lorvilor.bollaverdeliveapp.fragments.CharacterMenuFragment;

import com.karumi.dexter.DexterActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The menu's redeem button opens the scanner; a scanned code is sent to redeem_tokenUrl and confirmed. */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aScannedCodeCreditsAToken() {
        MainActivity main = standIn.main(1001);
        CharacterMenuFragment menu = Chars.open(main, "Brom Piediveloci");
        menu.getView().findViewById(R.id.fab_charmenu_redeem).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The scanner gets the character code as the String extra codPG; Brom's code is 2003.
        assertEquals("2003", intent.getStringExtra("codPG"));

        // Granted before the scanner is built, so it sets up the scanner view instead of starting
        // a permission request as in the second test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, intent).setup().get();
        // The scanner view is taken as the first child of android.R.id.content, the activity's
        // content view.
        ZXingScannerView view = (ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        scan(view, "BVL-TOKEN-0001");
        StandIn.until(() -> "Ti abbiamo accreditato un token".equals(StandIn.message()));
        // One accepted scan credits exactly one token.
        assertEquals(1, standIn.character(2003).get("Token").getAsInt());

        // Same view, same code: the server now holds that code as used.
        scan(view, "BVL-TOKEN-0001"); // the same code again
        StandIn.until(() -> "Codice non valido o già utilizzato.".equals(StandIn.message()));
        // The refused second scan leaves the count at 1.
        assertEquals(1, standIn.character(2003).get("Token").getAsInt());
        assertTrue(standIn.state(s -> s.getAsJsonArray("redeemCodes").get(0).getAsJsonObject().get("used").getAsBoolean()));
    }

    @Test
    public void withoutTheCameraPermissionTheSettingsAreOffered() {
        standIn.signIn(1001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeScannerActivity.class).putExtra("codPG", "2003");
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, intent).setup().get();
        // The scanner starts DexterActivity to ask for permissions; building that activity from
        // the started intent lets the test answer the request.
        Activity request = Robolectric.buildActivity(DexterActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        // One result per requested permission; denying both leads to the permission_denied dialog.
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(scanner.getString(R.string.permission_denied), StandIn.message());
        // Confirming the dialog starts the system screen with this app's settings.
        StandIn.confirm(); // Impostazioni
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(scanner).getNextStartedActivity().getAction());
    }

    /** What the camera does on a decoded frame: hands the result to the view's handler. */
    private static void scan(ZXingScannerView view, String code) {
        // mResultHandler is the handler registered on the view, read by reflection.
        ZXingScannerView.ResultHandler handler = ReflectionHelpers.getField(view, "mResultHandler");
        // The Result carries only the text and the QR_CODE format; its raw bytes and result points
        // are null.
        handler.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }}
