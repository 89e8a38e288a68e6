/*
 * Sets up the shared app state once per process: the image library first, then the config parsed
 * from the bundled JSON asset, then the forum and credential stores built on that config.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.data.CredentialStore;
import com.wellaren.data.ForumDataStore;
import com.wellaren.entity.AppConfig;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The application: starts the image library and holds the app config (from the asset
 * app_config.json), the forum data store and the saved credentials.
 */
public class ApplicationContext extends Application {
    public AppConfig appConfig;
    public ForumDataStore forumStore;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        try (InputStream in = getAssets().open("app_config.json")) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            appConfig = new AppConfig(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        } catch (Exception e) {
            // Any read or parse failure ends startup, since both stores below need the config.
            throw new IllegalStateException("app_config.json can't be read", e);
        }
        forumStore = new ForumDataStore(appConfig.modules);
        credentialStore = new CredentialStore(this);
    }
}
