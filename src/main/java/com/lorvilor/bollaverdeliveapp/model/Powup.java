/*
 * Holds one power-up and turns a JSON array of them into Powup objects. parseList takes each array
 * element back out as JSON text and lets Gson fill the private fields by their SerializedName keys
 * through reflection, so there are no setters. An empty string gives null, a JSONException gives
 * null after a FirebaseCrash report, and "[]" gives an empty list.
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
 * A power-up of the "jsonPowers" list, filled by Gson through the SerializedName keys. state is
 * "S" (purchasable) or "N" (locked); the requirement fields are "" when there are none, otherwise
 * comma-separated entries.
 */
public class Powup implements Serializable {
    @SerializedName("Cod_powup")
    private int codPowup;
    @SerializedName("Nome")
    private String name;
    @SerializedName("Categoria")
    private String category;
    @SerializedName("Descrizione")
    private String description;
    @SerializedName("Quantita")
    private int quantity;
    @SerializedName("Costo")
    private int cost;
    @SerializedName("Acquistato")
    private boolean purchased;
    @SerializedName("Stato")
    private String state;
    @SerializedName("Slot")
    private boolean slot;
    @SerializedName("Difetti")
    private String defects;
    @SerializedName("Requisiti")
    private String requirements;
    @SerializedName("RequisitiOpzionali")
    private String optionalRequirements;

    /**
     * Used by Gson, so keys missing from an element leave fields at 0, false or null.
     */
    public Powup() {
    }

    public int getCodPowup() {
        return codPowup;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getCost() {
        return cost;
    }

    public boolean getPurchased() {
        return purchased;
    }

    public String getState() {
        return state;
    }

    public boolean getSlot() {
        return slot;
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

    /** The entries as an HTML list (TextFormatter.toHtmlList). */
    public String formatRequirements(String requirements) {
        // Reads no field: the list to format comes only from the argument, not from this object's
        // requirements.
        return TextFormatter.toHtmlList(requirements);
    }

    public List<Powup> parseList(String jsonString) {
        try {
            // jsonString must not be null. The empty check comes before parsing, so an empty body
            // yields null without an error report.
            if (!jsonString.equals("")) {
                JSONArray array = new JSONArray(jsonString);
                List<Powup> data = new ArrayList<>();

                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    // getString returns an object element as its JSON text, which Gson then parses
                    // again.
                    String item = array.getString(i);
                    // A Gson JsonSyntaxException is unchecked, so it escapes the JSONException
                    // handler below.
                    data.add(gson.fromJson(item, Powup.class));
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
            // One failure discards every Powup parsed so far, because the method returns null
            // instead of a partial list.
            FirebaseCrash.report(new Exception(ErrorReporter.formatLogMessage("Eccezione gestita: Errore parser ", this.getClass().getName(), methodName, parseException)));
            return null;
        }
    }
}
