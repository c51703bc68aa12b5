/*
 * Represents a notification with its notifier, text, timestamp, recipient, read flag, parameter
 * text and note, parsed from JSON with Italian keys. listFromJson creates one NotificationModel
 * per array element. It returns null on empty input or on any JSON error, and reports the error to
 * Firebase Crash.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;

public class NotificationModel {
    private int codNot;
    private String notifier;
    private String notification;
    private String timestamp;
    private String recipient;
    private Boolean read;
    /**
     * Kept as the raw text of the Parametri key, with no further parsing here.
     */
    private String parameters;
    private String note;

    public NotificationModel() {
    }

    public void setCodNot(int codNot) {
        this.codNot = codNot;
    }

    public String getNotifier() {
        return notifier;
    }

    public void setNotifier(String notifier) {
        this.notifier = notifier;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * This instance method does not modify the receiver. The result keeps array order and "[]"
     * gives an empty list. Any element lacking one of the eight keys makes the whole call return
     * null.
     */
    public List<NotificationModel> listFromJson(String jsonString){
        try {
            if (!jsonString.equals("")) {

                JSONArray array = new JSONArray(jsonString);
                List<NotificationModel> notifications = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    NotificationModel notification = new NotificationModel();

                    // getInt accepts a number or a numeric string for Cod_not and throws
                    // otherwise, which leads into the catch block.
                    notification.setCodNot(obj.getInt("Cod_not"));
                    notification.setNotifier(obj.getString("Notificatore"));
                    notification.setNotification(obj.getString("Notifica"));
                    notification.setTimestamp(obj.getString("Timestamp"));
                    notification.setRecipient(obj.getString("Destinatario"));
                    // The read flag comes from isReaded. getBoolean takes a JSON boolean or the
                    // string "true" or "false" in any case, and throws for anything else.
                    notification.setRead(obj.getBoolean("isReaded"));
                    notification.setParameters(obj.getString("Parametri"));
                    notification.setNote(obj.getString("Note"));

                    // An entry is appended only after all its keys were read, so the list never
                    // holds a partly filled notification.
                    notifications.add(notification);
                }

                return notifications;
            } else {
                return null;
            }

        } catch (JSONException parseException) {
            // name of the enclosing method, for the error report
            String methodName = new Object()
            {}.getClass()
                    .getEnclosingMethod()
                    .getName();

            FirebaseCrash.report(new Exception(ErrorReporter.formatLogMessage("Eccezione gestita: Errore parser listFromJson in Notification Model", this.getClass().getName(), methodName, parseException)));

            return null;
        }
    }
}
