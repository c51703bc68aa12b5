/*
 * Describes a clan or group read from JSON. Gson maps the annotated keys onto private fields, and
 * two nested arrays become lists of Character under that class's own annotation rules.
 * listFromJson parses the text of a JSON array and lets Gson build one Clan per element. The rest
 * of the class gives read-only access to the parsed values.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;

public class Clan implements Serializable {
    @SerializedName("Cod_gruppo")
    private int groupCode;

    @SerializedName("Nome")
    private String name;

    @SerializedName("NomeCapo")
    private String leaderName;

    @SerializedName("Araldica")
    private String heraldry;

    /**
     * Primitive int fields default to 0 when their key is missing, while the boxed Boolean below
     * stays null.
     */
    @SerializedName("Seguaci")
    private int followers;

    @SerializedName("Richieste")
    private String requests;

    @SerializedName("AssegnaPX")
    private Boolean assignPx;

    /**
     * Gson fills this from a nested JSON array using Character's SerializedName keys, and it stays
     * null when the key is absent.
     */
    @SerializedName("Assegnamenti")
    private List<Character> assignments;

    @SerializedName("Successori")
    private List<Character> successors;

    @SerializedName("Rendita")
    private String income;

    @SerializedName("Descrizione")
    private String description;

    @SerializedName("Background")
    private String background;

    @SerializedName("LastFollowers")
    private int lastFollowers;

    @SerializedName("Heraldry")
    private String heraldryEn;


    public int getGroupCode() {
        return groupCode;
    }

    public String getName() {
        return name;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public String getHeraldry() {
        return heraldry;
    }

    public int getFollowers() {
        return followers;
    }

    public String getRequests() {
        return requests;
    }

    public Boolean getAssignPx() {
        return assignPx;
    }

    public List<Character> getAssignments() {
        return assignments;
    }

    public List<Character> getSuccessors() {
        return successors;
    }

    public String getIncome() {
        return income;
    }

    public String getDescription() {
        return description;
    }

    public String getBackground() {
        return background;
    }

    public int getLastFollowers() {
        return lastFollowers;
    }

    public String getHeraldryEn() {
        return heraldryEn;
    }

    /**
     * This is an instance method, so a caller needs some Clan object to call it, but the receiver
     * is not changed. An empty string or a JSON parse error gives null, the error being logged
     * through Crashlytics first. Otherwise the list keeps the array order.
     */
    public List<Clan> listFromJson(String jsonString){
        try {
            if (!jsonString.equals("")) {
                JSONArray array = new JSONArray(jsonString);
                List<Clan> data = new ArrayList();

                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    // Each element is read as a string and passed whole to Gson.
                    String item = array.getString(i);
                    Clan clan = gson.fromJson(item, Clan.class);
                    data.add(clan);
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
            // Logs a formatted message line built from the text, the class name, the method name
            // and the exception, rather than recording an exception object.
            Crashlytics.log(ErrorReporter.formatLogMessage("Eccezione gestita: Errore parser listFromJson", this.getClass().getName(), methodName, parseException));
            return null;
        }
    }
}
