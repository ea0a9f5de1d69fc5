package com.brametro.weather.Activities;

import com.brametro.weather.R;

/**
 * Small home-screen widget: the current temperature and the description.
 */
public class WidgetSmall extends Widget {

    @Override
    int getLayout() {
        return R.layout.widget_small;
    }
}
