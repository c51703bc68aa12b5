/*
 * Holds one flaw with a numeric bonus and parses a JSON array of them into new Flaw objects. The
 * code, bonus and description setters are private; parseList can still call them on the new
 * instances because Java's private access applies per class, not per object.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Flaw {
    private int code;
    private String name;
    private int bonus;
    private String description;

    public int getCode() {
        return code;
    }
    private void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public int getBonus() {
        return bonus;
    }
    private void setBonus(int bonus) {
        this.bonus = bonus;
    }

    private void setDescription(String description) { this.description = description; }

    /**
     * An empty string gives null and "[]" an empty list. A missing key, or a non-numeric Cod_dif
     * or Bonus, throws JSONException, which is reported to Firebase, and null comes back instead
     * of a partial list.
     */
    public List<Flaw> parseList(String resp) {
        try {
            if (!resp.equals("")) {
                JSONArray jsonArray = new JSONArray(resp);
                List<Flaw> flaws = new ArrayList<Flaw>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject taskObject = jsonArray.getJSONObject(i);
                    Flaw flaw = new Flaw();
                    flaw.setCode(taskObject.getInt("Cod_dif"));
                    flaw.setName(taskObject.getString("Difetto"));
                    // Bonus may arrive as a number or as a numeric string such as "2"; getInt
                    // converts both.
                    flaw.setBonus(taskObject.getInt("Bonus"));
                    flaw.setDescription(taskObject.getString("Descrizione"));
                    flaws.add(flaw);
                }
                return flaws;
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
