/*
 * Maps numeric weather condition codes to a glyph meant for a view that uses the weather icons
 * font, and to an Italian label for display. fromCode turns a code into a constant, and callers
 * then read getDescription or use toString. toString returns the glyph, so string concatenation
 * puts the icon straight into a view's text. Several conditions share a glyph and some share a
 * description, so neither value is enough to recover the code.
 */
package com.lorvilor.bollaverdeliveapp.utils;

/**
 * Weather condition codes (Yahoo codes 0-47, 3200 = not available) with their glyph in the
 * weather icons font (toString) and an Italian description.
 */
public enum WeatherIcon {
    TORNADO(0, "\uf056", "Tornado"),
    TROPICAL_STORM(1, "\uf00e", "Tempesta tropicale"),
    HURRICANE(2, "\uf073", "Uragano"),
    SEVERE_THUNDERSTORMS(3, "\uf01e", "Forti temporali"),
    THUNDERSTORMS(4, "\uf01e", "Temporali"),
    RAIN_SNOW(5, "\uf017", "Pioggia e neve"),
    RAIN_SLEET(6, "\uf017", "Pioggia e nevischio"),
    SNOW_SLEET(7, "\uf017", "Neve e nevischio"),
    FREEZING_DRIZZLE(8, "\uf015", "Pioviggine gelata"),
    DRIZZLE(9, "\uf01a", "Pioviggine"),
    FREEZING_RAIN(10, "\uf015", "Pioggia gelata"),
    SHOWERS(11, "\uf01a", "Rovesci"),
    SHOWERS_2(12, "\uf01a", "Rovesci"),
    SNOW_FLURRIES(13, "\uf01b", "Raffiche di neve"),
    LIGHT_SNOW_SHOWERS(14, "\uf00a", "Deboli nevicate"),
    BLOWING_SNOW(15, "\uf064", "Neve e vento"),
    SNOW(16, "\uf01b", "Neve"),
    HAIL(17, "\uf015", "Grandine"),
    SLEET(18, "\uf017", "Nevischio"),
    DUST(19, "\uf063", "Polvere"),
    FOGGY(20, "\uf014", "Nebbia"),
    HAZE(21, "\uf021", "Foschia"),
    SMOKY(22, "\uf062", "Fumo"),
    BLUSTERY(23, "\uf050", "Raffiche di vento"),
    WINDY(24, "\uf050", "Ventoso"),
    COLD(25, "\uf076", "Freddo"),
    CLOUDY(26, "\uf013", "Nuvoloso"),
    MOSTLY_CLOUDY_NIGHT(27, "\uf031", "Molto nuvoloso"),
    MOSTLY_CLOUDY_DAY(28, "\uf002", "Molto nuvoloso"),
    PARTLY_CLOUDY_NIGHT(29, "\uf031", "Parzialmente nuvoloso"),
    PARTLY_CLOUDY_DAY(30, "\uf002", "Parzialmente nuvoloso"),
    CLEAR_NIGHT(31, "\uf02e", "Sereno"),
    SUNNY(32, "\uf00d", "Soleggiato"),
    FAIR_NIGHT(33, "\uf083", "Poco nuvoloso"),
    FAIR_DAY(34, "\uf00c", "Poco nuvoloso"),
    RAIN_HAIL(35, "\uf017", "Pioggia e grandine"),
    HOT(36, "\uf072", "Caldo"),
    ISOLATED_THUNDERSTORMS(37, "\uf00e", "Temporali isolati"),
    SCATTERED_THUNDERSTORMS(38, "\uf00e", "Temporali sparsi"),
    SCATTERED_THUNDERSTORMS_2(39, "\uf00e", "Temporali sparsi"),
    SCATTERED_SHOWERS(40, "\uf01a", "Rovesci sparsi"),
    HEAVY_SNOW(41, "\uf01b", "Forti nevicate"),
    SCATTERED_SNOW_SHOWERS(42, "\uf01b", "Nevicate sparse"),
    HEAVY_SNOW_2(43, "\uf01b", "Forti nevicate"),
    PARTLY_CLOUDY(44, "\uf002", "Parzialmente nuvoloso"),
    THUNDERSHOWERS(45, "\uf00e", "Rovesci temporaleschi"),
    SNOW_SHOWERS(46, "\uf00a", "Nevicate"),
    ISOLATED_THUNDERSHOWERS(47, "\uf00e", "Rovesci temporaleschi isolati"),
    NOT_AVAILABLE(3200, "\uf077", "Non disponibile");

    /**
     * The number that fromCode matches against; no two constants share it.
     */
    private final int code;
    /**
     * Private and exposed only through toString, so it shows correctly only in a view that uses
     * the icon font.
     */
    private final String glyph;
    private final String description;

    WeatherIcon(int code, String glyph, String description) {
        this.code = code;
        this.glyph = glyph;
        this.description = description;
    }

    /**
     * An unknown code gives NOT_AVAILABLE.
     */
    public static WeatherIcon fromCode(int code) {
        // Linear scan over the 49 constants: fromCode(32) stops at SUNNY, while fromCode(48) or
        // fromCode(-1) matches none and falls through.
        for (WeatherIcon icon : values()) {
            if (icon.code == code) {
                return icon;
            }
        }
        return NOT_AVAILABLE;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Gives the glyph rather than the constant's name, so SUNNY.toString() is not "SUNNY"; use
     * name() wherever the identifier is wanted.
     */
    @Override
    public String toString() {
        return glyph;
    }
}
