/*
 * Scans QR codes with the camera and posts each decoded text to the server as a token to redeem
 * for the character whose code arrived in the "codPG" intent extra. onCreate shows the toolbar
 * layout, then asks Dexter for the camera and storage permissions. Only when both are granted is
 * the content replaced by a ZXingScannerView, whose result handler calls redeemToken. redeemToken
 * sends the code with an auth token header, and both its listeners resume the camera preview
 * afterwards. The camera is stopped on pause and restarted on resume once the scanner view exists.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.google.zxing.Result;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCodeScannerActivity extends AppCompatActivity {

    private ZXingScannerView scannerView;
    private ErrorDialogHelper dialogs;
    private Context context;
    private Activity activity;
    private ParameterStore preferences;
    private String token;
    private RequestQueue requestQueue;
    private String characterCode;
    /**
     * Set on the first scan and passed to resumeCameraPreview. handleResult assigns it right after
     * queuing the request, and Volley delivers responses on the main thread, so it is set before
     * either listener reads it.
     */
    private ZXingScannerView.ResultHandler resultHandler;
    private StringRequest redeemRequest;

    private void initServices() {
        activity=this;
        context = this;
        dialogs = new ErrorDialogHelper(this);
        preferences = new ParameterStore(this);
        requestQueue = Volley.newRequestQueue(context);
        token = preferences.getParameter("token");
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qrcode_scanner);
        context = this;
        initServices();
        // If the extra is missing, characterCode stays null and is sent that way as codPG.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(extras.containsKey("codPG")) {
                characterCode=extras.getString("codPG");
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enabling Up / Back navigation
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.title_scanner);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        //vede se ha i permessi per usare la fotocamera
        Dexter.withActivity(activity).withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {

            //Metodo richiamato al termine dell'analisi dei permessi la quale passa come parametro il report dei permessi
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                //Se i permessi sono stati garantiti
                if (report.areAllPermissionsGranted()) {
                    scannerView = new ZXingScannerView(context);
                    // Replaces the inflated layout with the scanner view, which fills the whole
                    // content area.
                    setContentView(scannerView);
                    scannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
                        @Override
                        public void handleResult(Result rawResult) {
                            // The scanner pauses its preview after reporting a result, so no other
                            // code is read until a listener calls resumeCameraPreview.
                            redeemToken(rawResult);
                            //Conserva il gestore per riprendere la scansione dopo la risposta del server
                            resultHandler = this;
                        }

                    });
                    scannerView.startCamera();
                } else {
                    // On denial the scanner is never created. The Settings button opens this app's
                    // details page, and Cancel only closes the dialog.
                    dialogs.showTwoButtonDialog("", context.getString(R.string.permission_denied), 0, context.getString(R.string.settings),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent myAppSettings = new Intent();
                                    myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    myAppSettings.setData(Uri.fromParts("package", context.getPackageName(), null));
                                    context.startActivity(myAppSettings);
                                }
                            }, context.getString(R.string.cancel), null);
                }
            }

            //Metodo richiamato per spiegare il permesso all'utente
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Prosegue con la richiesta dei permessi
                token.continuePermissionRequest();
            }
        }).check();
    }

    public void redeemToken(Result result) {
        String redeemTokenUrl = preferences.getParameter("redeem_tokenUrl");
        // The progress indicator is shown before the request is queued and is dismissed by
        // redeemListener on success.
        AppUtils.showProgress(context, "", getString(R.string.loading));
        redeemRequest = new StringRequest(Request.Method.POST, redeemTokenUrl, redeemListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if (!dialogs.handleError(error)) {
                    dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A retry sends the same scanned result again without scanning
                                    // a new code.
                                    redeemToken(result);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            });
                }
                // The preview resumes whether or not the retry dialog was shown, so scanning can
                // go on while the dialog is open.
                scannerView.resumeCameraPreview(resultHandler);
                scannerView.startCamera();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                //Invia il codice letto e il codice del personaggio al server quale parametro della richiesta
                params.put("redeemCode", result.getText());
                params.put("codPG", characterCode);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                //Invia il token di autenticazione al server quale parametro della richiesta
                params.put("authToken", token);
                return params;
            }
        };
        requestQueue.add(redeemRequest);
    }

    private Response.Listener<String> redeemListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // The response body is not read, so any successful response shows the same message.
            dialogs.showMessage("Token accreditato", "Ti abbiamo accreditato un token");
            AppUtils.dismissProgress();
            scannerView.resumeCameraPreview(resultHandler);
            scannerView.startCamera();
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity. The camera is then stopped here and again in
        // onPause.
        super.onBackPressed();

        // Stop camera on pause
        if (scannerView != null)
            scannerView.stopCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop camera on pause
        if (scannerView != null) {
            scannerView.stopCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Start camera on resume
        if (scannerView != null) {
            // scannerView stays null until the permissions are granted, so resuming before then
            // starts no camera.
            scannerView.startCamera();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue on destroy means no listener runs for requests still waiting.
        if (requestQueue != null) requestQueue.stop();
    }
}
