package com.brametro.weather.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.RatingBar;

import com.brametro.weather.R;
import com.brametro.weather.Utils.CityPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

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
        assertTrue(main.last_updated.getText().toString().startsWith("Last update: "));
        assertEquals(main.getString(R.string.weather_cloudy), main.img.getText().toString());
        assertEquals("Mumbai,IN", new CityPreference(main).getCity());
        android.content.SharedPreferences temp = main.getSharedPreferences("Temp", Context.MODE_PRIVATE);
        assertEquals("29.50\u00B0C", temp.getString("Current", null));
        assertEquals("28.20\u00B0C\n31.40\u00B0C", temp.getString("Temp", null));
        assertEquals("scattered clouds", temp.getString("Desc", null));
    }

    @Test
    public void weatherIconFollowsConditionGroupAndDaylight() throws Exception {
        MainActivity main = startMain();
        long now = new Date().getTime();
        main.setWeatherIcon(800, now - 3600000, now + 3600000);
        assertEquals(main.getString(R.string.weather_sunny), main.img.getText().toString());
        main.setWeatherIcon(800, now + 3600000, now + 7200000);
        assertEquals(main.getString(R.string.weather_clear_night), main.img.getText().toString());
        int[] ids = {211, 301, 502, 601, 741, 804, 900};
        int[] glyphs = {R.string.weather_thunder, R.string.weather_drizzle, R.string.weather_rainy,
                R.string.weather_snowy, R.string.weather_foggy, R.string.weather_cloudy, 0};
        for (int i = 0; i < ids.length; i++) {
            main.setWeatherIcon(ids[i], 0, 0);
            assertEquals(glyphs[i] == 0 ? "" : main.getString(glyphs[i]), main.img.getText().toString());
        }
    }

    @Test
    public void refreshFetchesAgain() throws Exception {
        final MainActivity main = startMain();
        api.city("Mumbai").put("temp", 33.25);
        shadowOf(main).clickMenuItem(R.id.refresh);
        waitFor(() -> main.current_temp.getText().toString().equals("Temperature: 33.25\u00B0C"));
        assertEquals(2, api.requests.get());

        // Turning the device while a fetch runs takes the old screen's spinner away with it.
        CountDownLatch hold = holdTasks();
        final ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog spinner = ShadowDialog.getLatestDialog();
        turned.recreate();
        assertFalse(spinner.isShowing());
        hold.countDown();
        waitFor(() -> turned.get().location.getText().length() > 0);
    }

    @Test
    public void unknownCityResetsToMumbaiAndRestarts() throws Exception {
        new CityPreference(RuntimeEnvironment.getApplication()).setCity("Atlantis");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "No weather data found!".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Mumbai,IN", new CityPreference(main).getCity());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsToastAndFetchesNothing() throws Exception {
        goOffline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please connect to internet to access weather!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, api.requests.get());
        assertEquals("", main.location.getText().toString());
    }

    @Test
    public void notificationShowsAndHides() throws Exception {
        MainActivity main = startMain();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(main).clickMenuItem(R.id.action_notification);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Mumbai, IN", shadowOf(n).getContentTitle().toString());
        assertEquals("31.40\u00B0C - 28.20\u00B0C", shadowOf(n).getContentText().toString());
        assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags);
        shadowOf(main).clickMenuItem(R.id.action_notification_hide);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void backRatingOpensStorePageAndCloses() throws Exception {
        MainActivity main = startMain();
        main.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        assertTrue(main.isFinishing());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.brametro.weather", store.getDataString());
    }

    @Test
    public void backExitAndBackKeyClose() throws Exception {
        MainActivity main = startMain();
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        second.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(second.isFinishing());
        rate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(second.isFinishing());
    }

    @Test
    public void infoDialogOnFirstStartOnly() throws Exception {
        startMain();
        assertEquals(1, infoDialogs());
        startMain();
        assertEquals(1, infoDialogs());
    }

    static int infoDialogs() {
        int count = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && ((android.widget.TextView) d.findViewById(android.R.id.message))
                    .getText().toString().contains("You can start this info again later in Settings")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void locationPermissionsRequestedAndDenialsToasted() throws Exception {
        MainActivity main = startMain();
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        org.junit.Assert.assertArrayEquals(asked, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        ShadowToast.reset();
        main.onRequestPermissionsResult(0, asked, new int[]{-1, 0});
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Can't Access Location", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedThemeColoursHeaderTextsAndCards() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Theme", Context.MODE_PRIVATE).edit()
                .putInt("Theme.NoAB", R.style.AppTheme_Teal_NoActionBar).apply();
        MainActivity main = startMain();
        int dark = main.getResources().getColor(R.color.tealPrimaryDark);
        int accent = main.getResources().getColor(R.color.tealAccent);
        assertEquals(dark, ((ColorDrawable) main.location.getBackground()).getColor());
        assertEquals(accent, main.location.getCurrentTextColor());
        assertEquals(accent, main.desc.getCurrentTextColor());
        assertEquals(dark, ((ColorDrawable) main.last_updated.getBackground()).getColor());
        assertEquals(dark, main.card2.getCardBackgroundColor().getDefaultColor());
    }
}
