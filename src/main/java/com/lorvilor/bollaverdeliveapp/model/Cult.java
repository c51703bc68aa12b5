/*
 * Holds one cult and turns a JSON array into Cult objects. parseList works on a fresh Cult for
 * each element, not on the receiver, and returns either the whole list or null.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cult {
    private int cultId;
    private String name;
    private String description;
    private String domains;
    private String title;
    private String image;
    private String color;
    private String enabled;

    public int getCultId() {
        return cultId;
    }

    public void setCultId(int cultId) {
        this.cultId = cultId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) { this.description = description; }

    public String getTitle() {
        return title;
    }

    public void setDomains(String domains) { this.domains = domains; }

    public void setTitle(String title) { this.title = title; }

    public void setImage(String image) { this.image = image; }

    public void setColor(String color) { this.color = color; }

    public void setEnabled(String enabled) { this.enabled = enabled; }

    /**
     * An empty string gives null and "[]" an empty list. All eight keys are required: a missing
     * one, or a Cod_culto that is not a number, throws JSONException and no partial list is
     * returned.
     */
    public List<Cult> parseList(String resp) {
        try {
            if (!resp.equals("")) {
                JSONArray jsonArray = new JSONArray(resp);
                List<Cult> cults = new ArrayList<Cult>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject taskObject = jsonArray.getJSONObject(i);
                    Cult cult = new Cult();
                    // getInt also accepts numeric strings such as "12"; the other keys are read as
                    // text whatever their JSON type.
                    cult.setCultId(taskObject.getInt("Cod_culto"));
                    cult.setName(taskObject.getString("Nome"));
                    cult.setDescription(taskObject.getString("Descrizione"));
                    cult.setDomains(taskObject.getString("Domini"));
                    cult.setTitle(taskObject.getString("Titolo"));
                    cult.setImage(taskObject.getString("Immagine"));
                    cult.setColor(taskObject.getString("Colore"));
                    cult.setEnabled(taskObject.getString("Abilitato"));
                    cults.add(cult);
                }
                // Elements keep the array's order.
                return cults;
            } else {
                return null;
            }
        } catch (JSONException e) {
            // When we catch an exception and do not interrupt the code execution, this method recover the method that generates exception
            // and reports the error to Firebase Crash Reporting.
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            FirebaseCrash.report(new Exception( ErrorReporter.formatLogMessage("Eccezione gestita: " + "Errore parser keepersListFromJson " + "in " + "Cult Model", getClass().getName(), methodName, e)));
            return null;
        }
    }
}
