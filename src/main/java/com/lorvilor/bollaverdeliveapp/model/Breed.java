/*
 * Holds one race entry and parses a JSON array of races by hand with org.json. Each element's
 * Cod_razza, Razza, Costo and Nobilta are copied through the setters into a new Breed. A missing
 * key or a wrong type throws JSONException, which is reported to FirebaseCrash and ends the whole
 * parse with null.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Race entry (with its start price and nobility cost in XP) parsed from a JSON array (stored as "jsonRaces") by parseList.
 */
public class Breed {
    private int codBreed;
    private String breed;
    private int startPrice;
    private int nobility;

    public int getCodBreed() {
        return codBreed;
    }
    public void setCodBreed(int codBreed) {
        this.codBreed = codBreed;
    }

    public String getBreed() {
        return breed;
    }
    public void setBreed(String breed) {
        this.breed = breed;
    }

    public int getStartPrice() {
        return startPrice;
    }
    public void setStartPrice(int startPrice) {
        this.startPrice = startPrice;
    }

    public int getNobility() {
        return nobility;
    }
    public void setNobility(int nobility) {
        this.nobility = nobility;
    }

    /**
     * Uses none of this instance's fields and returns a new list, or null for an empty string or
     * any malformed entry.
     */
    public List<Breed> parseList(String resp) {
        try {
            // resp must not be null. The empty-string check runs before parsing, so an empty body
            // yields null without a report.
            if (!resp.equals("")) {
                JSONArray jsonArray = new JSONArray(resp);
                List<Breed> races = new ArrayList<Breed>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Every element must be a JSON object, and a string or number element aborts
                    // the parse.
                    JSONObject taskObject = jsonArray.getJSONObject(i);
                    Breed race = new Breed();
                    race.setCodBreed(taskObject.getInt("Cod_razza"));
                    race.setBreed(taskObject.getString("Razza"));
                    // Costo fills startPrice and Nobilta fills nobility. getInt also accepts a
                    // numeric string such as "10".
                    race.setStartPrice(taskObject.getInt("Costo"));
                    race.setNobility(taskObject.getInt("Nobilta"));
                    races.add(race);
                }
                return races;
            } else {
                return null;
            }
        } catch (JSONException e) {
            // The anonymous class's enclosing method supplies the name parseList for the report
            // without writing it out by hand.
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            FirebaseCrash.report(new Exception( ErrorReporter.formatLogMessage("Eccezione gestita: " + "Errore parser ", getClass().getName(), methodName, e)));
            return null;
        }
    }
}
