/*
 * Downloads the current weather for the saved city on a background thread and then, back on the UI
 * thread, stores formatted readings in the private "Temp" preferences. doInBackground picks metric
 * or imperial units from the "unit" default preference, fetches and parses the JSON into the
 * string fields, and always returns null. onPostExecute reads those fields and writes the "Temp",
 * "Desc" and "Current" keys.
 */
package com.brametro.weather.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*****
 * This class fetches the current weather data from the openweathermap API
 * and stores it in the "Temp" shared preferences.
 *****/
public class FetchWeather extends AsyncTask<String, String, String> {

    /**
     * These are set by doInBackground in the order description, current, max, min, and read by
     * onPostExecute. A parse error leaves the later ones null, so a non-null min means all of them
     * were set.
     */
    String str_current_temp;
    String str_temp_min;
    String str_temp_max;
    String str_desc;
    Context context;
    JSONObject obj;

    public FetchWeather(Context context){
        this.context = context;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... strings) {
        try{
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            JsonHelper json = new JsonHelper();
            CityPreference city = new CityPreference(context);
            if (sp.getString("unit", "C").equals("C")) {
                // The city is URL-encoded so that names with spaces or commas fit the query, e.g.
                // "Mumbai,IN" becomes "Mumbai%2CIN".
                obj = json.getJSONFromUrl("http://api.openweathermap.org/data/2.5/weather?APPID=YOUR_API_KEY&q=" + URLEncoder.encode(city.getCity(), "UTF-8") + "&units=metric");
            } else if (sp.getString("unit", "C").equals("F")) {
                obj = json.getJSONFromUrl("http://api.openweathermap.org/data/2.5/weather?APPID=YOUR_API_KEY&q=" + URLEncoder.encode(city.getCity(), "UTF-8") + "&units=imperial");
            }
            JSONArray weather_arr = obj.getJSONArray("weather");
            JSONObject weather_obj = weather_arr.getJSONObject(0);

            str_desc = weather_obj.getString("description");

            JSONObject main_obj = obj.getJSONObject("main");

            // Locale.ENGLISH keeps a dot as the decimal separator on any device locale, e.g. 21.5
            // becomes "21.50".
            str_current_temp = String.format(Locale.ENGLISH, "%.2f", main_obj.getDouble("temp"));

            str_temp_max = String.format(Locale.ENGLISH, "%.2f", main_obj.getDouble("temp_max"));

            str_temp_min = String.format(Locale.ENGLISH, "%.2f", main_obj.getDouble("temp_min"));


        }catch (JSONException e){
            e.printStackTrace();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // nothing was loaded, e.g. the city was not found, so the last reading stays
        if (str_desc == null || str_temp_min == null)
            return;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = context.getSharedPreferences("Temp", Context.MODE_PRIVATE).edit();
        // The unit letter is appended after a degree sign, e.g. a minimum of 18.00 with unit C
        // gives "18.00°C", and the "Temp" key holds the min and max on two lines.
        String min_text = String.format(str_temp_min+"\u00B0"+"%s", sp.getString("unit", "C"));
        String max_text = String.format(str_temp_max+"\u00B0"+"%s", sp.getString("unit", "C"));
        ed.putString("Temp", min_text+"\n"+max_text);
        ed.putString("Desc", str_desc);
        ed.putString("Current", String.format(str_current_temp+"\u00B0"+"%s", sp.getString("unit", "C")));
        ed.apply();
    }
}
