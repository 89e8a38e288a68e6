package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's Settings screen, which the account page starts. */
public class ForumSettingsActivity extends Activity {
}
