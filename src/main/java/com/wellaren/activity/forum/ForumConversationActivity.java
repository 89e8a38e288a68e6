package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's Conversation screen, which the account page starts. */
public class ForumConversationActivity extends Activity {
}
