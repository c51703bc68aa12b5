/*
 * Holds one character record read from JSON. Gson fills the private fields from the keys named in
 * the SerializedName annotations, so the Java field names never have to match the server keys. The
 * static listFromJson turns the text of a JSON array into a list of these records. The getters
 * only read what Gson set, and the class has no setter.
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
import org.json.JSONObject;

public class Character implements Serializable {
    @SerializedName("Cod_PG")
    private int characterCode;

    @SerializedName("Nome_PG")
    private String characterName;

    @SerializedName("Razza")
    private String breed;

    @SerializedName("Image")
    private String image;

    @SerializedName("UltLive")
    private String latestLive;

    /**
     * The flags are boxed Boolean, so a key missing from the JSON leaves the field null rather
     * than false, and callers that unbox them must allow for that.
     */
    @SerializedName("LastLive")
    private Boolean lastLive;

    @SerializedName("Assigned")
    private Boolean assigned;

    @SerializedName("IsWaiting")
    private Boolean waiting;

    @SerializedName("IsHeir")
    private Boolean heir;




    /**
     * Returns null for an empty string, for a parse error (after logging it to Crashlytics), and
     * when Gson yields null for any element. Otherwise it returns one Character per array element
     * in array order, so "[]" gives an empty list.
     */
    public static List<Character> listFromJson(String jsonString){
        try {
            if (!jsonString.equals("")) {
                JSONArray array = new JSONArray(jsonString);
                List<Character> data = new ArrayList();

                Gson gson = new Gson();
                for(int i = 0; i < array.length(); i++){
                    JSONObject item = array.getJSONObject(i);
                    // Each element is turned back into JSON text so that Gson can map it onto the
                    // annotated fields.
                    Character newItem = gson.fromJson(item.toString(), Character.class);

                    if (newItem != null) {
                        data.add(newItem);
                    } else {
                        return null;
                    }


                }

                return data;
            } else {
                return null;
            }

        } catch (JSONException parseException) {
            Crashlytics.logException(new Exception("Eccezione gestita: errore parser Dettagli Prova - JSONParser.proofDetailsFromJson - Messaggio: " + parseException.getMessage()));
            return null;
        }
    }

    public Character() {
    }

    public int getCharacterCode() {
        return characterCode;
    }

    public String getCharacterName() {
        return characterName;
    }

    public String getBreed() {
        return breed;
    }

    public String getImage() {
        return image;
    }

    public String getLatestLive() {
        return latestLive;
    }

    public Boolean getLastLive() {
        return lastLive;
    }

    public Boolean getAssigned() {
        return assigned;
    }

    public Boolean getWaiting() {
        return waiting;
    }

    public Boolean getHeir() {
        return heir;
    }
}
