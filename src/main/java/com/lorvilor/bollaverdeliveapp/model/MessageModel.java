/*
 * Represents a message with a sender, recipient, subject, body, timestamp and read flag, and
 * builds lists of messages from a JSON array. listFromJson creates a new MessageModel for each
 * object, reading Italian keys. It returns null on empty input or on any JSON error, and reports
 * the error to Firebase Crash.
 */
package com.lorvilor.bollaverdeliveapp.model;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;

public class MessageModel {
    private int progressive;
    private String recipient;
    private String subject;
    private String message;
    private String timestamp;
    private String sender;
    /**
     * The flag is boxed, but listFromJson always sets it from getBoolean, so parsed messages hold
     * true or false.
     */
    private Boolean read;

    public MessageModel() {
    }

    public int getProgressive() {
        return progressive;
    }

    public void setProgressive(int progressive) {
        this.progressive = progressive;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    /**
     * This instance method leaves the receiver unchanged. Results keep the array order, and "[]"
     * gives an empty list. Any object missing one of the seven keys fails the whole call with null
     * rather than a partial list.
     */
    public List<MessageModel> listFromJson(String jsonString){
        try {
            if (!jsonString.equals("")) {

                JSONArray array = new JSONArray(jsonString);
                List<MessageModel> messages = new ArrayList();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    MessageModel message = new MessageModel();

                    // getInt also accepts a numeric string or a double, truncating the double, so
                    // 3.9 becomes 3.
                    message.setProgressive(obj.getInt("Progressivo"));
                    message.setRecipient(obj.getString("Destinatario"));
                    message.setSubject(obj.getString("Oggetto"));
                    message.setMessage(obj.getString("Messaggio"));
                    message.setTimestamp(obj.getString("Timestamp"));
                    message.setSender(obj.getString("Mittente"));
                    // Read from the key isReaded. Android's org.json getBoolean also accepts the
                    // strings "true" and "false", and it throws for anything else, including a
                    // missing key.
                    message.setRead(obj.getBoolean("isReaded"));

                    messages.add(message);
                }

                return messages;
            } else {
                return null;
            }

        } catch (JSONException parseException) {
            // name of the enclosing method, for the error report
            String methodName = new Object()
            {}.getClass()
                    .getEnclosingMethod()
                    .getName();

            FirebaseCrash.report(new Exception(ErrorReporter.formatLogMessage("Eccezione gestita: Errore parser listFromJson in Message Model", this.getClass().getName(), methodName, parseException)));

            return null;
        }
    }
}
