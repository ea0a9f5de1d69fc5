package com.brametro.weather.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.brametro.weather.R;
import com.brametro.weather.Utils.CityPreference;

import org.junit.Test;

public class SettingsTest extends WeatherTestBase {

    /** Opens Settings from the main screen's menu. */
    static Settings openSettings() throws Exception {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return next(main, Settings.class);
    }

    /** The main screen that Settings started again, once its fetch shows. */
    static MainActivity restartedMain(Settings settings) throws Exception {
        assertTrue(settings.isFinishing());
        final MainActivity main = next(settings, MainActivity.class);
        waitFor(() -> main.location.getText().length() > 0);
        return main;
    }

    @Test
    public void cityReachesTheMainScreen() throws Exception {
        Settings settings = openSettings();
        ((EditText) settings.findViewById(R.id.city)).setText("London,GB");
        settings.findViewById(R.id.set_city).performClick();
        MainActivity main = restartedMain(settings);
        assertEquals("London, GB", main.location.getText().toString());
        assertEquals("Light intensity drizzle", main.desc.getText().toString());
        assertEquals("London,GB", new CityPreference(main).getCity());
    }

    @Test
    public void unitFahrenheitReachesRequestTextsAndNotification() throws Exception {
        Settings settings = openSettings();
        RadioGroup unit = (RadioGroup) settings.findViewById(R.id.unit);
        unit.getChildAt(1).performClick();
        MainActivity main = restartedMain(settings);
        assertEquals("Temperature: 85.10\u00B0F", main.current_temp.getText().toString());
        assertEquals("Wind Speed: 10.29 mph", main.wind_speed.getText().toString());
        shadowOf(main).clickMenuItem(R.id.action_notification);
        Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("88.52\u00B0F - 82.76\u00B0F", shadowOf(n).getContentText().toString());
    }

    @Test
    public void themeColoursMainScreenAndSettings() throws Exception {
        Settings settings = openSettings();
        ((RadioGroup) settings.findViewById(R.id.theme)).getChildAt(1).performClick();
        MainActivity main = restartedMain(settings);
        assertEquals(main.getResources().getColor(R.color.orangePrimaryDark), ((ColorDrawable) main.location.getBackground()).getColor());
        assertEquals(main.getResources().getColor(R.color.orangeAccent), main.main.getCurrentTextColor());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(R.style.AppTheme_Orange, next(main, Settings.class).getThemeResId());
    }

    @Test
    public void infoShowsTheDialogAgain() throws Exception {
        Settings settings = openSettings();
        settings.findViewById(R.id.info).performClick();
        assertEquals(2, MainActivityTest.infoDialogs());
    }

    @Test
    public void upAndBackLeaveWithSlide() throws Exception {
        Settings settings = openSettings();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertEquals(R.anim.slide_out_up, shadowOf(settings).getPendingTransitionExitAnimationResourceId());
        Settings again = openSettings();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
