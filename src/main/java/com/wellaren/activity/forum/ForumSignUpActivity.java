package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's SignUp screen, which the account page starts. */
public class ForumSignUpActivity extends Activity {
}
