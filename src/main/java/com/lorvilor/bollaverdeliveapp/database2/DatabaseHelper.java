/*
 * Stores the app's settings as name/value rows in a SQLite table and keeps that table current
 * across schema versions. On a new install, onCreate builds the table and fills it from a
 * string-array resource. On an upgrade, onUpgrade runs version-gated blocks that insert new
 * parameters or rewrite existing ones. The insert and update helpers work through the database
 * field, which only onUpgrade sets, so they rely on being called from inside it. Callers share one
 * instance through getInstance.
 */
package com.lorvilor.bollaverdeliveapp.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.google.firebase.crash.FirebaseCrash;

import java.text.MessageFormat;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion, so new parameters need a block gated on that older value.
     */
    private static final int DATABASE_VERSION = 35;
    private static final String DATABASE_NAME = "bvlapp.db";

    private static final String parametersTable = "parameters";
    private static final String id = "_id";
    private static final String parameter = "parameter";
    private static final String value = "value";

    /**
     * Used only by loadInitialValues, to read the seed resource.
     */
    private Context context;
    /**
     * Set at the start of onUpgrade; insertValue and updateValue write through it.
     */
    private SQLiteDatabase database;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Synchronized, so concurrent first calls still build a single instance. Holding the
     * application context keeps the singleton from retaining an Activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sdb) {


        String CREATE_TABLE_SCRIPT = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "{2} TEXT NOT NULL,"
                + "{3} TEXT NOT NULL);";


        // Fills {0}..{3} in order, giving a table with an autoincrement _id column and non-null
        // parameter and value text columns.
        String parametersTableCreationQuery = MessageFormat.format(CREATE_TABLE_SCRIPT, parametersTable, id, parameter, value);


        sdb.execSQL(parametersTableCreationQuery);

        // Fresh installs get their parameters only from this resource, not from the onUpgrade
        // blocks.
        loadInitialValues(sdb, R.array.param_initializer);
    }


    @Override
    public void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {

        // Must come before any insertParameter or updateParameter call below, which use this field
        // instead of sdb.
        database = sdb;

        // The blocks are separate ifs, not else-ifs, so they run in order. From version 10, the
        // <17, <27 and <35 blocks all run; from 17, the ==17, <27 and <35 blocks run.
        if (oldVersion < 17) {
            // These direct insertOrThrow calls are not wrapped, so an SQLException here leaves
            // onUpgrade.
            sdb.insertOrThrow("parameters", null, buildValues("skillsPurchaseUrl", "[basepath]skills/add"));
            sdb.insertOrThrow("parameters", null, buildValues("loaderUrl", "[basepath]loader/"));
            sdb.insertOrThrow("parameters", null, buildValues("siteRoot", "https://www.portal.example/"));
            sdb.insertOrThrow("parameters", null, buildValues("jsonParams", "0"));
            sdb.insertOrThrow("parameters", null, buildValues("jsonDefects", "0"));
            sdb.insertOrThrow("parameters", null, buildValues("jsonRaces", "0"));
            sdb.insertOrThrow("parameters", null, buildValues("jsonCareers", "0"));
            sdb.insertOrThrow("parameters", null, buildValues("jsonUpdates", "0"));
        }
        if (oldVersion == 17) {
            // Rewrites the row named paramsUrl so that it becomes loaderUrl with the loader path.
            sdb.update("parameters", buildValues("loaderUrl", "[basepath]loader/"), "parameter=?", new String[]{"paramsUrl"});
        }
        if (oldVersion < 27) {
            insertParameter("powersPurchaseUrl", "[basepath]powerups/add/");
            insertParameter("redeem_tokenUrl", "[basepath]tokens/redeem/");
            insertParameter("jsonSchools", "0");
            insertParameter("jsonPowers", "0");
            insertParameter("jsonCraftSkills", "0");
            insertParameter("jsonFactions", "0");
            insertParameter("powersUrl", "[basepath]powerups/list/");

            // Each call renames the row matching the third argument and sets its value; for
            // example, the set_keeperUrl row becomes set_cultUrl. A row that does not match
            // changes nothing.
            updateParameter("baseUrl", "https://www.portal.example/portale/api/", "baseUrl");
            updateParameter("set_cultUrl", "[basepath]characters/cult/", "set_keeperUrl");
            updateParameter("jsonCults", "0", "jsonKeepers");
        }
        if (oldVersion < 35) {
            insertParameter("jsonPartiesList", "0");
            insertParameter("jsonParty", "0");
            insertParameter("listPartiesUrl", "[basepath]parties/list/");
            insertParameter("partyUrl", "[basepath]parties/");
            insertParameter("imageHeraldsUrl", "https://www.portal.example/archivio/araldica/");
            insertParameter("partyRequestUrl", "[basepath]parties/set/");
            insertParameter("createPartyUrl", "[basepath]parties/create/");
            insertParameter("jsonFollowersList", "0");
            insertParameter("followersUrl", "[basepath]parties/followers/");
            insertParameter("partyRejectUrl", "[basepath]parties/reject/");
            insertParameter("partyAdmitUrl", "[basepath]parties/admit/");
            insertParameter("partyGivePxUrl", "[basepath]parties/givepx/");
            insertParameter("partySetHeirUrl", "[basepath]parties/setheir/");
            insertParameter("partyExcludeUrl", "[basepath]parties/exclude/");
        }
    }

    private ContentValues buildValues(String insertingParameter, String insertingValue) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(parameter, insertingParameter);
        contentValues.put(value, insertingValue);

        return contentValues;
    }

    private void insertParameter(String insertingParameter, String insertingValue) {
        insertValue(insertingParameter, insertingValue, parametersTable);
    }

    /**
     * A failed insert is printed and skipped, so the upgrade carries on with the next parameter.
     */
    private void insertValue(String insertingParameter, String insertingValue, String targetTable) {
        ContentValues contentValues = buildValues(insertingParameter, insertingValue);

        try {
            database.insertOrThrow(targetTable, null, contentValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void updateParameter(String newParameter, String newValue, String matchedParameter) {
        updateValue(newParameter, newValue, "parameter=?", new String[]{matchedParameter}, parametersTable);
    }

    /**
     * Catches any exception, not only SQLException, and prints it without rethrowing.
     */
    private void updateValue(String newParameter, String newValue, String whereClause, String[] whereArgs, String targetTable) {
        ContentValues contentValues = buildValues(newParameter, newValue);

        try {
            database.update(targetTable, contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each array entry is one row in the form column->value::column->value. For example,
     * "parameter->a::value->0" inserts parameter=a, value=0.
     */
    private void loadInitialValues(SQLiteDatabase db, int tableId) {

        String[] tableRows = context.getResources().getStringArray(tableId);

        for (String tableRow : tableRows) {
            try {
                String[] pairs = tableRow.split("::");
                ContentValues values = new ContentValues();

                for (String pair : pairs) {
                    String[] columnAndValue = pair.split("->");
                    // A pair without "->" throws ArrayIndexOutOfBoundsException. The catch below
                    // reports it, that row is skipped, and the loop moves to the next entry.
                    values.put(columnAndValue[0], columnAndValue[1]);
                }

                // insert, unlike insertOrThrow, reports a failed write by returning -1 rather than
                // by throwing.
                db.insert(parametersTable, null, values);
            } catch (Exception e) {
                // The empty anonymous class is declared inside this method, so its enclosing
                // method's name is "loadInitialValues" and goes into the report.
                String metodo = new Object() {
                }
                        .getClass()
                        .getEnclosingMethod()
                        .getName();
                FirebaseCrash.report(new Exception(ErrorReporter.formatLogMessage(
                        "Eccezione gestita: inizializzatore valori DatabaseHelper - ",
                        this.getClass().getName(),
                        metodo,
                        e))
                );
            }
        }
    }
}
