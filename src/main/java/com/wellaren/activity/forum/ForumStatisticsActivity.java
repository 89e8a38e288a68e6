package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's Statistics screen, which the account page starts. */
public class ForumStatisticsActivity extends Activity {
}
