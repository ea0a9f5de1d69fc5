/*
 * Keeps the chosen city in the private "City" preferences file under the key "city".
 */
package com.brametro.weather.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CityPreference {
    SharedPreferences sp;

    public CityPreference(Context context){
        sp = context.getSharedPreferences("City", Context.MODE_PRIVATE);
    }

    public void setCity(String city){
        sp.edit().putString("city", city).apply();
    }

    public String getCity(){
        // Until a city has been saved, this returns "Mumbai,IN".
        return sp.getString("city", "Mumbai,IN");
    }
}
