/*
 * Carries one weather report, covering location, temperatures, wind, precipitation, sun times and
 * a validity flag, and moves it across Android parcels. writeToParcel fixes the field layout and
 * CREATOR rebuilds instances, so both must agree on field order and types.
 */
package app.health;

import android.os.Parcel;
import android.os.Parcelable;

import app.health.parcel.ParcelCreator;

public final class WeatherInfo implements Parcelable {
    /**
     * Reading is delegated to ParcelCreator with argument 12; whatever it does must read fields in
     * the same order writeToParcel writes them.
     */
    public static final Parcelable.Creator<WeatherInfo> CREATOR = new ParcelCreator(12);
    public String city;
    public String country;
    public int clouds;
    public double temperatureMin;
    public double temperatureMax;
    public double humidity;
    public double lat;
    public double lon;
    public double pressure;
    public double temperature;
    public long localTime;
    public long sunsetTime;
    public long sunriseTime;
    public double precipitationValue;
    public String precipitationMode;
    public int weatherId;
    public String windDirectionCode;
    public double windSpeed;
    public double windDirection;
    public String provider;
    public boolean valid;

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public String toString() {
        return "localTime=" +
                       this.localTime +
                       " lat=" + this.lat + " lon=" + this.lon + " temperature=" + this.temperature + " temperatureMin=" +
                       this.temperatureMin + " temperatureMan=" + this.temperatureMax + " humidity=" + this.humidity +
                       " preasure=" + this.pressure + " windSpeed=" + this.windSpeed + " windDirection=" +
                       this.windDirection + " windDirectionCode=" + this.windDirectionCode + " clouds=" + this.clouds +
                       " precipitationValue=" + this.precipitationValue + " precipitationMode=" +
                       this.precipitationMode + " weatherId=" + this.weatherId + " provider=" + this.provider +
                       " city=" + this.city + " country=" + this.country + " sunsetTime=" + this.sunsetTime +
                       " sunriseTime=" + this.sunriseTime + " valid=" + this.valid;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is the parcel layout; reordering, adding or retyping a write breaks
        // reading of parcels made before the change.
        parcel.writeLong(this.localTime);
        parcel.writeDouble(this.lat);
        parcel.writeDouble(this.lon);
        parcel.writeDouble(this.temperature);
        parcel.writeDouble(this.temperatureMin);
        parcel.writeDouble(this.temperatureMax);
        parcel.writeDouble(this.humidity);
        parcel.writeDouble(this.pressure);
        parcel.writeDouble(this.windSpeed);
        parcel.writeDouble(this.windDirection);
        parcel.writeString(this.windDirectionCode);
        parcel.writeInt(this.clouds);
        parcel.writeDouble(this.precipitationValue);
        parcel.writeString(this.precipitationMode);
        parcel.writeInt(this.weatherId);
        parcel.writeString(this.provider);
        parcel.writeString(this.city);
        parcel.writeString(this.country);
        parcel.writeLong(this.sunsetTime);
        parcel.writeLong(this.sunriseTime);
        // valid goes in as one byte, 1 for true and 0 for false, and must be read back as a byte.
        parcel.writeByte(this.valid ? (byte) 1 : (byte) 0);
    }

    /**
     * Gives every string field a non-null starting value, so writeToParcel writes text rather than
     * null unless a caller later sets null.
     */
    public WeatherInfo() {
        this.windDirectionCode = "";
        this.precipitationMode = "";
        this.provider = "";
        this.city = "";
        this.country = "";
    }

    // Leaves the string fields unset.
    public WeatherInfo(int i) {}
}
