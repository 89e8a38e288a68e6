/*
 * Holds one module's identity and the state that ForumDataStore fills in. The helpers turn the raw
 * config strings into flags, and every flag is false while config is null.
 */
package com.wellaren.entity.forum;

/**
 * One forum module: its forum server, the forum's config (null until loaded) and the signed-in
 * account (null for a guest).
 */
public class ForumModule {
    public final long id;
    public String url;
    public Config config;
    public Account account;

    public ForumModule(long id, String url) {
        this.id = id;
        this.url = url;
    }

    /**
     * Checks the loaded account, not the store's session token, so the two sign-in checks can
     * disagree.
     */
    public boolean isSignedIn() {
        return account != null;
    }

    public boolean canSearchAsGuest() {
        // Only the exact string "1" counts; "true", "0" or null all give false.
        return config != null && "1".equals(config.allowGuestSearch);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    public boolean isMemberListDisabled() {
        return config != null && "1".equals(config.memberListDisabled);
    }

    /** The forum's settings, each "1" when on. */
    public static class Config {
        /**
         * allowSignUp and allowGuestPeople have no helper here and are read as raw strings.
         */
        public String allowSignUp;
        public String allowGuestPeople;
        public String allowGuestSearch;
        public String messageEnabled;
        public String conversationEnabled;
        public String memberListDisabled;
    }

    public static class Account {
        public String userName;
        public String avatarUrl;
        public String userId;
    }
}
