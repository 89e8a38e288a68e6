/*
 * Parses the app config JSON: a required theme object holding two colour strings, and a forums
 * array whose entries each need an id and a url, kept in file order.
 */
package com.wellaren.entity;

import com.wellaren.entity.forum.ForumModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app config: the theme and the forum modules, each with the URL of its forum server.
 */
public final class AppConfig {
    public final Theme theme = new Theme();
    public final List<ForumModule> modules = new ArrayList<>();

    public AppConfig(JSONObject json) throws JSONException {
        JSONObject theme = json.getJSONObject("theme");
        this.theme.PrimaryBgColor = theme.getString("PrimaryBgColor");
        this.theme.ActionBarBgColor = theme.getString("ActionBarBgColor");
        // A missing key or a wrong type throws JSONException, which ApplicationContext turns into
        // a startup failure.
        JSONArray forums = json.getJSONArray("forums");
        for (int i = 0; i < forums.length(); i++) {
            // MainActivity relies on this list order when it picks the first module.
            modules.add(new ForumModule(forums.getJSONObject(i).getLong("id"), forums.getJSONObject(i).getString("url")));
        }
    }

    public static final class Theme {
        /** "DARK" for the dark layouts, anything else for the light ones. */
        public String PrimaryBgColor;
        /** A colour for Color.parseColor. */
        public String ActionBarBgColor;
    }
}
