/*
 * Shows current weather for a saved city. On creation it applies the saved theme, asks for
 * location permissions and tints the views to match the theme, then runs a background fetch when a
 * connection is available. The fetch writes parsed values into the activity's fields from a worker
 * thread. Its completion step on the UI thread copies them to the views, saves temperature text to
 * preferences, replaces the saved city and refreshes any placed home-screen widgets. The ongoing
 * notification offered in the menu reads the same fields, so it reflects the last parsed response.
 * Back opens a rating dialog whose rating, Exit button and back key all close the task's
 * activities.
 */
package com.brametro.weather.Activities;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brametro.weather.R;
import com.brametro.weather.Utils.CityPreference;
import com.brametro.weather.Utils.JsonHelper;
import com.brametro.weather.Utils.Models;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * These fields are shared state: doInBackground writes them, and onPostExecute, setWeatherIcon
     * and showNotification read them. They keep the values of the most recent parsed response
     * until another one overwrites them.
     */
    String name, str_current_temp, str_main, str_desc, str_wind_speed, str_location, str_pressure, str_humidity, updatedOn;
    String str_temp_max, str_temp_min, str_img;
    TextView location, temp_max, temp_min, img, desc, humidity, main, current_temp, wind_speed, pressure, last_updated;

    CityPreference city;
    Typeface weatherFont;
    CardView card1, card2;
    Models model;
    /**
     * Sunrise and sunset as the response gives them, in seconds since the epoch. onPostExecute
     * multiplies both by 1000 before setWeatherIcon compares them with the current time in
     * milliseconds.
     */
    long sunrise, sunset;
    /**
     * id holds the condition code of the first weather entry, e.g. 801. theme is the style
     * resource read from preferences in onCreate.
     */
    int id, theme;
    /**
     * A new dialog is created in each onPreExecute, so this only refers to the latest fetch's
     * spinner.
     */
    ProgressDialog pd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The style comes from the Theme preference file, with the default no-action-bar style as
        // fallback. setTheme has to run before setContentView so that the inflated views use it.
        SharedPreferences preferences = getSharedPreferences("Theme", MODE_PRIVATE);
        theme = preferences.getInt("Theme.NoAB", R.style.AppTheme_NoActionBar_);
        setTheme(theme);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Runtime permission checks exist only from API 23. If either location permission is
        // missing, both are requested together under request code 0, which
        // onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int coarse = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int fine = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            List<String> permissions = new ArrayList<>();
            if (coarse != PackageManager.PERMISSION_GRANTED || fine != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
            }

        }

        //initialising models
        model = new Models(MainActivity.this);
        city = new CityPreference(MainActivity.this);


        //initializing
        location = (TextView) findViewById(R.id.location);
        desc = (TextView) findViewById(R.id.description);
        main = (TextView) findViewById(R.id.main);
        img = (TextView) findViewById(R.id.img_weather);
        current_temp = (TextView) findViewById(R.id.current_temp);
        temp_max = (TextView) findViewById(R.id.temp_max);
        temp_min = (TextView) findViewById(R.id.temp_min);
        humidity = (TextView) findViewById(R.id.humidity);
        pressure = (TextView) findViewById(R.id.pressure);
        // The font is loaded from assets once and applied to the icon view at the end of onCreate.
        // The fetch's onPostExecute runs on the same UI thread only after onCreate returns, so the
        // font is set before any icon text arrives.
        weatherFont = Typeface.createFromAsset(getAssets(), "fonts/weather.ttf");
        wind_speed = (TextView) findViewById(R.id.wind_speed);
        last_updated = (TextView) findViewById(R.id.last_updated);
        card1 = (CardView) findViewById(R.id.card1);
        card2 = (CardView) findViewById(R.id.card2);

        // isFirstTime also records its flag, so the info dialog appears only on the first launch
        // after install or after the app data is cleared.
        if (isFirstTime()) {
            model.showInfoDialog();
        }


        // Each branch tints the location and update strips, the headline texts and both cards with
        // the palette of the active style. If getThemeId fails it returns 0, no branch matches,
        // and the layout's own colours stay.
        if (getThemeId() == R.style.AppTheme_NoActionBar_) {
            location.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            location.setTextColor(getResources().getColor(R.color.colorText));

            main.setTextColor(getResources().getColor(R.color.colorText));
            desc.setTextColor(getResources().getColor(R.color.colorText));

            last_updated.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            last_updated.setTextColor(getResources().getColor(R.color.colorText));

            card1.setCardBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            card2.setCardBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

        } else if (getThemeId() == R.style.AppTheme_Orange_NoActionBar) {
            location.setBackgroundColor(getResources().getColor(R.color.orangePrimaryDark));
            location.setTextColor(getResources().getColor(R.color.orangeAccent));

            main.setTextColor(getResources().getColor(R.color.orangeAccent));
            desc.setTextColor(getResources().getColor(R.color.orangeAccent));

            last_updated.setBackgroundColor(getResources().getColor(R.color.orangePrimaryDark));
            last_updated.setTextColor(getResources().getColor(R.color.orangeAccent));

            card1.setCardBackgroundColor(getResources().getColor(R.color.orangePrimaryDark));
            card2.setCardBackgroundColor(getResources().getColor(R.color.orangePrimaryDark));

        } else if (getThemeId() == R.style.AppTheme_Purple_NoActionBar) {
            location.setBackgroundColor(getResources().getColor(R.color.purplePrimaryDark));
            location.setTextColor(getResources().getColor(R.color.purpleAccent));

            main.setTextColor(getResources().getColor(R.color.purpleAccent));
            desc.setTextColor(getResources().getColor(R.color.purpleAccent));

            last_updated.setBackgroundColor(getResources().getColor(R.color.purplePrimaryDark));
            last_updated.setTextColor(getResources().getColor(R.color.purpleAccent));

            card1.setCardBackgroundColor(getResources().getColor(R.color.purplePrimaryDark));
            card2.setCardBackgroundColor(getResources().getColor(R.color.purplePrimaryDark));

        } else if (getThemeId() == R.style.AppTheme_Teal_NoActionBar) {
            location.setBackgroundColor(getResources().getColor(R.color.tealPrimaryDark));
            location.setTextColor(getResources().getColor(R.color.tealAccent));

            main.setTextColor(getResources().getColor(R.color.tealAccent));
            desc.setTextColor(getResources().getColor(R.color.tealAccent));

            last_updated.setBackgroundColor(getResources().getColor(R.color.tealPrimaryDark));
            last_updated.setTextColor(getResources().getColor(R.color.tealAccent));

            card1.setCardBackgroundColor(getResources().getColor(R.color.tealPrimaryDark));
            card2.setCardBackgroundColor(getResources().getColor(R.color.tealPrimaryDark));

        }

        //check for connectivity
        boolean isConnected = model.isConnected();

        //Fetching Weather data
        if (isConnected) {
            // The task starts only when a connection is reported. Its results reach the views
            // later through onPostExecute.
            new FetchWeather().execute();
        } else {
            Toast.makeText(MainActivity.this, "Please connect to internet to access weather!", Toast.LENGTH_SHORT).show();
        }


        //weather icon font
        img.setTypeface(weatherFont);
    }

    //Method for getting theme id
    public int getThemeId() {
        // getThemeResId is not part of the public Context API, so it is looked up by reflection.
        // Any failure is printed and 0 is returned, which matches none of the style ids compared
        // in onCreate.
        int id = 0;
        try {
            Method method = Context.class.getMethod("getThemeResId");
            method.setAccessible(true);
            id = (Integer) method.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public void setWeatherIcon(int actualId, long sunrise, long sunset) {
        // Condition codes are grouped by hundreds. For example, 502 / 100 = 5 selects rain and 804
        // / 100 = 8 selects cloud. Only exactly 800 gets separate treatment.
        int id = actualId / 100;
        String icon = "";


        // For code 800 the icon depends on the time of day: the current time in milliseconds is
        // compared with sunrise and sunset, so callers must pass those in milliseconds too. A time
        // equal to sunrise counts as day, and one equal to sunset counts as night.
        if (actualId == 800) {
            long currentTime = new Date().getTime();
            if (currentTime >= sunrise && currentTime < sunset) {
                icon = getString(R.string.weather_sunny);
            } else {
                icon = getString(R.string.weather_clear_night);
            }
        } else {
            // A group not listed here, e.g. 4 for a code like 450, leaves icon empty, so the
            // view's text is cleared.
            switch (id) {
                case 2:
                    icon = getString(R.string.weather_thunder);
                    break;
                case 3:
                    icon = getString(R.string.weather_drizzle);
                    break;
                case 5:
                    icon = getString(R.string.weather_rainy);
                    break;
                case 6:
                    icon = getString(R.string.weather_snowy);
                    break;
                case 7:
                    icon = getString(R.string.weather_foggy);
                    break;
                case 8:
                    icon = getString(R.string.weather_cloudy);
                    break;

            }
        }
        img.setText(icon);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.refresh) {
            // Refresh starts a new task directly, without the connectivity check that onCreate
            // makes.
            new FetchWeather().execute();
        } else if (id == R.id.action_settings) {
            Intent i = new Intent(MainActivity.this, Settings.class);
            startActivity(i);
            // Both menu screens slide in with the same pair of animations.
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        } else if (id == R.id.action_forecast) {
            Intent f = new Intent(MainActivity.this, Forecast.class);
            startActivity(f);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        } else if (id == R.id.action_notification) {
            showNotification();
        } else if (id == R.id.action_notification_hide) {
            // Id 0 is the id that showNotification posts under, so this removes that notification.
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(0);
        }

        return super.onOptionsItemSelected(item);
    }

    public void showNotification() {
        Intent i = new Intent(MainActivity.this, MainActivity.class);
        // Tapping the notification reopens this activity. The request code and flags are both 0.
        PendingIntent pi = PendingIntent.getActivity(MainActivity.this, 0, i, 0);
        Notification n;
        char degree = 0x00B0;

        // If unit is missing, the first check's default makes it count as Celsius. A stored value
        // other than C or F posts nothing.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // The text uses fields from the last fetch, giving e.g. London, GB with 18.20°C - 12.50°C.
        if (sp.getString("unit", "C").equals("C")) {
            n = new Notification.Builder(MainActivity.this)
                    .setOngoing(true)
                    .setTicker("Weather")
                    .setContentTitle(name + ", " + str_location)
                    .setContentText(str_temp_max + degree + "C" + " - " + str_temp_min + degree + "C")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pi).getNotification();
            // Assigning flags replaces whatever flags the builder set with just the ongoing flag,
            // so the user cannot swipe the notification away.
            n.flags = Notification.FLAG_ONGOING_EVENT;
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.notify(0, n);
        } else if (sp.getString("unit", "metric").equals("F")) {
            n = new Notification.Builder(MainActivity.this)
                    .setOngoing(true)
                    .setTicker("Weather")
                    .setContentTitle(name + ", " + str_location)
                    .setContentText(str_temp_max + degree + "F" + " - " + str_temp_min + degree + "F")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pi).getNotification();
            n.flags = Notification.FLAG_ONGOING_EVENT;
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.notify(0, n);
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0, the code onCreate uses, is handled here. Other codes go to the
        // superclass.
        switch (requestCode) {
            case 0:
                for (int i = 0; i < permissions.length; i++) {
                    // A toast is shown for each denied permission, so there can be up to two.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(MainActivity.this, "Can't Access Location", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    /**
     * Results travel through the activity's fields rather than through the String result, which
     * doInBackground returns as null on every path.
     */
    public class FetchWeather extends AsyncTask<String, String, String> {
        /**
         * Holds the parsed response between the unit-specific request and the field extraction
         * that follows.
         */
        JSONObject obj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept on the activity so onDestroy can dismiss it.
            pd = new ProgressDialog(MainActivity.this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Please Wait...");
            pd.setIndeterminate(true);
            // Back cannot dismiss the spinner. Only onPostExecute, or onDestroy, closes it.
            pd.setCancelable(false);
            pd.show();
        }


        @Override
        protected String doInBackground(String... strings) {
            try {
                // The unit preference decides both the units value in the query and, further down,
                // the wind speed label.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                JsonHelper json = new JsonHelper();
                //For Celsius
                if (sp.getString("unit", "C").equals("C")) {
                    // The city is URL-encoded as UTF-8 so that spaces and commas in a name like
                    // New York,US survive inside the query.
                    obj = json.getJSONFromUrl("http://api.openweathermap.org/data/2.5/weather?APPID=YOUR_OPENWEATHERMAP_APP_ID&q="
                            + URLEncoder.encode(city.getCity(), "UTF-8") + "&units=metric");
                }

                //for Fahrenheit
                else if (sp.getString("unit", "F").equals("F")) {
                    obj = json.getJSONFromUrl("http://api.openweathermap.org/data/2.5/weather?APPID=YOUR_OPENWEATHERMAP_APP_ID&q="
                            + URLEncoder.encode(city.getCity(), "UTF-8") + "&units=imperial");
                }

                // A 404 means the city was not found. The toast must run on the UI thread because
                // doInBackground runs on a worker thread. After 500 ms the city is reset to
                // "Mumbai,IN" and a new MainActivity replaces this one, which fetches again.
                if (obj.getInt("cod") == 404) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "No weather data found!", Toast.LENGTH_SHORT).show();
                            // This Handler is created inside the runnable on the UI thread, so it
                            // is bound to the main looper, which the worker thread lacks.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    city.setCity("Mumbai,IN");
                                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                                    finish();
                                }
                            }, 500);

                        }
                    });
                } else if (obj.getInt("cod") != 404) {

                    //Basic Info
                    name = obj.getString("name");

                    DateFormat df = DateFormat.getDateTimeInstance();
                    // dt is in seconds, so it is scaled to milliseconds before being formatted in
                    // the device's default date-time style.
                    updatedOn = df.format(new Date(obj.getLong("dt") * 1000));


                    // Only the first entry of the weather array supplies the text and the icon
                    // code.
                    JSONObject weather_obj = obj.getJSONArray("weather").getJSONObject(0);
                    str_main = weather_obj.getString("main");
                    str_desc = weather_obj.getString("description");
                    id = weather_obj.getInt("id");


                    JSONObject main_obj = obj.getJSONObject("main");
                    // Locale.ENGLISH keeps a period as the decimal mark, so 21.456 becomes 21.46.
                    // onPostExecute later splices these strings into format patterns.
                    str_current_temp = String.format(Locale.ENGLISH, "%.2f", main_obj.getDouble("temp"));
                    str_pressure = main_obj.getString("pressure") + " hPa";
                    str_humidity = main_obj.getString("humidity") + " %";
                    str_temp_max = String.format(Locale.ENGLISH, "%.2f", main_obj.getDouble("temp_max"));
                    str_temp_min = String.format(Locale.ENGLISH, "%.2f", main_obj.getDouble("temp_min"));

                    JSONObject wind_obj = obj.getJSONObject("wind");

                    // The wind label follows the unit preference, matching the units value chosen
                    // for the request above.
                    if (sp.getString("unit", "C").equals("C")) {
                        str_wind_speed = wind_obj.getString("speed") + " m/s";
                    } else if (sp.getString("unit", "F").equals("F")) {
                        str_wind_speed = wind_obj.getString("speed") + " mph";
                    }

                    // The country value is a code such as GB. It is joined with name both for
                    // display and for the saved city.
                    JSONObject sys_obj = obj.getJSONObject("sys");
                    str_location = sys_obj.getString("country");
                    sunrise = sys_obj.getLong("sunrise");
                    sunset = sys_obj.getLong("sunset");

                }
            } catch (JSONException e) {
                // Parse and encoding errors are only printed. The fields keep their earlier
                // values, so onPostExecute either returns early or shows the previous data again.
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // nothing was loaded yet, e.g. the city was not found
            if (str_desc == null || str_main == null) {
                // The spinner has to be closed on this path too, because it cannot be cancelled by
                // the user.
                pd.dismiss();
                return;
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            char degree = 0x00B0;

            //Set all strings to TextViews
            desc.setText(str_desc.substring(0, 1).toUpperCase(Locale.ENGLISH) + str_desc.substring(1));
            // Both texts get their first character upper-cased, so light rain becomes Light rain.
            main.setText(str_main.substring(0, 1).toUpperCase(Locale.ENGLISH) + str_main.substring(1));
            img.setText(str_img);
            // The number is concatenated into the pattern and only the unit fills %s, giving e.g.
            // Temperature: 21.46°C. The number holds only digits, a minus sign and a period, so it
            // adds no format specifiers.
            current_temp.setText(String.format("Temperature: " + str_current_temp + degree + "%s", sp.getString("unit", "C")));
            temp_max.setText(String.format("Max Temperature: " + str_temp_max + degree + "%s", sp.getString("unit", "C")));
            temp_min.setText(String.format("Min Temperature: " + str_temp_min + degree + "%s", sp.getString("unit", "C")));
            humidity.setText("Humidity: " + str_humidity);
            pressure.setText("Pressure: " + str_pressure);
            wind_speed.setText("Wind Speed: " + str_wind_speed);
            location.setText(name + ", " + str_location);
            // Seconds become milliseconds here to match the clock comparison in setWeatherIcon.
            // The glyph it sets replaces the icon text set just above.
            setWeatherIcon(id, sunrise * 1000, sunset * 1000);
            last_updated.setText("Last update: " + updatedOn);

            // Display strings go into the private Temp file: Temp holds min and max on two lines,
            // Desc the raw description, and Current the current temperature. Each value carries
            // the degree sign and unit.
            SharedPreferences preferences = getSharedPreferences("Temp", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String min_text = String.format(str_temp_min + degree + "%s", sp.getString("unit", "C"));
            String max_text = String.format(str_temp_max + degree + "%s", sp.getString("unit", "C"));
            editor.putString("Temp", min_text + "\n" + max_text);
            editor.putString("Desc", str_desc);
            editor.putString("Current", String.format(str_current_temp + degree + "%s", sp.getString("unit", "C")));
            editor.apply();
            // The saved city becomes the name and country that the service resolved, e.g.
            // London,GB, so later fetches query that form.
            city.setCity(name + "," + str_location);


            //Widget large
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            ComponentName appWidget = new ComponentName(MainActivity.this, Widget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidget);

            if (appWidgetIds.length > 0) {
                new Widget().onUpdate(MainActivity.this, appWidgetManager, appWidgetIds);
            }

            //Widget small
            ComponentName appWidget2 = new ComponentName(MainActivity.this, WidgetSmall.class);
            int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(appWidget2);

            if (appWidgetIds2.length > 0) {
                new WidgetSmall().onUpdate(MainActivity.this, appWidgetManager, appWidgetIds2);
            }
            // The spinner closes only after the views, preferences and widgets have been updated.
            pd.dismiss();
            model.showAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fetch may still run, e.g. when the device is turned; its dialog goes with this window.
        if (pd != null)
            pd.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly. It opens the rating dialog, and the choices
        // there end the task.
        showRateDialog();
    }

    public void showRateDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setTitle("Rate this app!");
        alert.setMessage("Please spare a minute to rate this app if you feel that my hard work helped you in some way!");
        // The layout is inflated without a parent because the dialog supplies its own container
        // through setView.
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_rate, null);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        // Any rating change closes all activities of this task and opens the store page for this
        // package. The rating value itself is not read.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                finishAffinity();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        });
        alert.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finishAffinity();
            }
        });
        // Since the dialog is not cancelable, back would otherwise not close it, so this listener
        // finishes the task on the back key. Returning false leaves the key event unconsumed.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    finishAffinity();
                }
                return false;
            }
        });
        alert.setCancelable(false);
        alert.setView(view);
        alert.show();
    }

    private boolean isFirstTime() {
        // getPreferences uses a file private to this activity, separate from the Theme and Temp
        // files.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);
        // The flag is written on the first call, so every later call returns false, even within
        // the same run.
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            editor.apply();
        }
        return !ranBefore;
    }
}
