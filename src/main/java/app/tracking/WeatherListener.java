package app.tracking;

/**
 * The recording service as the weather fetcher sees it: when set, new weather and the fetch
 * status are handed to it.
 */
public interface WeatherListener {
}
