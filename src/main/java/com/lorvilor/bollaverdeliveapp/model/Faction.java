/*
 * Holds a faction's code, name and alias, which Gson fills from the keys in the SerializedName
 * annotations. listFromJson turns the text of a JSON array into a list of factions. On any failure
 * it reports to Firebase Crash and returns null rather than throwing.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;

public class Faction implements Serializable {
    @SerializedName("Cod_fazione")
    private int factionCode;

    @SerializedName("Nome")
    private String name;

    @SerializedName("Alias")
    private String alias;

    public Faction() {
    }

    public int getFactionCode() {
        return factionCode;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }



    /**
     * An empty string gives null. Otherwise the result holds one Faction per element in array
     * order, and this instance call does not change the receiver.
     */
    public List<Faction> listFromJson(String jsonString){
        try {
            if (!jsonString.equals("")) {
                JSONArray array = new JSONArray(jsonString);
                List<Faction> data = new ArrayList();

                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    // Each element is taken as text and handed to Gson, which fills the annotated
                    // fields and leaves missing ones at 0 or null.
                    String item = array.getString(i);
                    Faction faction = gson.fromJson(item, Faction.class);
                    data.add(faction);
                }
                return data;
            } else {
                return null;
            }

        } catch (JSONException parseException) {
            // name of the enclosing method, for the error report
            String methodName = new Object()
            {}.getClass()
                    .getEnclosingMethod()
                    .getName();
            FirebaseCrash.report(new Exception(ErrorReporter.formatLogMessage("Eccezione gestita: Errore parser ", this.getClass().getName(), methodName, parseException)));
            return null;
        } catch (Exception allException) {
            // name of the enclosing method, for the error report
            String methodName = new Object()
            {}.getClass()
                    .getEnclosingMethod()
                    .getName();
            FirebaseCrash.report(new Exception(ErrorReporter.formatLogMessage("Eccezione gestita: Errore parser ", this.getClass().getName(), methodName, allException)));
            return null;
        }
    }
}
