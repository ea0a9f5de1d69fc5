package com.brametro.weather.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brametro.weather.R;
import com.brametro.weather.Utils.CityPreference;
import com.brametro.weather.Utils.FetchWeather;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.concurrent.TimeUnit;

public class WidgetTest extends WeatherTestBase {

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void placedWidgetsShowValuesAfterMainFetch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int large = widgets.createWidget(Widget.class, R.layout.widget);
        int small = widgets.createWidget(WidgetSmall.class, R.layout.widget_small);
        startMain();
        assertEquals("29.50\u00B0C", text(widgets.getViewFor(large), R.id.widget_current));
        assertEquals("28.20\u00B0C\n31.40\u00B0C", text(widgets.getViewFor(large), R.id.widget_temp));
        assertEquals("scattered clouds", text(widgets.getViewFor(large), R.id.widget_desc));
        assertEquals("29.50\u00B0C", text(widgets.getViewFor(small), R.id.widget_current));
        assertEquals("scattered clouds", text(widgets.getViewFor(small), R.id.widget_desc));
    }

    @Test
    public void fetchWeatherStoresReadingForCityWithSpace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new CityPreference(context).setCity("New York,US");
        FetchWeather task = new FetchWeather(context);
        task.execute();
        task.get(10, TimeUnit.SECONDS);
        waitFor(() -> context.getSharedPreferences("Temp", Context.MODE_PRIVATE).contains("Current"));
        SharedPreferences temp = context.getSharedPreferences("Temp", Context.MODE_PRIVATE);
        assertEquals("2.10\u00B0C", temp.getString("Current", null));
        assertEquals("-0.50\u00B0C\n3.80\u00B0C", temp.getString("Temp", null));
        assertEquals("clear sky", temp.getString("Desc", null));

        // An unknown city keeps the last reading.
        new CityPreference(context).setCity("Atlantis");
        FetchWeather unknown = new FetchWeather(context);
        unknown.execute();
        unknown.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2.10\u00B0C", temp.getString("Current", null));
        assertEquals("-0.50\u00B0C\n3.80\u00B0C", temp.getString("Temp", null));
        assertEquals("clear sky", temp.getString("Desc", null));
    }
}
