package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's SignIn screen, which the account page starts. */
public class ForumSignInActivity extends Activity {
}
