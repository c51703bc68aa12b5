/*
 * Single-field holder whose name Gson fills from the Nome key. It has no setter, so only
 * deserialization writes the value.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A power slot of a character, filled by Gson from PlayerCharacter's "powerSlots" array.
 */
public class Named implements Serializable {
    @SerializedName("Nome")
    private String name;

    public String getName() {
        return name;
    }
}
