package weather.forecast.client.api;

/** Stand-in for the weather client library's WeatherListener (not served): called on the main thread. */
public interface WeatherListener {
    /** weatherData is null when no forecast came; reason then tells why (null with data). */
    void onWeatherLoaded(WeatherData weatherData, WeatherClient.Reason reason);
}
