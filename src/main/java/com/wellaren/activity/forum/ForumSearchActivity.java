package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's Search screen, which the account page starts. */
public class ForumSearchActivity extends Activity {
}
