package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's People screen, which the account page starts. */
public class ForumPeopleActivity extends Activity {
}
