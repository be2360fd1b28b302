package com.evsafen.weather.activity;

import com.evsafen.ui.activity.JieUIActivity;

/**
 * The base of an app's main screen.
 */
public class JieWeatherMainActivity extends JieUIActivity {
}
