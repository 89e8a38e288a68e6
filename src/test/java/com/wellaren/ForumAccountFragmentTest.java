/*
 * Checks the account page hosted by MainActivity against a local ForumServer built from the
 * stubs/server/forum files, which is started and stopped for every test with module 1 pointed at
 * it. Tests set state through the credential store, the server's config map and the theme, then
 * open the activity and drive rows, menu items and dialogs. After that they call settle and read
 * each card back as its header and row labels. Reported errors are counted from the ErrorReporter
 * log tag, and hold() uses the single BackgroundTask thread to freeze a load midway.
 */
package com.wellaren;

import static com.wellaren.StartMainActivity.card;
import static com.wellaren.StartMainActivity.settle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.number.phone.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.util.BackgroundTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import forum.ForumServer;

/** The jobs of the account page, from MainActivity, against the stand-in forum server. */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    private ForumServer server;
    private ApplicationContext app;
    private ForumModule module;

    /**
     * The app config must list a forum with id 1, or module is null and the url assignment throws;
     * getModule also makes this module the store's current one.
     */
    @Before
    public void startServer() throws Exception {
        server = new ForumServer(new File("stubs/server/forum"), 0);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        module = app.forumStore.getModule(1);
        module.url = "http://127.0.0.1:" + server.port();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Tests call this before the activity opens, so the page's first load signs in with these
     * values; the refresh tests call it afterwards instead.
     */
    private void saveCredentials(String user, String password) {
        app.credentialStore.setUserName(module, user);
        app.credentialStore.setPassword(module, password);
    }

    /**
     * setup takes the activity through create, start and resume, and settle then waits for the
     * loads it starts.
     */
    private MainActivity open() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Holds the background tasks started after it until the latch is released. */
    private static CountDownLatch hold() {
        final CountDownLatch latch = new CountDownLatch(1);
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        return latch;
    }

    private static void click(Activity activity, int cardId, String label) {
        ViewGroup card = activity.findViewById(cardId);
        // Index 0 is the card header, so the search starts at the first row and clicks the first
        // row whose label matches exactly.
        for (int i = 1; i < card.getChildCount(); i++) {
            if (((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString().equals(label)) {
                card.getChildAt(i).performClick();
                return;
            }
        }
        // The test fails here when no row has the label.
        throw new AssertionError("no row " + label);
    }

    private static void refresh(Activity activity) {
        // Acts like a tap on the refresh item of the options menu.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
    }

    private static int reported() {
        // Counts the ErrorReporter.report calls made so far in this test, since each call logs one
        // entry under that tag.
        return ShadowLog.getLogsForTag("ErrorReporter").size();
    }

    /** Whether the account card's header shows the image at the Uri. */
    private static boolean showsAvatar(Activity activity, Uri uri) {
        // The avatar sits in the header view, child 0 of the account card; the check compares
        // image requests built for the Uri, not loaded images.
        View header = ((ViewGroup) activity.findViewById(R.id.card_account)).getChildAt(0);
        DraweeController controller = ((SimpleDraweeView) header.findViewById(R.id.card_header_ico)).getController();
        return controller.isSameImageRequest(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(uri)).build());
    }

    /** The account page hosted by a plain activity, not MainActivity. */
    private static AppCompatActivity openInAnotherHost() throws InterruptedException {
        // Uses the same argument key and module id as MainActivity, but inside a bare
        // AppCompatActivity, so a test can check what the page does without MainActivity around
        // it.
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", 1);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        AppCompatActivity other = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        other.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        settle();
        return other;
    }

    private void assertStarted(Class<?> screen, Intent intent) {
        // Checks the target class and that ARG_MODULE_ID is 1; a missing extra reads as the
        // default 0 and fails.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void showsTheCardsOnceTheAccountIsLoaded() throws Exception {
        saveCredentials("alice", "wonderland");
        // The hold starts before the activity, so the page's load waits in the queue: progress
        // shows and the account card stays gone until the latch is released.
        CountDownLatch latch = hold();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
        latch.countDown();
        settle();
        // With no config change the server reports sign-up as "1", and the saved user is now
        // loaded.
        assertEquals("1", module.config.allowSignUp);
        assertEquals("alice", module.account.userName);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_account).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_forum).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void guestSeesSignInAndSignUp() throws Exception {
        MainActivity activity = open();
        assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
        // Without the DARK theme, a guest's header shows the light default avatar resource.
        assertTrue(showsAvatar(activity, UriUtil.getUriForResourceId(R.drawable.default_avatar_light)));
    }

    @Test
    public void signedInUserSeesNameAvatarAndRows() throws Exception {
        saveCredentials("alice", "wonderland");
        MainActivity activity = open();
        assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), card(activity, R.id.card_account));
        // A signed-in header shows an avatar Uri under the module's url.
        assertTrue(showsAvatar(activity, Uri.parse(module.url + "/alice.png")));
    }

    @Test
    public void forumCardShowsPeopleAndStatistics() throws Exception {
        MainActivity activity = open();
        assertEquals(asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
    }

    @Test
    public void guestRowsStartSignInAndSignUpForResult() throws Exception {
        MainActivity activity = open();
        click(activity, R.id.card_account, "Sign in");
        // Sign in and sign up go through startActivityForResult with request codes 3 and 7. peek
        // reads the intent and get then removes it, so the next click is read fresh.
        assertStarted(ForumSignInActivity.class, shadowOf(activity).peekNextStartedActivityForResult().intent);
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        click(activity, R.id.card_account, "Sign up");
        assertStarted(ForumSignUpActivity.class, shadowOf(activity).peekNextStartedActivityForResult().intent);
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void rowsOpenTheModuleScreens() throws Exception {
        saveCredentials("alice", "wonderland");
        // Set before open; the screens below are read from the application's queue of started
        // activities.
        app.getApplicationInfo().targetSdkVersion = 35;
        MainActivity activity = open();
        click(activity, R.id.card_account, "Messages");
        assertStarted(ForumMessageActivity.class, shadowOf(app).getNextStartedActivity());
        click(activity, R.id.card_account, "Conversations");
        assertStarted(ForumConversationActivity.class, shadowOf(app).getNextStartedActivity());
        click(activity, R.id.card_account, "Profile");
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertStarted(ForumProfileActivity.class, profile);
        // Profile also carries the account's user name and the user id the server gave, 17 here.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("17", profile.getStringExtra("ARG_USER_ID"));
        click(activity, R.id.card_forum, "People");
        assertStarted(ForumPeopleActivity.class, shadowOf(app).getNextStartedActivity());
        click(activity, R.id.card_forum, "Statistics");
        assertStarted(ForumStatisticsActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signOutAsksThenClearsTheAccountAndShowsTheGuestRows() throws Exception {
        saveCredentials("alice", "wonderland");
        MainActivity activity = open();
        click(activity, R.id.card_account, "Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel closes the dialog and leaves the account in place; only the positive button signs
        // out.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("alice", module.account.userName);
        click(activity, R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Signing out clears both saved credentials and the store's session and token, and the
        // card falls back to the guest rows.
        assertNull(app.credentialStore.getUserName(module));
        assertNull(app.credentialStore.getPassword(module));
        assertNull(app.forumStore.sessionToken);
        assertNull(app.forumStore.session);
        assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));

        saveCredentials("alice", "wonderland");
        // The same sign-out must also rebuild the page when it sits in another host.
        AppCompatActivity other = openInAnotherHost();
        click(other, R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(asList("Account", "Sign in", "Sign up"), card(other, R.id.card_account));
    }

    @Test
    public void refreshLoadsAgain() throws Exception {
        MainActivity activity = open();
        // The credentials are saved after the first guest load, so only the refresh can sign in;
        // the header then shows the user name.
        saveCredentials("alice", "wonderland");
        refresh(activity);
        settle();
        assertEquals("alice", card(activity, R.id.card_account).get(0));
    }

    @Test
    public void refreshDoesNothingWhileALoadRuns() throws Exception {
        CountDownLatch latch = hold();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Refresh is pressed while the held load is still queued; after release, exactly one
        // reported error is expected.
        refresh(activity);
        latch.countDown();
        settle();
        assertEquals(1, reported());
    }

    @Test
    public void searchOpensTheSearchScreenAndCollapses() throws Exception {
        app.getApplicationInfo().targetSdkVersion = 35;
        MainActivity activity = open();
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("cats", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertStarted(ForumSearchActivity.class, intent);
        assertEquals("cats", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void resultCode111LoadsAgain() throws Exception {
        MainActivity activity = open();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Results go straight to the fragment: request code 3 brings the count to one, and code
        // 111 brings it to two.
        fragment.onActivityResult(3, Activity.RESULT_OK, null);
        settle();
        assertEquals(1, reported());
        fragment.onActivityResult(111, Activity.RESULT_OK, null);
        settle();
        assertEquals(2, reported());
    }

    @Test
    public void forumConfigHidesRows() throws Exception {
        // With all four settings off, guests lose Sign up and People, and a signed-in user loses
        // Messages and Conversations but still sees People, so allowGuestPeople only affects
        // guests.
        server.config.put("allowSignUp", "0").put("allowGuestPeople", "0").put("messageEnabled", "0").put("conversationEnabled", "0");
        MainActivity activity = open();
        assertEquals(asList("Account", "Sign in"), card(activity, R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), card(activity, R.id.card_forum));
        saveCredentials("alice", "wonderland");
        refresh(activity);
        settle();
        assertEquals(asList("alice", "Profile", "Sign out"), card(activity, R.id.card_account));
        assertEquals(asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
        // memberListDisabled hides People even when signed in; clearing module.config first makes
        // the refresh depend on the changed server config.
        server.config.put("memberListDisabled", "1");
        module.config = null;
        refresh(activity);
        settle();
        assertEquals(asList("Forum", "Statistics"), card(activity, R.id.card_forum));
    }

    @Test
    public void searchFollowsGuestSearchSignInHostAndBarColour() throws Exception {
        // With guest search off, a guest gets no search item.
        server.config.put("allowGuestSearch", "0");
        // A yellow bar calls for dark icons. ColorUtils.getContrastColor gives (299·255 + 587·235
        // + 114·59)/1000 = 220 for #FFEB3B, which is not below 128, so BLACK, matching the black
        // icon resources asserted below.
        app.appConfig.theme.ActionBarBgColor = "#FFEB3B";
        MainActivity activity = open();
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        saveCredentials("alice", "wonderland");
        CountDownLatch latch = hold();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets a second of main-thread time pass while the load is still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        latch.countDown();
        settle();
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());

        AppCompatActivity other = openInAnotherHost();
        // Even with a signed-in user, the search item stays hidden in the other host.
        assertFalse(shadowOf(other).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void wrongPasswordOrUnreachableServerLeavesGuestRowsAndReports() throws Exception {
        saveCredentials("alice", "queen");
        MainActivity activity = open();
        assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
        // A refused password leaves the guest rows in place and reports one error.
        assertEquals(1, reported());
        server.stop();
        // With the server stopped and the config cleared, no config can load, so Sign up and
        // People drop out and a second error is reported.
        module.config = null;
        refresh(activity);
        settle();
        assertEquals(asList("Account", "Sign in"), card(activity, R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), card(activity, R.id.card_forum));
        assertEquals(2, reported());
    }

    @Test
    public void darkThemeUsesTheDarkLayouts() throws Exception {
        app.appConfig.theme.PrimaryBgColor = "DARK";
        MainActivity activity = open();
        View page = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The dark layouts give the page a 0xFF303030 background, white row labels, the
        // theme_dark_title header colour and the dark default avatar.
        assertEquals(0xFF303030, ((ColorDrawable) page.getBackground()).getColor());
        ViewGroup card = activity.findViewById(R.id.card_account);
        assertEquals(0xFFFFFFFF, ((TextView) card.getChildAt(1).findViewById(R.id.row_label)).getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.theme_dark_title),
                ((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getCurrentTextColor());
        assertTrue(showsAvatar(activity, UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)));
    }
}
