/*
 * Holds one live-event summary and builds a list of them from a JSON array with org.json.
 * parseList creates a new LiveEvent for each object element and fills it through the setters from
 * Cod_live, Titolo, Location, Image, StartTimestamp, Descrizione, Permalink and isReaded. A single
 * missing key or wrongly typed value throws JSONException. The handler reports it to FirebaseCrash
 * and returns null for the whole input, so callers see either every event or none.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;

/**
 * One live event summary (riepilogo), parsed from a JSON array by parseList.
 */
public class LiveEvent {
    private int id;
    private String title;
    private String location;
    private String image;
    /**
     * Kept as the raw StartTimestamp string, with no conversion to a time here.
     */
    private String startTimestamp;
    private String description;
    private String permalink;
    /**
     * A boxed Boolean, so it is null on a new instance until setRead runs. parseList always sets
     * it.
     */
    private Boolean read;

    public LiveEvent() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    /**
     * "" and parse errors give null, and "[]" gives an empty list. A new instance is built per
     * element, and this one is untouched.
     */
    public List<LiveEvent> parseList(String jsonString) {
        try {
            // jsonString must not be null, since equals is called on it before any parsing.
            if (!jsonString.equals("")) {

                JSONArray array = new JSONArray(jsonString);
                List<LiveEvent> events = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    // A non-object element throws here and discards the events already built.
                    JSONObject obj = array.getJSONObject(i);

                    LiveEvent event = new LiveEvent();
                    event.setId(obj.getInt("Cod_live"));
                    event.setTitle(obj.getString("Titolo"));
                    event.setLocation(obj.getString("Location"));
                    event.setImage(obj.getString("Image"));
                    event.setStartTimestamp(obj.getString("StartTimestamp"));
                    event.setDescription(obj.getString("Descrizione"));
                    event.setPermalink(obj.getString("Permalink"));
                    // isReaded is read with getBoolean, which accepts a JSON boolean or the text
                    // true or false in any case.
                    event.setRead(obj.getBoolean("isReaded"));

                    events.add(event);
                }

                return events;
            } else {
                return null;
            }

        } catch (JSONException parseException) {
            // name of the enclosing method, for the error report
            String methodName = new Object()
            {}.getClass()
                    .getEnclosingMethod()
                    .getName();

            // The report is sent before returning, so each failed parse is logged once and the
            // caller only sees null.
            FirebaseCrash.report(new Exception(ErrorReporter.formatLogMessage("Eccezione gestita: Errore parser parseList in LiveEvent Model", this.getClass().getName(), methodName, parseException)));

            return null;
        }
    }
}
