package com.lorvilor.bollaverdeliveapp.model;

import org.json.JSONArray;

/**
 * The user's base info, filled by BaseInfoResponse.fromJson. The setter names do not follow the
 * JSON keys; each key is noted beside its field.
 */
public class Item {
    private int code;            // Cod_BV
    private String description;  // Nome
    private String category;     // Cognome
    private String name;         // Alphacode
    private String subtype;      // Mail
    private String value;        // Data_isc
    private String amount;       // Citta
    private String unit;         // Provincia
    private String brand;        // Nascita
    private String notes;        // Assicurazione
    private String labels;       // UltEvento
    private String details;      // lastPlay
    private String reference;    // Questionario
    private String remarks;      // Abilitato
    private String comment;      // MainPG
    private String status;       // Contatore
    private boolean active;      // isStaff
    private String extra;        // numChar
    private String extraText;    // Immagine
    private JSONArray options;   // characters

    public Item() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public void setOptions(JSONArray options) {
        this.options = options;
    }
}
