package com.renriro.app;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public class ZmActivity extends AppCompatActivity {
}
