/*
 * Represents a news item with a code, title, body, date, image and permalink, filled from JSON
 * objects with Italian and English keys. fromJson fills the object it is called on from a single
 * JSON object and returns it, while listFromJson builds a new NewsModel for each array element.
 * Both read the same six keys, and both return null on empty input or on any JSON error, which
 * they report to Firebase Crash.
 */
package com.lorvilor.bollaverdeliveapp.model;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;

public class NewsModel {
    private int newsCode;
    private String title;
    private String body;
    private String date;
    private String image;
    private String permalink;

    public NewsModel() {
    }

    public int getNewsCode() {
        return newsCode;
    }

    public void setNewsCode(int newsCode) {
        this.newsCode = newsCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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
     * Changes this instance and returns it. On a JSON error, the fields set before the failing key
     * keep their new values while null is returned, so the object should be dropped in that case.
     */
    public NewsModel fromJson(String jsonString){

        try {
            if (!jsonString.equals("")) {
                JSONObject obj = new JSONObject(jsonString);

                // All six keys are required. getInt throws if Cod_news is absent or not numeric,
                // and getString turns a non-string value into its text, so 7 becomes "7".
                setNewsCode(obj.getInt("Cod_news"));
                setTitle(obj.getString("Titolo"));
                setBody(obj.getString("Corpo"));
                setDate(obj.getString("Date"));
                setImage(obj.getString("Image"));
                setPermalink(obj.getString("Permalink"));

                // After every successful parse, writes the class name to logcat at info level
                // under the BVLAPP tag.
                Log.i("BVLAPP","Classe: " + this.getClass().getName());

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

            FirebaseCrash.report(new Exception(ErrorReporter.formatLogMessage("Eccezione gestita: Errore parser fromJson in News Model", this.getClass().getName(), methodName, parseException)));

            return null;
        }
    }

    /**
     * Leaves the receiver unchanged. Items keep array order, one bad element makes the whole
     * result null, and "[]" yields an empty list.
     */
    public List<NewsModel> listFromJson(String jsonString){
        try {
            if (!jsonString.equals("")) {

                JSONArray array = new JSONArray(jsonString);
                List<NewsModel> news = new ArrayList();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);

                    NewsModel newsItem = new NewsModel();

                    newsItem.setNewsCode(obj.getInt("Cod_news"));
                    newsItem.setTitle(obj.getString("Titolo"));
                    newsItem.setBody(obj.getString("Corpo"));
                    newsItem.setDate(obj.getString("Date"));
                    newsItem.setImage(obj.getString("Image"));
                    newsItem.setPermalink(obj.getString("Permalink"));

                    news.add(newsItem);
                }

                return news;
            } else {
                return null;
            }

        } catch (JSONException parseException) {
            // name of the enclosing method, for the error report
            String methodName = new Object()
            {}.getClass()
                    .getEnclosingMethod()
                    .getName();

            // Uses the same reporting path as fromJson, with a message that names listFromJson.
            FirebaseCrash.report(new Exception(ErrorReporter.formatLogMessage("Eccezione gestita: Errore parser listFromJson in News Model", this.getClass().getName(), methodName, parseException)));

            return null;
        }
    }
}
