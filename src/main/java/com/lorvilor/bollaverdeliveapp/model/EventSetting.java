/*
 * Holds one notification setting and builds a list of settings from a JSON array by hand with
 * org.json. Each element must be an object carrying Cod_set, Etichetta, Icona, Vista, Valore and
 * isStaff, which parseList copies through the setters into a fresh instance. Any JSONException is
 * reported to FirebaseCrash and turns the whole result into null, so one malformed setting hides
 * all the others.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notification setting, parsed from the "jsonSettings" array by parseList. view "Switch" is
 * shown as a switch; value is "1" (on) or "0" (off); icon is a string-resource name.
 */
public class EventSetting {
    private int codSetting;
    private String label;
    private String icon;
    private String view;
    private String value;
    private boolean staff;

    public int getCodSetting() {
        return codSetting;
    }
    public void setCodSetting(int codSetting) {
        this.codSetting = codSetting;
    }

    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getView() {
        return view;
    }
    public void setView(String view) {
        this.view = view;
    }

    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

    public boolean getStaff() {
        return staff;
    }
    public void setStaff(boolean staff) {
        this.staff = staff;
    }

    /**
     * Uses none of this instance's fields and returns a new list, or null for an empty string or
     * any malformed entry.
     */
    public List<EventSetting> parseList(String resp) {
        try {
            // resp must not be null. The empty check comes first, so an empty body returns null
            // without a parse error report.
            if (!resp.equals("")) {
                JSONArray jsonArray = new JSONArray(resp);
                List<EventSetting> settings = new ArrayList<EventSetting>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An element that is not an object throws JSONException here and aborts the
                    // parse.
                    JSONObject taskObject = jsonArray.getJSONObject(i);
                    EventSetting setting = new EventSetting();
                    setting.setCodSetting(taskObject.getInt("Cod_set"));
                    setting.setLabel(taskObject.getString("Etichetta"));
                    setting.setIcon(taskObject.getString("Icona"));
                    setting.setView(taskObject.getString("Vista"));
                    // value keeps the text read from Valore. getString turns a JSON number 1 into
                    // the string "1", so either form ends up as text.
                    setting.setValue(taskObject.getString("Valore"));
                    // getBoolean accepts a JSON boolean or the strings "true" and "false" in any
                    // case. A 1 or 0 throws and ends the parse.
                    setting.setStaff(taskObject.getBoolean("isStaff"));
                    settings.add(setting);
                }
                return settings;
            } else {
                return null;
            }
        } catch (JSONException e) {
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            FirebaseCrash.report(new Exception( ErrorReporter.formatLogMessage("Eccezione gestita: " + "Errore parser ", getClass().getName(), methodName, e)));
            return null;
        }
    }
}
