package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's Message screen, which the account page starts. */
public class ForumMessageActivity extends Activity {
}
