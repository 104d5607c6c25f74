package com.renriro.ui.activities;

import com.renriro.app.ZmActivity;

/**
 * Started from a visit card; nothing in the app says yet what it shows.
 */
public class ScheduleVisit extends ZmActivity {
}
