package weather.forecast.client.api;

import java.util.List;

import weather.api.client.data.forecast.WeatherForecast;

/** Stand-in for the weather client library's WeatherData (not served): the forecasts of one place, day by day. */
public class WeatherData {
    private final List<WeatherForecast> forecasts;

    WeatherData(List<WeatherForecast> forecasts) {
        this.forecasts = forecasts;
    }

    public List<WeatherForecast> getForecasts() {
        return forecasts;
    }
}
