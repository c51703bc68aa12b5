/*
 * Represents one name/value parameter and also reads the parameters that are stored as a single
 * JSON text under the key "jsonParams" in ParameterStore. getParameterValue fetches that text,
 * parses it into JsonParameter entries with listFromJson, and scans the entries by name. Each
 * parsed entry gets the same Context and its own ParameterStore.
 */
package com.lorvilor.bollaverdeliveapp.model;

import android.content.Context;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;

public class JsonParameter {
    private int code;
    private String parameterName;
    private String value;
    private Context parameterContext;
    private ParameterStore store;

    /**
     * The context is kept so that listFromJson can pass it to each entry it builds.
     */
    public JsonParameter(Context context) {
        this.parameterContext = context;
        this.store = new ParameterStore(this.parameterContext);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getParameterName() {
        return parameterName;
    }

    private void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getValue() {
        return value;
    }

    private void setValue(String value) {
        this.value = value;
    }

    /**
     * Reads the keys Codice, Parametro and Valore from each object. Empty input, a missing key or
     * a non-object element gives null, and errors are reported to Firebase Crash.
     */
    public List<JsonParameter> listFromJson(String jsonString){
        try {
            if (!jsonString.equals("")) {

                JSONArray array = new JSONArray(jsonString);
                List<JsonParameter> params = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    JsonParameter param = new JsonParameter(parameterContext);

                    param.setCode(obj.getInt("Codice"));
                    param.setParameterName(obj.getString("Parametro"));
                    param.setValue(obj.getString("Valore"));

                    params.add(param);
                }

                return params;
            } else {
                return null;
            }

        } catch (JSONException parseException) {
            // name of the enclosing method, for the error report
            String methodName = new Object()
            {}.getClass()
                    .getEnclosingMethod()
                    .getName();

            FirebaseCrash.report(new Exception(ErrorReporter.formatLogMessage("Eccezione gestita: Errore parser listFromJson", this.getClass().getName(), methodName, parseException)));

            return null;
        }
    }

    /**
     * Returns the Valore of the first entry whose Parametro equals param exactly, so a later entry
     * with the same name is never reached. Gives "" when nothing is stored, when the text fails to
     * parse, or when no name matches. For example, stored text
     * [{"Codice":1,"Parametro":"a","Valore":"x"}] with param "a" returns "x".
     */
    public String getParameterValue(String param) {
        String jsonParams = store.getParameter("jsonParams");
        List<JsonParameter> currentParams = this.listFromJson(jsonParams);

        if (currentParams == null) {
            return "";
        }

        for (int i = 0, j = currentParams.size(); i < j; i++) {
            if (currentParams.get(i).getParameterName().equals(param)) {
                return currentParams.get(i).getValue();
            }
        }

        return "";
    }
}
