package weather.api.client.data.forecast;

/** Stand-in for the weather client library's WeatherForecast (not served): one day's forecast. */
public class WeatherForecast {
    private final String date;
    private final int icon;
    private final int minTemp;
    private final int maxTemp;

    public WeatherForecast(String date, int icon, int minTemp, int maxTemp) {
        this.date = date;
        this.icon = icon;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
    }

    /** "dd MMM yyyy", English month abbreviation, e.g. "15 Dec 2025". */
    public String getDate() {
        return date;
    }

    /** The weather condition code (0-47, 3200 = not available). */
    public int getIcon() {
        return icon;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public int getMaxTemp() {
        return maxTemp;
    }
}
