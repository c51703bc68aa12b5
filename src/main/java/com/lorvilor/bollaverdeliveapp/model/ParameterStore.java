/*
 * Reads and updates name/value rows in a SQLite table called parameters, reached through the
 * shared DatabaseHelper instance. Each query first opens the database through openDatabase.
 * getParameter also replaces any "[basepath]" placeholder with the stored baseUrl value, which
 * takes a second query through getBaseUrl.
 */
package com.lorvilor.bollaverdeliveapp.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crash.FirebaseCrash;

import com.lorvilor.bollaverdeliveapp.database2.DatabaseHelper;
import com.lorvilor.bollaverdeliveapp.database.ParameterColumns;

public class ParameterStore {
    /**
     * This public field holds the last value read, and it is overwritten by every getParameter
     * call that finds a row or hits an SQL error.
     */
    public String cachedValue;
    private Context context;
    private SQLiteDatabase database;
    private DatabaseHelper helper;


    public ParameterStore(Context context) {
        this.context = context;
    }

    /**
     * Reuses the helper returned by DatabaseHelper.getInstance and asks it for a writable
     * database, which is also used for reads.
     */
    private ParameterStore openDatabase() {
        this.helper = DatabaseHelper.getInstance(this.context);
        this.database = this.helper.getWritableDatabase();
        return this;
    }

    private void closeDatabase() {
        if (this.helper != null) {
            this.helper.close();
        }
    }

    private ContentValues buildValues(String param, String value) {
        ContentValues values = new ContentValues();
        values.put("parameter", param);
        values.put("value", value);
        return values;
    }

    /**
     * Returns the value of the first row, ordered by name, whose parameter column equals the
     * argument. If no row matches, it returns "" at once and skips the placeholder step. On an SQL
     * error it carries on with "".
     */
    public String getParameter(String parameter) {
        String[] params = new String[]{parameter};
        Cursor cursor = null;

        try {
            this.openDatabase();

            cursor = this.database.query(
                    "parameters", ParameterColumns.COLUMNS,
                    "parameter=?",
                    params, null, null, "parameter");

            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                this.cachedValue = cursor.getString(
                        cursor.getColumnIndex("value"));

                this.closeDatabase();
                cursor.close();
            } else {
                this.closeDatabase();
                cursor.close();

                return "";
            }
        } catch (SQLException e) {
            FirebaseCrash.report(new Exception("Eccezione gestita: Errore SQL in ottenimento parametro (param: '" + parameter + "') - Parameter.getParameter - Messaggio: " + e.getMessage()));
            this.cachedValue = "";
        }

        // ritorno il parametro con l'url base risolto
        String baseUrl = getBaseUrl();
        // For example, a stored value "[basepath]/news" with baseUrl "B" becomes "B/news". Every
        // occurrence is replaced, and the base URL query runs even when there is no placeholder.
        if (this.cachedValue.contains("[basepath]")) {
            this.cachedValue = this.cachedValue.replace("[basepath]", baseUrl);
        }
        return this.cachedValue;
    }

    /**
     * Updates existing rows only and returns how many changed, so a name with no row gives 0 and
     * nothing is inserted.
     */
    public int updateParameter(String parameter, String value) {
        ContentValues values = this.buildValues(parameter, value);
        String[] params = new String[]{parameter};

        this.openDatabase();
        int result = this.database.update("parameters", values, "parameter=?", params);
        this.closeDatabase();

        return result;
    }

    /**
     * Looks up the row named baseUrl and returns its value, or "" when no such row exists or the
     * query fails with an SQL error.
     */
    public String getBaseUrl() {
        String baseUrl = "";
        String[] params = new String[]{"baseUrl"};
        Cursor cursor = null;

        try {
            try {
                this.openDatabase();

                cursor = this.database.query(
                        "parameters", ParameterColumns.COLUMNS,
                        "parameter=?",
                        params, null, null, "parameter");

                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    baseUrl = cursor.getString(
                            cursor.getColumnIndex("value"));

                    cursor.close();
                } else {
                    return "";
                }
            } catch (SQLException e) {
                FirebaseCrash.report(new Exception("Eccezione gestita: Errore SQL in ottenimento parametro - Parameter.getParameter"));
                baseUrl = "";
            }
        } finally {
        }


        return baseUrl;
    }
}
