package com.brametro.weather.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brametro.weather.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class ForecastTest extends WeatherTestBase {

    /** Opens Forecast from the main menu and waits for its list. */
    static Forecast openForecast() throws Exception {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_forecast);
        final Forecast forecast = next(main, Forecast.class);
        waitFor(() -> forecast.list != null);
        return forecast;
    }

    static String[] row(Forecast forecast, int position) {
        View view = forecast.list.getAdapter().getView(position, null, forecast.list);
        return new String[]{((TextView) view.findViewById(android.R.id.text1)).getText().toString(),
                ((TextView) view.findViewById(android.R.id.text2)).getText().toString()};
    }

    static String weekday(int daysFromToday) {
        return LocalDate.now(ZoneOffset.UTC).plusDays(daysFromToday).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    @Test
    public void listsOneRowADay() throws Exception {
        Forecast forecast = openForecast();
        assertEquals(3, forecast.list.getAdapter().getCount());
        assertEquals(weekday(0), row(forecast, 0)[0]);
        assertEquals("24.5\u00B0C - 31.2\u00B0C   Scattered clouds", row(forecast, 0)[1]);
        assertEquals(weekday(2), row(forecast, 2)[0]);
        assertEquals("23.8\u00B0C - 30.1\u00B0C   Thunderstorm with rain", row(forecast, 2)[1]);

        // A device locale whose dates use dots still lists the days.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            Forecast german = openForecast();
            assertEquals(3, german.list.getAdapter().getCount());
            assertEquals(weekday(1), row(german, 1)[0]);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void imperialForUnitF() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("unit", "F").apply();
        Forecast forecast = openForecast();
        assertEquals("75.38\u00B0F - 87.44\u00B0F   Light rain", row(forecast, 1)[1]);
    }

    @Test
    public void refreshListsEachDayOnce() throws Exception {
        final Forecast forecast = openForecast();
        final ListAdapter first = forecast.list.getAdapter();
        CountDownLatch hold = holdTasks();
        shadowOf(forecast).clickMenuItem(R.id.refresh);
        // The list shown keeps its rows while the refresh runs.
        assertEquals(3, first.getCount());
        hold.countDown();
        waitFor(() -> forecast.list.getAdapter() != first);
        assertEquals(3, forecast.list.getAdapter().getCount());
        assertEquals(weekday(1), row(forecast, 1)[0]);
    }

    @Test
    public void upAndBackReturnWithSlide() throws Exception {
        Forecast forecast = openForecast();
        shadowOf(forecast).clickMenuItem(android.R.id.home);
        assertTrue(forecast.isFinishing());
        assertEquals(R.anim.slide_in_up, shadowOf(forecast).getPendingTransitionEnterAnimationResourceId());

        Forecast again = openForecast();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void offlineShowsToastAndFetchesNothing() throws Exception {
        goOffline();
        Forecast forecast = Robolectric.buildActivity(Forecast.class).setup().get();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please connect to internet to access weather!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, api.requests.get());
        assertEquals(null, forecast.list);
    }

    @Test
    public void savedThemeColoursHeader() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Theme", Context.MODE_PRIVATE).edit()
                .putInt("Theme", R.style.AppTheme_Purple).apply();
        Forecast forecast = openForecast();
        assertEquals(forecast.getResources().getColor(R.color.purplePrimaryDark), ((ColorDrawable) forecast.tv.getBackground()).getColor());
        assertEquals(forecast.getResources().getColor(R.color.purpleAccent), forecast.tv.getCurrentTextColor());
    }
}
