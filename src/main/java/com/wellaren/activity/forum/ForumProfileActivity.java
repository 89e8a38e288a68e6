package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's Profile screen, which the account page starts. */
public class ForumProfileActivity extends Activity {
}
