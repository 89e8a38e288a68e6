/*
 * Starts the app's only screen. It colours the action bar from the config theme and fills the
 * content area with a ForumAccountFragment for the first configured forum module, and
 * refreshNavigation can swap that page for a fresh one.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The start: shows the account page of the app config's forum module.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.appConfig.theme.ActionBarBgColor)));
        // On a re-creation the fragment manager restores the earlier page, so only a first start
        // builds one.
        if (savedInstanceState == null) {
            refreshNavigation();
        }
    }

    /** Shows the module's page afresh, so that it follows the current sign-in state. */
    public void refreshNavigation() {
        Bundle args = new Bundle();
        // Needs at least one module in the config, or an empty list throws
        // IndexOutOfBoundsException.
        args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).appConfig.modules.get(0).id);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
