/*
 * Serializable value read by Gson. Each field is filled from the JSON key in its @SerializedName
 * annotation; with only getters here, the values come from deserialization, and a missing numeric
 * key leaves 0.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cluster implements Serializable {
    @SerializedName("Cluster")
    private String name;
    @SerializedName("Soglia")
    private int threshold;
    @SerializedName("Hexa")
    private String hex;
    @SerializedName("Count")
    private int count;

    public String getName() {
        return name;
    }

    public int getThreshold() {
        return threshold;
    }

    public String getHex() {
        return hex;
    }

    public int getCount() {
        return count;
    }
}
