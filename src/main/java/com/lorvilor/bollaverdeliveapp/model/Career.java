/*
 * Holds one career and parses a JSON array of them. parseList ignores the receiver's own fields
 * and builds a new Career for each element.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Career {
    private int code;
    private String name;
    private String description;
    private Boolean noble;

    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) { this.description = description; }

    public void setNoble(Boolean noble) {
        this.noble = noble;
    }

    /**
     * An empty string returns null and "[]" returns an empty list. Any JSONException, such as one
     * from a missing key, drops the whole list: it is reported to Firebase and null is returned.
     */
    public List<Career> parseList(String resp) {
        try {
            if (!resp.equals("")) {
                JSONArray jsonArray = new JSONArray(resp);
                List<Career> careers = new ArrayList<Career>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject taskObject = jsonArray.getJSONObject(i);
                    Career career = new Career();
                    career.setCode(taskObject.getInt("Cod_carriera"));
                    career.setName(taskObject.getString("Carriera"));
                    career.setDescription(taskObject.getString("Descrizione"));
                    // noble is true only when the value reads as exactly "1"; values such as "0"
                    // or "true" give false.
                    career.setNoble(taskObject.getString("Nobile").equals("1"));
                    careers.add(career);
                }
                return careers;
            } else {
                return null;
            }
        } catch (JSONException e) {
            // When we catch an exception and do not interrupt the code execution, this method recover the method that generates exception
            // and reports the error to Firebase Crash Reporting.
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            FirebaseCrash.report(new Exception( ErrorReporter.formatLogMessage("Eccezione gestita: " + "Errore parser ", getClass().getName(), methodName, e)));
            return null;
        }
    }
}
