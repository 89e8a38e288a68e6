/*
 * Shows a forum module's account state as two card lists, one for account actions and one for
 * forum actions, and sends taps on their rows to the matching forum activities. When the host
 * activity is created, the fragment reads the module id, hides both cards and starts
 * LoadAccountTask, which loads the module config and signs in or fetches the account as needed.
 * When that task finishes, it rebuilds both cards from the module's current state and invalidates
 * the options menu. A new load is started by the refresh item, by a result with request code 111
 * and by a finished sign-out. The cards, tasks and menu all share the appContext, moduleId and
 * module fields, which onCreate and onActivityCreated set.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.util.BackgroundTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.number.phone.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own SearchView listener, so submitting or closing the search field in the
 * options menu calls back into the methods below.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Set in onCreate and used everywhere else for the theme config, the forum store and the
     * credential store.
     */
    protected ApplicationContext appContext;
    /**
     * Comes from the fragment arguments; Bundle.getLong gives 0 when ARG_MODULE_ID is absent.
     */
    protected long moduleId;
    /**
     * Holds the most recent load so the refresh item can check whether one is still running before
     * starting another.
     */
    private LoadAccountTask loadTask;
    /**
     * Looked up once in onActivityCreated and shared by every inner class; card builders read its
     * live state when they are initialised, so each rebuilt card reflects sign-in changes.
     */
    private ForumModule module;
    /**
     * Card containers whose card is swapped on each finished load; they stay hidden until the
     * first load completes so no empty card shows.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;

    /**
     * Stays null until the menu is built; onQueryTextSubmit collapses it after starting a search.
     */
    protected MenuItem searchMenuItem = null;
    private SearchView searchView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set option menu
        setHasOptionsMenu(true);

        // The cast only succeeds when the app's Application class is ApplicationContext; otherwise
        // onCreate throws.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "DARK" picks the dark layout; any other theme value gets the light
        // one. The null parent means the root's layout params are not resolved against the
        // container.
        if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_account_dark, null);
        else
            return inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        module = appContext.forumStore.getModule(moduleId);

        // Looked up through the activity's view tree rather than getView(), so these ids must
        // resolve in the activity's hierarchy.
        accountCard = getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        forumCard = getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);
        // Load account
        loadTask = new LoadAccountTask();
        // Runs each time the host activity is created, so a configuration change also reloads the
        // account.
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        // Any failure in menu setup, such as an action bar color that Color.parseColor cannot
        // read, is reported and leaves the menu as inflated.
        try {
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
            // Initialize the menu items for search
            searchMenuItem = menu.findItem(R.id.menu_search);

            // Search is shown only inside MainActivity and only when searching is available
            if ((module.canSearchAsGuest() || module.isSignedIn()) && this.getActivity() instanceof MainActivity) {
                searchMenuItem.setVisible(true);

                searchView = (SearchView) searchMenuItem.getActionView();
                // This nested try lets the icon choice below still run when configuring the search
                // view fails.
                try {
                    /* Get the search info from the search manager */
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));

                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        // The searchable metadata of the hosting activity's component configures
                        // the view, so that activity must declare it for suggestions to work.
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }

                //Set Search Icon based on color
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.appConfig.theme.ActionBarBgColor)) == Color.WHITE) {
                    refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                searchMenuItem.setVisible(false);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Only one load runs at a time from this path: a tap while the current task is
                // unfinished is ignored.
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                    loadTask = new LoadAccountTask();
                    loadTask.execute();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 reloads here; every other result is passed to the superclass and
        // otherwise ignored.
        if (requestCode == 111) {
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Intent
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        // ForumSearchActivity receives the same module id plus the raw query text.
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);

        // Collapse the action view
        searchMenuItem.collapseActionView();

        // Returning true marks the query as handled, so SearchView does not fire its own search
        // intent as well.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to SearchView's default handling.
        return false;
    }

    @Override
    public final boolean onClose() {
        // Returning false lets SearchView clear and iconify itself as usual.
        return false;
    }

    /**
     * A new instance is built on every finished load, and its rows are decided from the module
     * state at init time.
     */
    public final class AccountCard extends CardWithList {

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            AccountHeaderCard header = new AccountHeaderCard(getContext());
            // The user name only replaces the generic title when signed in and non-empty;
            // otherwise imageUrl stays null and the header falls back to a themed default avatar.
            if (module.isSignedIn() && !TextUtils.isEmpty(module.account.userName)) {
                header.setTitle(module.account.userName);
                header.imageUrl = module.account.avatarUrl;
            } else {
                header.setTitle(getString(R.string.account));
            }
            return header;
        }

        @Override
        protected final void initCard() {
            setShadow(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            // The list is rebuilt on each init, so rows never accumulate across reloads.
            items = new ArrayList<>();

            // Rows follow sign-in state: a guest gets Sign in and possibly Sign up, while a
            // signed-in user gets optional Messages and Conversations rows, then Profile and Sign
            // out. For example, a signed-in user with messages enabled and conversations disabled
            // sees three rows: Messages, Profile, Sign out.
            if (!module.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.title = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            //Show SignUp only if not logged in and signup is allowed
            if (!module.isSignedIn() && module.config != null && module.config.allowSignUp != null
                    && module.config.allowSignUp.equals("1")) {
                AccountItem item = new AccountItem(this);
                item.title = getString(R.string.sign_up);
                item.action = "SIGNUP";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            if (module.isSignedIn() && module.isMessageEnabled()) {
                AccountItem item = new AccountItem(this);
                item.title = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (module.isSignedIn() && module.isConversationEnabled()) {
                AccountItem item = new AccountItem(this);
                item.title = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (module.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.title = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if (module.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.title = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public final View setupChildView(ListObject row, View view) {
            // Each child view must contain row_label, row_value and icon, or a
            // NullPointerException follows; no row built above sets value, so the value label
            // stays empty.
            TextView rowlabel = view.findViewById(R.id.row_label);
            TextView rowvalue = view.findViewById(R.id.row_value);
            ImageView imageview = view.findViewById(R.id.icon);
            AccountItem item = (AccountItem) row;
            rowlabel.setText(item.title);
            rowvalue.setText(item.value);
            imageview.setImageResource(item.iconRes);
            // Each row icon gets the same tint, with alpha 200 of 255.
            imageview.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int getChildLayoutId() {
            // Same exact-"DARK" rule as onCreateView, so rows match the fragment layout's theme.
            if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        private List<ListObject> items;

        /**
         * Header that shows an avatar next to the title, using the same header layout as the forum
         * card.
         */
        public final class AccountHeaderCard extends CardHeader {
            public String imageUrl;

            public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {

                if (view != null) {
                    //Retrieve elements
                    SimpleDraweeView simpleDraweeView = view.findViewById(R.id.card_header_ico);
                    if (simpleDraweeView != null) {
                        // A null or empty URL loads the bundled default avatar for the current
                        // theme instead of leaving the icon blank.
                        if (TextUtils.isEmpty(imageUrl)) {
                            try {
                                if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(
                                                    UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
                                    // With autoplay off, an animated avatar does not start playing
                                    // on its own; passing the old controller lets Fresco reuse the
                                    // view's previous controller.
                                    builder.setAutoPlayAnimations(false);
                                    simpleDraweeView.setController(builder
                                            .setOldController(simpleDraweeView.getController()).build());
                                } else {
                                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(
                                                    UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
                                    builder.setAutoPlayAnimations(false);
                                    simpleDraweeView.setController(builder
                                            .setOldController(simpleDraweeView.getController()).build());
                                }
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        } else {
                            try {
                                // A remote avatar URL is parsed directly; any exception while
                                // building the request is reported and the view keeps whatever it
                                // showed before.
                                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build());
                                builder.setAutoPlayAnimations(false);
                                simpleDraweeView.setController(builder
                                        .setOldController(simpleDraweeView.getController()).build());
                            } catch (Exception ex) {
                                ErrorReporter.report(ex);
                            }
                        }
                    }

                    //Retrieve textView and set header title
                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // mTitle holds the text given to setTitle in initCardHeader, either the
                        // user name or the generic account label.
                        title.setText(mTitle);
                        if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK"))
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));

                    }
                }
            }
        }

        /**
         * A click is dispatched on the action string, which must match the values set in
         * initChildren(). An action that matches no branch does nothing.
         */
        public final class AccountItem extends DefaultListObject {
            public String title;
            public String value;
            public String action;
            public int iconRes;

            public AccountItem(Card parent) {
                super(parent);
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject row) {
                        // The listener receives the tapped row, cast back to AccountItem to read
                        // its action.
                        AccountItem item = (AccountItem) row;

                        if (item.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.action.equals("PROFILE")) {
                            // Sign-in state is checked again because it may have changed after the
                            // row was built; the profile screen gets the account's user name and
                            // id.
                            if (module.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", module.account.userName);
                                intent.putExtra("ARG_USER_ID", module.account.userId);
                                getActivity().startActivity(intent);
                            }
                        } else if (item.action.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // The request goes through the hosting activity rather than the
                            // fragment, with request code 3.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Also requested through the hosting activity, with request code 7.
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.action.equals("SIGNOUT")) {
                            // The negative button has no listener, so No only dismisses the
                            // dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            // The in-memory account and the stored user name and
                                            // password are cleared first, so the reload
                                            // SignOutTask triggers finds neither an account nor
                                            // saved credentials.
                                            module.account = null;
                                            appContext.credentialStore.setUserName(module, null);
                                            appContext.credentialStore.setPassword(module, null);
                                            // SignOutTask runs asynchronously, so
                                            // refreshNavigation runs before the store has cleared
                                            // the account and session. Another host gets its cards
                                            // rebuilt by SignOutTask.
                                            new SignOutTask().execute();
                                            if (getActivity() instanceof MainActivity)
                                                ((MainActivity) getActivity()).refreshNavigation();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Second card, rebuilt on every finished load like AccountCard; its rows hold forum-wide
     * actions.
     */
    public final class ForumCard extends CardWithList {

        public ForumCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            ForumHeaderCard header = new ForumHeaderCard(getContext());
            header.setTitle(getString(R.string.forum));
            return header;
        }

        @Override
        protected final void initCard() {
            setShadow(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            items = new ArrayList<>();

            // People needs the loaded config; guests see it only when the config flag is "1"
            if (module.config != null && !module.isMemberListDisabled()
                    && ("1".equals(module.config.allowGuestPeople) || module.isSignedIn())) {
                ForumItem item = new ForumItem(this);
                item.title = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            // Statistics is added unconditionally, so the forum card always has at least one row;
            // a guest on a module whose allowGuestPeople flag is "0" sees only this row.
            ForumItem item = new ForumItem(this);
            item.title = getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        @Override
        public final View setupChildView(ListObject row, View view) {
            // Same child-view contract and tint as AccountCard's rows.
            TextView rowlabel = view.findViewById(R.id.row_label);
            TextView rowvalue = view.findViewById(R.id.row_value);
            ImageView imageview = view.findViewById(R.id.icon);
            ForumItem item = (ForumItem) row;
            rowlabel.setText(item.title);
            rowvalue.setText(item.value);
            imageview.setImageResource(item.iconRes);
            imageview.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int getChildLayoutId() {
            // Uses the same row layouts as the account card, chosen by the same theme rule.
            if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        private List<ListObject> items;

        /**
         * Header for the forum card; it shares the header layout with the account header.
         */
        public final class ForumHeaderCard extends CardHeader {
            public String imageUrl;

            public ForumHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {

                if (view != null) {
                    //Retrieve elements
                    SimpleDraweeView simpleDraweeView = view.findViewById(R.id.card_header_ico);
                    if (simpleDraweeView != null) {
                        // Unlike the account header, an empty URL hides the icon. initCardHeader()
                        // above never sets imageUrl.
                        if (TextUtils.isEmpty(imageUrl)) {
                            simpleDraweeView.setVisibility(View.GONE);
                        } else {
                            try {
                                // Any failure while parsing or loading the URL is reported and
                                // leaves the icon as it was.
                                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build());
                                builder.setAutoPlayAnimations(false);
                                simpleDraweeView.setController(builder
                                        .setOldController(simpleDraweeView.getController()).build());
                            } catch (Exception ex) {
                                ErrorReporter.report(ex);
                            }
                        }
                    }

                    //Retrieve textView and set header title
                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // mTitle is the forum label set in initCardHeader.
                        title.setText(mTitle);
                        if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK"))
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));

                    }
                }
            }
        }

        /**
         * Row type for the forum card, dispatched on its action string in the same way as
         * AccountItem.
         */
        public final class ForumItem extends DefaultListObject {
            public String title;
            public String value;
            public String action;
            public int iconRes;

            public ForumItem(Card parent) {
                super(parent);
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject row) {
                        ForumItem item = (ForumItem) row;
                        // Only the two actions ForumCard builds are handled; both open a screen
                        // for the same module id.
                        if (item.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads the module config and account, then rebuilds both cards and refreshes the menu. Each
     * run is a new instance because the refresh check reads the status of the last one.
     */
    private final class LoadAccountTask extends BackgroundTask {
        @Override
        protected final Object doInBackground() {
            // Get account
            return loadAccount();
        }

        /**
         * Each step runs only when its data is missing: with both config and account already
         * loaded, a refresh calls no store method and only rebuilds the cards from the current
         * state.
         */
        private Boolean loadAccount() {
            try {
                // Load Setting
                if (module.config == null) {
                    // The config is fetched only while it is still null, so later loads reuse it.
                    appContext.forumStore.loadConfig(moduleId);
                }

                // Sign-in is attempted only when the store reports no session; then the account is
                // fetched either way. A guest with no saved credentials still reaches signIn with
                // whatever the credential store returns.
                if (module.account == null) {
                    // Sign in
                    if (!appContext.forumStore.isSignedIn()) {
                        // Get user/password
                        String username = appContext.credentialStore.getUserName(module);
                        String password = appContext.credentialStore.getPassword(module);
                        // Sign in
                        appContext.forumStore.signIn(username, password);
                    }

                    // Get account
                    appContext.forumStore.fetchAccount(moduleId);
                }

                // False means some step threw; steps that ran before the failure keep their
                // effect, and the cards are still rebuilt from whatever state the module has.
                return true;
            } catch (Exception e) {
                ErrorReporter.report(e);
                return false;
            }
        }

        @Override
        protected final void onPreExecute() {
            // getView() can be null when the fragment has no view yet; the resulting exception is
            // reported and the spinner is simply not shown.
            try {
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The fragment may have been detached while loading; building cards then would need a
            // context and views it no longer has.
            if (!isAdded())
                return;

            AccountCard newAccountCard = new AccountCard(appContext);
            newAccountCard.init();
            // The first load attaches a card to the empty container; later loads replace the
            // existing one.
            if (accountCard.getCard() == null) {
                accountCard.setCard(newAccountCard);
            } else {
                accountCard.replaceCard(newAccountCard);
            }
            accountCard.setVisibility(View.VISIBLE);

            ForumCard newForumCard = new ForumCard(appContext);
            newForumCard.init();
            if (forumCard.getCard() == null) {
                forumCard.setCard(newForumCard);
            } else {
                forumCard.replaceCard(newForumCard);
            }

            forumCard.setVisibility(View.VISIBLE);
            // The menu was built before the load, so search follows the loaded config and sign-in.
            getActivity().invalidateOptionsMenu();

            // Hide progressbar
            try {
                if (getView() != null) {
                    ProgressBar progressBar = getView().findViewById(R.id.progress);
                    // A view animation does not change visibility, so the listener sets the bar to
                    // GONE when the fade ends; otherwise it would reappear.
                    Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    a.setAnimationListener(new HideProgressListener(progressBar));
                    progressBar.startAnimation(a);
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Hides the progress bar once its fade-out animation finishes; the other callbacks do nothing.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar p) {
            progressBar = p;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Clears the stored account and session for this module, then reloads the cards if the
     * fragment is still attached.
     */
    private final class SignOutTask extends BackgroundTask {
        private boolean cleared;

        @Override
        protected final Object doInBackground() {
            // The store clears the account for this module id before the session fields are
            // cleared; the outcome is kept in cleared, which nothing here reads.
            cleared = appContext.forumStore.clearAccount(moduleId);
            appContext.forumStore.session = null;
            appContext.forumStore.sessionToken = null;
            return null;
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                // The result is not used. A fragment that is still attached loads again, so
                // its cards show the guest rows.
                if (!isAdded())
                    return;
                loadTask = new LoadAccountTask();
                loadTask.execute();
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
