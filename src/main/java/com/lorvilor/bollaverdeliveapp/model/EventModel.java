/*
 * Represents an event record with plain getters and setters and fills it from JSON objects whose
 * keys are Italian field names. fromJson populates the object it is called on and returns it,
 * while listFromJson creates a fresh EventModel for each array element. Both read the same keys in
 * the same order, and both return null on empty input or on any JSON error, which they report to
 * Firebase Crash. Values are kept as strings, and nothing beyond the integer code is parsed into
 * dates, coordinates or numbers.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;

public class EventModel {
    private int codLive;
    private String title;
    private String location;
    private String city;
    private String province;
    private String latitude;
    private String longitude;
    private String geoSearch;
    private String days;
    private String month;
    private String year;
    private String startTimestamp;
    /**
     * Receives the same StartTimestamp value as startTimestamp at parse time, and the two can
     * differ only through the setters.
     */
    private String startTimestampCopy;
    private String endTimestamp;
    private String data;
    private String description;
    private String note;
    private String image;
    private String permalink;

    public EventModel() {
    }

    public int getCodLive() {
        return codLive;
    }

    public void setCodLive(int codLive) {
        this.codLive = codLive;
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

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getGeoSearch() {
        return geoSearch;
    }

    public void setGeoSearch(String geoSearch) {
        this.geoSearch = geoSearch;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getStartTimestampCopy() {
        return startTimestampCopy;
    }

    public void setStartTimestampCopy(String startTimestampCopy) {
        this.startTimestampCopy = startTimestampCopy;
    }

    public String getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    /**
     * Mutates and returns this instance, so callers usually call it on a new EventModel. Returns
     * null for an empty string or a JSON error. In the error case, the setters that ran before the
     * failing key have already changed this object, so it may be left half filled even though null
     * is returned.
     */
    public EventModel fromJson(String jsonString){

        try {
            // An empty string returns null before any field is touched.
            if (!jsonString.equals("")) {
                JSONObject obj = new JSONObject(jsonString);

                // Every key is required, because getInt and getString throw JSONException when the
                // key is absent. Android's org.json coerces where it can, so a numeric Latitudine
                // such as 45.5 is stored as the string "45.5", and a Cod_live sent as "12" is read
                // as 12.
                setCodLive(obj.getInt("Cod_live"));
                setTitle(obj.getString("Titolo"));
                setLocation(obj.getString("Location"));
                setCity(obj.getString("Citta"));
                setProvince(obj.getString("Provincia"));
                setLatitude(obj.getString("Latitudine"));
                setLongitude(obj.getString("Longitudine"));
                setGeoSearch(obj.getString("GeoSearch"));
                setDays(obj.getString("Giorni"));
                setMonth(obj.getString("Mese"));
                setYear(obj.getString("Anno"));
                setStartTimestamp(obj.getString("StartTimestamp"));
                // The same source key is stored twice, once in each start field.
                setStartTimestampCopy(obj.getString("StartTimestamp"));
                setEndTimestamp(obj.getString("EndTimestamp"));
                setData(obj.getString("Data"));
                setDescription(obj.getString("Descrizione"));
                setNote(obj.getString("Note"));
                setImage(obj.getString("Image"));
                setPermalink(obj.getString("Permalink"));

                // Returning this lets a call chain straight into use, for example new
                // EventModel().fromJson(text).
                return this;
            } else {
                return null;
            }

        } catch (JSONException parseException) {
            // name of the enclosing method, for the error report
            String methodName = new Object()
            {}.getClass()
                    .getEnclosingMethod()
                    .getName();

            // Wrapped in an Exception so that Firebase Crash records it as a non-fatal error
            // carrying the formatted message.
            FirebaseCrash.report(new Exception(ErrorReporter.formatLogMessage("Eccezione gestita: Parser fromJson Error in Event Model - ", this.getClass().getName(), methodName, parseException)));

            return null;
        }
    }

    /**
     * Does not touch this instance and builds a new EventModel for each element in array order.
     * One element that is not an object, or that lacks any key, makes the whole call return null,
     * so a partial list is never returned. "[]" gives an empty list.
     */
    public List<EventModel> listFromJson(String jsonString){
        try {
            if (!jsonString.equals("")) {

                JSONArray array = new JSONArray(jsonString);
                List<EventModel> events = new ArrayList();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    EventModel event = new EventModel();

                    event.setCodLive(obj.getInt("Cod_live"));
                    event.setTitle(obj.getString("Titolo"));
                    event.setLocation(obj.getString("Location"));
                    event.setCity(obj.getString("Citta"));
                    event.setProvince(obj.getString("Provincia"));
                    event.setLatitude(obj.getString("Latitudine"));
                    event.setLongitude(obj.getString("Longitudine"));
                    event.setGeoSearch(obj.getString("GeoSearch"));
                    event.setDays(obj.getString("Giorni"));
                    event.setMonth(obj.getString("Mese"));
                    event.setYear(obj.getString("Anno"));
                    event.setStartTimestamp(obj.getString("StartTimestamp"));
                    event.setStartTimestampCopy(obj.getString("StartTimestamp"));
                    event.setEndTimestamp(obj.getString("EndTimestamp"));
                    event.setData(obj.getString("Data"));
                    event.setDescription(obj.getString("Descrizione"));
                    event.setNote(obj.getString("Note"));
                    event.setImage(obj.getString("Image"));
                    event.setPermalink(obj.getString("Permalink"));

                    // An event is added only after all its keys were read, so the list never holds
                    // a half-filled event.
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
            FirebaseCrash.report(new Exception(ErrorReporter.formatLogMessage("Eccezione gestita: Parser listFromJson Error in Event Model - ", this.getClass().getName(), methodName, parseException)));
            return null;
        }
    }
}
