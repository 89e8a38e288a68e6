/*
 * Keeps each module's credentials in the private "credentials" preferences file, one key per
 * value.
 */
package com.wellaren.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModule;

/**
 * The user name and password saved for each forum module. Setting null removes them.
 */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumModule module) {
        // Keys carry the module id, so module 1 uses "user_1" and "password_1"; a missing key
        // reads as null.
        return preferences.getString("user_" + module.id, null);
    }

    public String getPassword(ForumModule module) {
        return preferences.getString("password_" + module.id, null);
    }

    public void setUserName(ForumModule module, String userName) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        preferences.edit().putString("user_" + module.id, userName).apply();
    }

    public void setPassword(ForumModule module, String password) {
        preferences.edit().putString("password_" + module.id, password).apply();
    }
}
