/*
 * Holds one school entry and parses a JSON array of schools by hand with org.json, reading
 * Cod_scuola and Scuola from each object into a new School. Any JSONException is reported to
 * FirebaseCrash and ends the parse with null.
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
 * School entry parsed from a JSON array (stored as "jsonSchools") by parseList.
 */
public class School {
    private int codSchool;
    private String schoolName;

    public int getCodSchool() {
        return codSchool;
    }
    public void setCodSchool(int codSchool) {
        this.codSchool = codSchool;
    }

    public String getSchoolName() {
        return schoolName;
    }
    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * Uses none of this instance's fields and returns a new list, or null for an empty string or
     * any malformed entry.
     */
    public List<School> parseList(String resp) {
        try {
            // resp must not be null. The empty-string check runs before parsing, so an empty body
            // returns null without any report.
            if (!resp.equals("")) {
                JSONArray jsonArray = new JSONArray(resp);
                List<School> schools = new ArrayList<School>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject taskObject = jsonArray.getJSONObject(i);
                    School school = new School();
                    // getInt accepts a number or a numeric string, and a missing key throws
                    // JSONException.
                    school.setCodSchool(taskObject.getInt("Cod_scuola"));
                    school.setSchoolName(taskObject.getString("Scuola"));
                    schools.add(school);
                }
                return schools;
            } else {
                return null;
            }
        } catch (JSONException e) {
            // The anonymous subclass's enclosing method supplies the name parseList for the
            // report.
            String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
            FirebaseCrash.report(new Exception( ErrorReporter.formatLogMessage("Eccezione gestita: " + "Errore parser ", getClass().getName(), methodName, e)));
            return null;
        }
    }
}
