/*
 * Holds one skill as read from the server and turns a JSON array of skills into Ability objects.
 * parseList walks the array with org.json, takes each element back out as JSON text and hands it
 * to Gson. Gson fills the private fields by their SerializedName keys through reflection, so no
 * setters are involved. An empty input, or a JSONException after it is reported to FirebaseCrash,
 * yields null, so callers must handle null as well as an empty list.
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
import com.lorvilor.bollaverdeliveapp.utils.TextFormatter;

/**
 * A skill of the skills lists, filled by Gson through the SerializedName keys. state is "S"
 * (purchasable) or "N" (locked); hex is "#RRGGBB" or "0" without a cluster; the requirement
 * fields are "" when there are none, otherwise comma-separated entries.
 */
public class Ability implements Serializable {
    @SerializedName("Cod_abi")
    private int codAbility;
    @SerializedName("Nome")
    private String name;
    @SerializedName("Livello")
    private int level;
    @SerializedName("Descrizione")
    private String description;
    @SerializedName("Costo")
    private int cost;
    @SerializedName("Area")
    private String area;
    @SerializedName("Cluster")
    private String cluster;
    @SerializedName("Hexa")
    private String hex;
    @SerializedName("Attitudine")
    private int aptitude;
    @SerializedName("Acquistata")
    private boolean purchased;
    @SerializedName("Stato")
    private String state;
    @SerializedName("Difetti")
    private String defects;
    @SerializedName("Requisiti")
    private String requirements;
    @SerializedName("RequisitiOpzionali")
    private String optionalRequirements;
    @SerializedName("RequisitiBloccanti")
    private String blockingRequirements;

    /**
     * Gson uses this no-argument constructor, so keys absent from the JSON leave fields at their
     * Java defaults of 0, false or null.
     */
    public Ability() {
    }

    public int getCodAbility() {
        return codAbility;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public String getDescription() {
        return description;
    }

    public int getCost() {
        return cost;
    }

    public String getArea() {
        return area;
    }

    public String getCluster() {
        return cluster;
    }

    public String getHex() {
        return hex;
    }

    public int getAptitude() {
        return aptitude;
    }

    public boolean getPurchased() {
        return purchased;
    }

    public String getState() {
        return state;
    }

    public String getDefects() {
        return defects;
    }

    public String getRequirements() {
        return requirements;
    }

    public String getOptionalRequirements() {
        return optionalRequirements;
    }

    public String getBlockingRequirements() {
        return blockingRequirements;
    }

    /** The entries as an HTML list (TextFormatter.toHtmlList). */
    public String formatRequirements(String requirements) {
        // Reads no field: the text to format comes only from the argument.
        return TextFormatter.toHtmlList(requirements);
    }

    public List<Ability> parseList(String jsonString) {
        try {
            // jsonString must not be null, since equals is called on it. An empty string returns
            // null without any report, while "[]" gives an empty list.
            if (!jsonString.equals("")) {
                JSONArray array = new JSONArray(jsonString);
                List<Ability> data = new ArrayList<>();

                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    // getString gives each element back as its JSON text, so Gson can parse it as
                    // a whole Ability.
                    String item = array.getString(i);
                    // Gson's JsonSyntaxException is unchecked and is not caught by the
                    // JSONException handler below.
                    data.add(gson.fromJson(item, Ability.class));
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
            // One bad element discards every Ability parsed so far, because the method then
            // returns null rather than a partial list.
            FirebaseCrash.report(new Exception(ErrorReporter.formatLogMessage("Eccezione gestita: Errore parser ", this.getClass().getName(), methodName, parseException)));
            return null;
        }
    }
}
