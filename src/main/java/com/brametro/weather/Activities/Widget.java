package com.brametro.weather.Activities;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.brametro.weather.R;
import com.brametro.weather.Utils.FetchWeather;

/**
 * Large home-screen widget: the current temperature, min and max, and the description that the
 * last fetch stored in the "Temp" preferences.
 */
public class Widget extends AppWidgetProvider {

    int getLayout() {
        return R.layout.widget;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sp = context.getSharedPreferences("Temp", Context.MODE_PRIVATE);
        for (int appWidgetId : appWidgetIds) {
            // A layout without one of these views (the small widget has no min and max) skips it.
            RemoteViews views = new RemoteViews(context.getPackageName(), getLayout());
            views.setTextViewText(R.id.widget_current, sp.getString("Current", ""));
            views.setTextViewText(R.id.widget_temp, sp.getString("Temp", ""));
            views.setTextViewText(R.id.widget_desc, sp.getString("Desc", ""));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // Fetches fresh values into "Temp" for the next update.
        new FetchWeather(context).execute();
    }
}
