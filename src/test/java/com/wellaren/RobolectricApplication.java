/*
 * Lets the app start under Robolectric by pointing the native library folder at the data folder.
 */
package com.wellaren;

import com.wellaren.context.ApplicationContext;

/**
 * The app under Robolectric (robolectric.properties names it): Robolectric gives the app no native
 * library folder, and the image library's loader needs one, so the data folder stands for it.
 */
public class RobolectricApplication extends ApplicationContext {
    @Override
    public void onCreate() {
        // Must run before super.onCreate, which initialises Fresco.
        getApplicationInfo().nativeLibraryDir = getApplicationInfo().dataDir;
        super.onCreate();
    }
}
