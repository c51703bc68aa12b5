/*
 * Holds one rumor and reads rumors from JSON with org.json. fromJson takes a single object and
 * parseList takes an array. Both read the keys Cod_rumor, Titolo, Testo, Timestamp and isReaded
 * and return null for an empty string. Both report any JSONException to FirebaseCrash and then
 * return null.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;

/**
 * One rumor. fromJson fills this same instance, while parseList leaves it untouched and builds
 * new instances.
 */
public class Rumor {
    private int codRumor;
    private String title;
    private String text;
    private String timestamp;
    /**
     * A boxed Boolean, so it is null on a new instance until setRead runs.
     */
    private Boolean read;

    public Rumor() {
    }

    public int getCodRumor() {
        return codRumor;
    }

    public void setCodRumor(int codRumor) {
        this.codRumor = codRumor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    /**
     * Fills this object and returns it, or returns null for an empty string or any parse failure.
     */
    public Rumor fromJson(String jsonString) {
        try {
            // A null jsonString throws on equals, and only the empty string is treated as no data.
            if (!jsonString.equals("")) {
                JSONObject obj = new JSONObject(jsonString);

                // Fields are set one at a time, so when a later key fails, the earlier setters
                // have already changed this object even though null is returned. For example, a
                // missing Testo leaves codRumor and title updated.
                setCodRumor(obj.getInt("Cod_rumor"));
                setTitle(obj.getString("Titolo"));
                setText(obj.getString("Testo"));
                setTimestamp(obj.getString("Timestamp"));
                // getBoolean accepts a JSON boolean or the strings true and false in any case. A 0
                // or 1 throws.
                setRead(obj.getBoolean("isReaded"));

                return this;
            } else {
                return null;
            }

        } catch (JSONException parseException) {
            // name of the enclosing method, for the error report
            String methodName = new Object()
            {}.getClass()
                    .getEnclosingMethod()
                    .getName();

            FirebaseCrash.report(new Exception(ErrorReporter.formatLogMessage("Eccezione gestita: Errore parser fromJson in Rumor Model", this.getClass().getName(), methodName, parseException)));

            return null;
        }
    }

    /**
     * "" and parse errors give null, and "[]" gives an empty list.
     */
    public List<Rumor> parseList(String jsonString) {
        try {
            if (!jsonString.equals("")) {

                JSONArray array = new JSONArray(jsonString);
                List<Rumor> rumors = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    // Each element must be a JSON object, otherwise getJSONObject throws and the
                    // whole list is lost.
                    JSONObject obj = array.getJSONObject(i);

                    // A new Rumor for each element, so this instance is never written here, unlike
                    // in fromJson.
                    Rumor rumor = new Rumor();
                    rumor.setCodRumor(obj.getInt("Cod_rumor"));
                    rumor.setTitle(obj.getString("Titolo"));
                    rumor.setText(obj.getString("Testo"));
                    rumor.setTimestamp(obj.getString("Timestamp"));
                    rumor.setRead(obj.getBoolean("isReaded"));

                    rumors.add(rumor);
                }

                return rumors;
            } else {
                return null;
            }

        } catch (JSONException parseException) {
            // name of the enclosing method, for the error report
            String methodName = new Object()
            {}.getClass()
                    .getEnclosingMethod()
                    .getName();

            FirebaseCrash.report(new Exception(ErrorReporter.formatLogMessage("Eccezione gestita: Errore parser parseList in Rumor Model", this.getClass().getName(), methodName, parseException)));

            return null;
        }
    }
}
