package io.jalrivik.basic.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's screens.
 */
public class BaseAppCompactActivity extends AppCompatActivity {
}
