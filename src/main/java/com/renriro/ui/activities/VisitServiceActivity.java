package com.renriro.ui.activities;

import android.os.Bundle;

import com.renriro.R;
import com.renriro.app.ZmActivity;

/**
 * Started from a visit card; nothing in the app says yet what it shows.
 */
public class VisitServiceActivity extends ZmActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plain_screen);
    }
}
