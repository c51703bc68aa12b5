/*
 * Sends Volley string requests with an "authToken" header and Bundle values as form fields. It
 * first checks the network, then optionally shows a progress indicator. When a caller passes no
 * listeners, the defaults show the server's message or a retry dialog. Every send saves its
 * arguments, and the retry button resends the last saved request.
 */
package com.lorvilor.bollaverdeliveapp.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequester {

    private ParameterStore preferences;
    private ErrorDialogHelper errorHandler;
    private AppUtils networkChecker;
    private Context context;
    private String authToken;
    private com.android.volley.RequestQueue requestQueue;
    private ErrorReporter errorReporter;
    private String requestUrl;
    private int requestMethod;
    private Bundle requestParams;
    private Response.Listener<String> lastSuccessListener;
    private Response.ErrorListener lastErrorListener;

    /**
     * Closes the progress indicator, then shows the JSON "Message" value. It shows the raw
     * response instead when the body is not JSON or lacks that key, since getString then throws
     * JSONException.
     */
    public Response.Listener<String> responseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {

            AppUtils.dismissProgress();

            if(AppUtils.isValidJson(response)) {

                try {

                    JSONObject jsonResponse = new JSONObject(response);
                    String message = jsonResponse.getString("Message");
                    errorHandler.showMessage("", message);

                } catch (JSONException e) {
                    errorHandler.showMessage("",response);
                }

            } else {
                errorHandler.showMessage("",response);
            }
        }
    };

    /**
     * This is set on each send and reused when a retry resends the request.
     */
    private Boolean showLoading = true;

    /**
     * handleError decides whether the error was handled. Only when it returns false is a retry
     * dialog offered; its negative button just closes the dialog.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            AppUtils.dismissProgress();

            boolean recoverable = errorHandler.handleError(error);

            if(!recoverable) {

                    errorHandler.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        // This repeats whatever request was saved last. That is the failed one
                        // only if no other request was sent in between.
                        sendRequest(requestUrl,requestMethod,requestParams,lastSuccessListener,lastErrorListener,showLoading);
                        }

                    }, new DialogInterface.OnClickListener()

                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
            }
        }
    };

    public ApiRequester(Context context) {

        this.context = context;
        networkChecker = new AppUtils(context);
        errorHandler = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        // The token is read once, so a token stored later is not seen by this instance.
        authToken = preferences.getParameter("token");

        // Each instance creates its own request queue.
        this.requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);

        errorReporter = new ErrorReporter(context);
    }

    private void saveRequest(String requestUrl, int methodType, Bundle params,Response.Listener<String> responseHandler, Response.ErrorListener errorHandler) {

        this.requestUrl = requestUrl;
        this.requestMethod = methodType;
        this.requestParams = params;
        this.lastSuccessListener = responseHandler;
        this.lastErrorListener = errorHandler;
    }

    /**
     * forceLoader is unboxed below, so it must not be null.
     */
    public void sendRequest(final String requestUrl, final int methodType, final Bundle params,Response.Listener<String> successListener, Response.ErrorListener errorListener, Boolean forceLoader) {

        if(networkChecker.isNetworkAvailable()) {

            if (successListener == null) {
                successListener = responseListener;
            }

            if (errorListener == null) {
                errorListener = this.errorListener;
            }

            // The request is saved after the defaults are filled in, so a retry uses the same
            // listeners.
            saveRequest(requestUrl,methodType,params,successListener,errorListener);

            showLoading = forceLoader;

            if (showLoading) {
                AppUtils.showProgress(context, "", context.getString(R.string.loading));
            }

            StringRequest postRequest = new StringRequest(methodType, requestUrl, successListener, errorListener) {

                @Override
                public Map<String, String> getHeaders() {

                    Map<String, String> requestHeaders = new HashMap<>();
                    requestHeaders.put("authToken", authToken);
                    return requestHeaders;
                }

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> formParams = new HashMap<>();

                    if(params!=null) {
                        for (String key : params.keySet()) {
                            // Each value is sent as its toString(), for example Integer 5 → "5". A
                            // null value would throw here.
                            formParams.put(key, params.get(key).toString());
                        }
                    }

                    return formParams;
                }
            };

            requestQueue.add(postRequest);

        } else {

            // When offline, nothing is queued or saved and only the no-connection message is
            // shown.
            errorHandler.showMessageWithIcon("",context.getString(R.string.connection_message_noconn), 0);
        }
    }
}
