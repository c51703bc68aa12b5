/*
 * Parses one account JSON object into an Item and a list of PlayerCharacter objects, stores both
 * on the receiver, and fromJson then returns the receiver. Every listed key is required, so a
 * missing or mistyped key ends the parse through JSONException, which is logged to Crashlytics and
 * turned into a null result.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfoResponse {
    private Item info;
    private List<PlayerCharacter> characters;

    public Item getInfo() {
        return info;
    }

    public void setInfo(Item info) {
        this.info = info;
    }

    public List<PlayerCharacter> getCharacters() {
        return characters;
    }

    public void setCharacters(List<PlayerCharacter> characters) {
        this.characters = characters;
    }

    /**
     * Fills this instance and returns it. An empty string returns null, and a null string throws
     * NullPointerException, which the catch below does not handle.
     */
    public BaseInfoResponse fromJson(String resp) {
        try {
            if (!resp.equals("")) {
                JSONObject jsonObject = new JSONObject(resp);
                // Each key goes to the setter beside it.
                Item info = new Item();
                // getInt and getBoolean accept a value of the matching type and also numeric or
                // true/false strings; any other value throws JSONException.
                info.setCode(jsonObject.getInt("Cod_BV"));
                info.setFirstName(jsonObject.getString("Nome"));
                info.setSurname(jsonObject.getString("Cognome"));
                info.setAlphacode(jsonObject.getString("Alphacode"));
                info.setMail(jsonObject.getString("Mail"));
                info.setSubscriptionDate(jsonObject.getString("Data_isc"));
                info.setCity(jsonObject.getString("Citta"));
                info.setProvince(jsonObject.getString("Provincia"));
                info.setBirthDate(jsonObject.getString("Nascita"));
                info.setInsurance(jsonObject.getString("Assicurazione"));
                info.setLastEvent(jsonObject.getString("UltEvento"));
                info.setLastPlay(jsonObject.getString("lastPlay"));
                info.setSurvey(jsonObject.getString("Questionario"));
                info.setEnabled(jsonObject.getString("Abilitato"));
                info.setMainCharacter(jsonObject.getString("MainPG"));
                info.setCounter(jsonObject.getString("Contatore"));

                info.setStaff(jsonObject.getBoolean("isStaff"));
                info.setCharacterCount(jsonObject.getString("numChar"));
                info.setImage(jsonObject.getString("Immagine"));
                // getString returns the text of the nested value, which is parsed again as an
                // array; both the raw array kept on info and the typed list are built from it.
                JSONArray jsonArray = new JSONArray(jsonObject.getString("characters"));
                info.setCharacters(jsonArray);
                List<PlayerCharacter> characters = new ArrayList<PlayerCharacter>();
                // An empty array yields an empty list, not null.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject taskObject = jsonArray.getJSONObject(i);
                    PlayerCharacter character = new PlayerCharacter();
                    character.setCharacterId(taskObject.getInt("Cod_PG"));
                    character.setAccountCode(taskObject.getInt("Cod_BV"));
                    character.setAlphacode(taskObject.getString("Alphacode"));
                    character.setName(taskObject.getString("Nome_PG"));
                    character.setLevel(taskObject.getString("Livello"));
                    character.setEnabled(taskObject.getString("Abilitato"));
                    character.setDeceased(taskObject.getString("Deceduto"));
                    character.setEnrolled(taskObject.getString("Iscritto"));
                    character.setImage(taskObject.getString("Image"));
                    characters.add(character);
                }
                // setInfo and setCharacters run only after the whole parse succeeds, so a failure
                // leaves any earlier values on this object untouched.
                setInfo(info);
                setCharacters(characters);
                return this;
            } else {
                return null;
            }
        } catch (JSONException e) {
            // When we catch an exception and do not interrupt the code execution, this method recover the method that generates exception
            // and notify the error to Google Crashlytics.
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            Crashlytics.logException(e);
            Crashlytics.log( "Eccezione gestita: " + "Parser " + "BaseinfoFromJson " + "Error in " + "BaseInfo Model" + " - " + this.getClass().getName() + " " +methodName);

            return null;
        }
    }

}
