/*
 * Plain holder for the user's base info: each field is set through its setter and, where a getter
 * exists, read through it, with no logic of its own. Most values, even flags and counts such as
 * enabled, counter and characterCount, are kept as the strings received. code and staff are the
 * only primitive fields, and characters is the only non-string object.
 */
package com.lorvilor.bollaverdeliveapp.model;

import org.json.JSONArray;

/**
 * The user's base info, filled by BaseInfoResponse.fromJson. Each JSON key is noted beside its
 * field.
 */
public class Item {
    /**
     * A primitive, so it reads 0 until setCode runs.
     */
    private int code;                          // Cod_BV
    private String firstName;                  // Nome
    private String surname;                    // Cognome
    private String alphacode;                  // Alphacode
    private String mail;                       // Mail
    private String subscriptionDate;           // Data_isc
    private String city;                       // Citta
    private String province;                   // Provincia
    /**
     * Dates such as birthDate and subscriptionDate are stored as received strings, and nothing
     * here parses or checks their format.
     */
    private String birthDate;                  // Nascita
    private String insurance;                  // Assicurazione
    private String lastEvent;                  // UltEvento
    private String lastPlay;                   // lastPlay
    private String survey;                     // Questionario
    /**
     * Kept as a string, so any test on it must compare text rather than a boolean.
     */
    private String enabled;                    // Abilitato
    private String mainCharacter;              // MainPG
    /**
     * A string, so it must be parsed before any arithmetic.
     */
    private String counter;                    // Contatore
    /**
     * A primitive, so it stays false until setStaff is called.
     */
    private boolean staff;                     // isStaff
    private String characterCount;             // numChar
    private String image;                      // Immagine
    /**
     * Holds the characters as an org.json JSONArray rather than parsed objects. The setter stores
     * the reference it is given, so later changes to that array are visible through this field.
     */
    private JSONArray characters;              // characters

    /**
     * Leaves every field at its default: null for the strings and the array, and 0 and false for
     * the primitives.
     */
    public Item() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getAlphacode() {
        return alphacode;
    }

    public void setAlphacode(String alphacode) {
        this.alphacode = alphacode;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getSubscriptionDate() {
        return subscriptionDate;
    }

    public void setSubscriptionDate(String subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getInsurance() {
        return insurance;
    }

    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }

    public String getLastEvent() {
        return lastEvent;
    }

    public void setLastEvent(String lastEvent) {
        this.lastEvent = lastEvent;
    }

    public String getLastPlay() {
        return lastPlay;
    }

    public void setLastPlay(String lastPlay) {
        this.lastPlay = lastPlay;
    }

    public String getSurvey() {
        return survey;
    }

    public void setSurvey(String survey) {
        this.survey = survey;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getMainCharacter() {
        return mainCharacter;
    }

    public void setMainCharacter(String mainCharacter) {
        this.mainCharacter = mainCharacter;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public boolean isStaff() {
        return staff;
    }

    public void setStaff(boolean staff) {
        this.staff = staff;
    }

    public void setCharacterCount(String characterCount) {
        this.characterCount = characterCount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCharacters(JSONArray characters) {
        // Stores the caller's array itself, without copying it.
        this.characters = characters;
    }
}
