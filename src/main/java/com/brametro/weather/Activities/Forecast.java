/*
 * Shows a daily weather forecast for the saved city, styled by the saved theme. onCreate applies
 * the theme from the "Theme" preferences, colors the header text view to match, and starts
 * FetchForecast if Models reports a connection. FetchForecast shows a blocking spinner and
 * downloads the forecast JSON in the background, using the unit from the default preferences. For
 * each day it appends a weekday name and a "min - max description" line to two parallel lists,
 * then binds them to the ListView through ForecastAdapter on the UI thread. The refresh item swaps
 * in new lists and fetches again, and the shared dialog in pd is also dismissed on pause.
 */
package com.brametro.weather.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brametro.weather.Adapters.ForecastAdapter;
import com.brametro.weather.R;
import com.brametro.weather.Utils.CityPreference;
import com.brametro.weather.Utils.JsonHelper;
import com.brametro.weather.Utils.Models;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forecast extends AppCompatActivity {


    /**
     * Parallel lists: the weekday at index i belongs to the text at index i of arr_temp, and both
     * are added in the same loop step so their sizes match.
     */
    ArrayList<String> arr_date = new ArrayList<>();
    ArrayList<String> arr_temp = new ArrayList<>();
    ListView list;
    TextView tv;
    CityPreference city;
    Models model;
    /**
     * Dialog of the latest fetch; onPostExecute and onPause both dismiss it.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so inflated views pick it up; AppTheme is
        // used when nothing is stored.
        SharedPreferences preferences = getSharedPreferences("Theme", MODE_PRIVATE);
        int theme = preferences.getInt("Theme", R.style.AppTheme);
        setTheme(theme);

        setContentView(R.layout.activity_forecast);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Forecast");

        city = new CityPreference(Forecast.this);
        tv = (TextView)findViewById(R.id.text_wf);
        model = new Models(this);

        // getThemeId returns 0 when reflection fails, which matches no branch and leaves the
        // layout's own colors.
        if(getThemeId()==R.style.AppTheme) {
            tv.setTextColor(getResources().getColor(R.color.colorText));
            tv.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        else if(getThemeId()==R.style.AppTheme_Orange) {
            tv.setTextColor(getResources().getColor(R.color.orangeAccent));
            tv.setBackgroundColor(getResources().getColor(R.color.orangePrimaryDark));
        }

        else if(getThemeId()==R.style.AppTheme_Purple) {
            tv.setTextColor(getResources().getColor(R.color.purpleAccent));
            tv.setBackgroundColor(getResources().getColor(R.color.purplePrimaryDark));
        }

        else if(getThemeId()==R.style.AppTheme_Teal) {
            tv.setTextColor(getResources().getColor(R.color.tealAccent));
            tv.setBackgroundColor(getResources().getColor(R.color.tealPrimaryDark));
        }

        // Without a connection no task runs, so the list stays unbound and no dialog appears.
        if(model.isConnected())
            new FetchForecast().execute();

        else
            Toast.makeText(this, "Please connect to internet to access weather!", Toast.LENGTH_SHORT).show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_forecast, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.refresh) {
            // doInBackground only appends to these lists, so a refresh fills new ones. Otherwise each
            // day would be listed twice. The adapter keeps the lists it shows until onPostExecute.
            arr_date = new ArrayList<>();
            arr_temp = new ArrayList<>();
            new FetchForecast().execute();
        }

        else if(id == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only doInBackground runs off the UI thread; onPreExecute and onPostExecute run on it, so
     * views and the dialog are touched only there.
     */
    public class FetchForecast extends AsyncTask<String, String, String> {

        JSONObject obj;
        /**
         * Stays null unless "list" is read, which onPostExecute uses to tell that nothing was
         * parsed.
         */
        JSONArray data = null;
        /**
         * Hold the formatted bounds with degree sign and unit letter for the day being built.
         */
        String min,max;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(Forecast.this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Please Wait...");
            pd.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it while the lists are being filled.
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Forecast.this.getBaseContext());
                JsonHelper json = new JsonHelper();

                // Stores "C" on first use so every later read finds a stored unit.
                if(!sp.contains("unit"))
                    sp.edit().putString("unit","C").apply();

                // "C" requests metric units and "F" imperial; the matching letter is appended to
                // each value below.
                if(sp.getString("unit", "C").equals("C")) {
                    // The city is URL-encoded as UTF-8, so "New York" is sent as "New+York".
                    obj = json.getJSONFromUrl("http://api.openweathermap.org/data/2.5/forecast/daily?APPID=YOUR_API_KEY&q=" + URLEncoder.encode(city.getCity(), "UTF-8") + "&units=metric");
                    Log.e("Tag","http://api.openweathermap.org/data/2.5/forecast/daily?q=" + URLEncoder.encode(city.getCity(), "UTF-8") + "&units=metric");

                }

                else if(sp.getString("unit", "C").equals("F")) {
                    obj = json.getJSONFromUrl("http://api.openweathermap.org/data/2.5/forecast/daily?APPID=YOUR_API_KEY&q=" + URLEncoder.encode(city.getCity(), "UTF-8") + "&units=imperial");
                    Log.e("Tag","http://api.openweathermap.org/data/2.5/forecast/daily?q=" + URLEncoder.encode(city.getCity(), "UTF-8") + "&units=imperial");
                }

                // getJSONArray throws JSONException when the key is missing, and the catch below
                // then leaves data null.
                data = obj.getJSONArray("list");
                String temp;
                String final_date;
                String desc, description;

                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    JSONObject temp_obj = object.getJSONObject("temp");
                    JSONArray weather_arr = object.getJSONArray("weather");

                    // The unit was stored above, so the "metric" default does not come into play
                    // here.
                    if (sp.getString("unit","metric").equals("C")) {
                        // 0x00B0 is the degree sign, so a min of "12.5" becomes "12.5°C".
                        min = temp_obj.getString("min") + (char) 0x00B0 + "C";
                        max = temp_obj.getString("max") + (char) 0x00B0 + "C";
                    }

                    else if(sp.getString("unit","metric").equals("F")) {
                        min = temp_obj.getString("min") + (char) 0x00B0 + "F";
                        max = temp_obj.getString("max") + (char) 0x00B0 + "F";
                    }

                    // Only the first weather entry of each day supplies the description.
                    JSONObject weather_obj = weather_arr.getJSONObject(0);
                    description = weather_obj.getString("description");
                    // Upper-cases the first letter only: "light rain" becomes "Light rain".
                    desc = description.substring(0, 1).toUpperCase(Locale.ENGLISH) + description.substring(1);

                    // For example "10°C - 18°C   Light rain".
                    temp = min + " - " + max + "   " + desc;

                    // dt is in seconds since the epoch while Date takes milliseconds; the multiply
                    // is done in long, so it cannot overflow int.
                    Date date = new Date(object.getLong("dt") * 1000);
                    // "EEEE" gives the full English weekday name in the device time zone, such as
                    // "Monday".
                    SimpleDateFormat outFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                    final_date = outFormat.format(date);
                    arr_temp.add(temp);
                    arr_date.add(final_date);
                }

            }

            catch (JSONException e) {
                // Days appended before the failure stay in the lists and are still shown.
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The result is unused; onPostExecute reads the fields and lists instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            list = (ListView)findViewById(R.id.list_forecast);
            // Built from the current lists, which after a refresh are the newly filled ones.
            ArrayAdapter adapter = new ForecastAdapter(Forecast.this, arr_date, arr_temp);
            list.setAdapter(adapter);

            // data stays null when the reply has no list, e.g. for an unknown city.
            if(data == null)
                Toast.makeText(Forecast.this, "No weather data found!", Toast.LENGTH_SHORT).show();

            // Dismissed only after the list is bound, so the spinner covers the whole fetch.
            pd.dismiss();

            // Runs after every completed fetch, including refreshes.
            model.showAd();
        }
    }

    // Reads the current theme resource id through the hidden Context.getThemeResId()
    public int getThemeId() {
        try {
            // Any failure to find or call the method ends in the catch and a result of 0.
            Method method = Context.class.getMethod("getThemeResId");
            method.setAccessible(true);
            // Invoked on this activity; the boxed Integer result is unboxed on return.
            return (Integer) method.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation also applies to Up, since the home item calls onBackPressed.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void onPause() {
        super.onPause();

        // pd is null until the first fetch; dismissing here keeps the dialog from outliving the
        // window when leaving mid-fetch.
        if(pd!=null)
            pd.dismiss();
    }
}
