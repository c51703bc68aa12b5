package weather.forecast.client.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import weather.api.client.data.forecast.WeatherForecast;

/**
 * Stand-in for the weather forecast client library that EventActivity uses (no such library is served).
 * It asks the forecast of a place from the address in the system property {@code weather.forecast.url}
 * (e.g. {@code http://127.0.0.1:PORT/}, set by the tests and the start command to the stand-in server):
 *
 * <pre>
 * GET &lt;base&gt;weather/forecast?place=&lt;place, URL-encoded in UTF-8&gt;
 * 200, application/json:
 * {
 *   "place": "Roma",
 *   "forecasts": [
 *     {"date": "15 Dec 2025", "icon": 32, "minTemp": 4, "maxTemp": 13},
 *     ...
 *   ]
 * }
 * </pre>
 * {@code date}: day, English month abbreviation, year ("dd MMM yyyy"); {@code icon}: the weather condition code
 * (int, 0-47, 3200 = not available) that utils.WeatherIcon.fromCode maps to a glyph; {@code minTemp} and
 * {@code maxTemp}: whole degrees Celsius. A place the service does not know gets another status (404): that and
 * any other failure call the listener back with no data and a reason. The listener is always called back on the main thread.
 */
public class WeatherClient {

    public enum Unit { CELSIUS }

    /** Why no forecast came. */
    public enum Reason { NO_ADDRESS, CONNECTION_FAILED, PARSING_FAILED }

    private static WeatherClient instance;

    private Unit unit = Unit.CELSIUS;
    // Kept only: each loadWeather call fetches the forecast anew.
    private boolean autoRefresh;

    public static synchronized WeatherClient getInstance() {
        if (instance == null) {
            instance = new WeatherClient();
        }
        return instance;
    }

    /** Celsius is the only unit the service answers in. */
    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void loadWeather(Context context, final String place, final WeatherListener listener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        final String base = System.getProperty("weather.forecast.url");
        if (base == null || base.isEmpty()) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onWeatherLoaded(null, Reason.NO_ADDRESS);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeatherData data = null;
                Reason reason = null;
                try {
                    data = parse(fetch(base + "weather/forecast?place=" + URLEncoder.encode(place, "UTF-8")));
                } catch (IOException e) {
                    reason = Reason.CONNECTION_FAILED;
                } catch (JSONException e) {
                    reason = Reason.PARSING_FAILED;
                }
                final WeatherData result = data;
                final Reason why = reason;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWeatherLoaded(result, why);
                    }
                });
            }
        }, "WeatherClient").start();
    }

    private static String fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static WeatherData parse(String body) throws JSONException {
        JSONArray items = new JSONObject(body).getJSONArray("forecasts");
        List<WeatherForecast> forecasts = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            forecasts.add(new WeatherForecast(item.getString("date"), item.getInt("icon"),
                    item.getInt("minTemp"), item.getInt("maxTemp")));
        }
        return new WeatherData(forecasts);
    }
}
