package com.brametro.weather.Activities;

import org.junit.Test;

/**
 * The README's start: MainActivity under Robolectric against the weather stand-in, printing what
 * the main screen shows once its fetch is done. Run with mvn -B test -Dtest=MainScreen.
 */
public class MainScreen extends WeatherTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = startMain();
        System.out.println(main.location.getText() + "\n" + main.img.getText() + "  " + main.main.getText()
                + "\n" + main.desc.getText() + "\n" + main.current_temp.getText() + "\n" + main.temp_max.getText()
                + "\n" + main.temp_min.getText() + "\n" + main.humidity.getText() + "\n" + main.pressure.getText()
                + "\n" + main.wind_speed.getText() + "\n" + main.last_updated.getText());
    }
}
