/*
 * Talks JSON over HTTP to each module's forum server and keeps what comes back. Config and account
 * land on the ForumModule objects, while the session and token are held here and shared by all
 * modules. getModule also sets the current module, so it must run before signIn, and fetchAccount
 * sends the token that signIn stored.
 */
package com.wellaren.data;

import com.wellaren.entity.forum.ForumModule;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The forum modules and the session with their forum servers, over HTTP. getModule makes a module
 * the current one, which signIn and isSignedIn act on.
 */
public class ForumDataStore {
    public String session;
    public String sessionToken;
    private final Map<Long, ForumModule> modules = new LinkedHashMap<>();
    /**
     * Set only by getModule and null until then, which keeps isSignedIn false.
     */
    private ForumModule current;

    public ForumDataStore(List<ForumModule> modules) {
        for (ForumModule module : modules) {
            // Map order follows the config; a repeated id keeps the later module.
            this.modules.put(module.id, module);
        }
    }

    public ForumModule getModule(long id) {
        current = modules.get(id);
        return current;
    }

    public void loadConfig(long id) throws IOException, JSONException {
        ForumModule module = modules.get(id);
        JSONObject json = request(module, "config", null);
        ForumModule.Config config = new ForumModule.Config();
        // optString with a null fallback leaves a missing key null, which ForumModule's helpers
        // read as off.
        config.allowSignUp = json.optString("allowSignUp", null);
        config.allowGuestPeople = json.optString("allowGuestPeople", null);
        config.allowGuestSearch = json.optString("allowGuestSearch", null);
        config.messageEnabled = json.optString("messageEnabled", null);
        config.conversationEnabled = json.optString("conversationEnabled", null);
        config.memberListDisabled = json.optString("memberListDisabled", null);
        module.config = config;
    }

    public boolean isSignedIn() {
        return current != null && sessionToken != null;
    }

    /** Throws when the server refuses the user name and password, or can't be reached. */
    public void signIn(String user, String password) throws IOException, JSONException {
        // Without a prior getModule, current is null and building the URL throws
        // NullPointerException.
        JSONObject json = request(current, "signin", new JSONObject().put("user", user).put("password", password));
        session = json.getString("session");
        sessionToken = json.getString("token");
    }

    public void fetchAccount(long id) throws IOException, JSONException {
        ForumModule module = modules.get(id);
        // The token goes into the query string as it stands, so before any sign-in the path reads
        // "token=null".
        JSONObject json = request(module, "account?token=" + sessionToken, null);
        ForumModule.Account account = new ForumModule.Account();
        account.userName = json.getString("userName");
        account.userId = json.getString("userId");
        account.avatarUrl = json.optString("avatarUrl", null);
        module.account = account;
    }

    /** Drops the module's account; true when there was one. */
    public boolean clearAccount(long id) {
        ForumModule module = modules.get(id);
        // An id missing from the map throws NullPointerException here.
        boolean had = module.account != null;
        module.account = null;
        return had;
    }

    private static JSONObject request(ForumModule module, String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(module.url + "/" + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Turning on output makes HttpURLConnection send the body as a POST; with no body the
        // request stays a GET.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        // For an error status getInputStream throws IOException, which is how a refused sign-in
        // reaches the caller; an empty body makes Scanner.next throw NoSuchElementException.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            connection.disconnect();
        }
    }
}
