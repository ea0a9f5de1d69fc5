package com.brametro.weather.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.brametro.weather.R;
import com.brametro.weather.Utils.CityPreference;
import com.brametro.weather.Utils.Models;

public class Settings extends AppCompatActivity {

    // Index i of the unit and theme radio groups stands for UNITS[i], THEMES[i] and THEMES_NO_AB[i].
    static final String[] UNITS = {"C", "F"};
    static final int[] THEMES = {R.style.AppTheme, R.style.AppTheme_Orange, R.style.AppTheme_Purple, R.style.AppTheme_Teal};
    static final int[] THEMES_NO_AB = {R.style.AppTheme_NoActionBar_, R.style.AppTheme_Orange_NoActionBar,
            R.style.AppTheme_Purple_NoActionBar, R.style.AppTheme_Teal_NoActionBar};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(getSharedPreferences("Theme", MODE_PRIVATE).getInt("Theme", R.style.AppTheme));
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Settings");

        final EditText city = (EditText) findViewById(R.id.city);
        Button setCity = (Button) findViewById(R.id.set_city);
        setCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CityPreference(Settings.this).setCity(city.getText().toString().trim());
                restartMain();
            }
        });

        RadioGroup unit = (RadioGroup) findViewById(R.id.unit);
        unit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Settings.this);
                sp.edit().putString("unit", UNITS[group.indexOfChild(group.findViewById(checkedId))]).apply();
                restartMain();
            }
        });

        RadioGroup theme = (RadioGroup) findViewById(R.id.theme);
        theme.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int i = group.indexOfChild(group.findViewById(checkedId));
                getSharedPreferences("Theme", MODE_PRIVATE).edit()
                        .putInt("Theme", THEMES[i]).putInt("Theme.NoAB", THEMES_NO_AB[i]).apply();
                restartMain();
            }
        });

        Button info = (Button) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Models(Settings.this).showInfoDialog();
            }
        });
    }

    // The main screen is started again, so it fetches with the new city and unit and applies the theme.
    void restartMain() {
        startActivity(new Intent(Settings.this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }
}
