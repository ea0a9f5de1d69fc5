package com.brametro.weather.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brametro.weather.R;
import com.brametro.weather.Utils.CityPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends WeatherTestBase {

    @Test
    public void startShowsCurrentWeatherOfSavedCity() throws Exception {
        MainActivity main = startMain();
        assertEquals("Mumbai, IN", main.location.getText().toString());
        assertEquals("Scattered clouds", main.desc.getText().toString());
        assertEquals("Clouds", main.main.getText().toString());
        assertEquals("Temperature: 29.50\u00B0C", main.current_temp.getText().toString());
        assertEquals("Max Temperature: 31.40\u00B0C", main.temp_max.getText().toString());
        assertEquals("Min Temperature: 28.20\u00B0C", main.temp_min.getText().toString());
        assertEquals("Humidity: 74 %", main.humidity.getText().toString());
        assertEquals("Pressure: 1008 hPa", main.pressure.getText().toString());
        assertEquals("Wind Speed: 4.6 m/s", main.wind_speed.getText().toString());
        assertEquals(main.getString(R.string.weather_cloudy), main.img.getText().toString());
        assertEquals("Mumbai,IN", new CityPreference(main).getCity());
        assertEquals("29.50\u00B0C", main.getSharedPreferences("Temp", Context.MODE_PRIVATE).getString("Current", null));
        System.out.println(main.last_updated.getText());
    }
}
