/*
 * Runs MainActivity once against the configured forum server and prints its title, visible menu
 * titles, both cards and any reported errors. It also provides settle and card, which the
 * account-page tests import. Credentials come from system properties and pass through the
 * credential store before the activity starts, so the page signs in on its first load.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.number.phone.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.util.BackgroundTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start (run by JUnitCore, not by surefire): MainActivity under Robolectric, against the
 * forum server that the app config names. It saves -Dforum.user and -Dforum.password, when given,
 * through the app's credential store, then prints what the screen shows once the account is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {

    @Test
    public void start() throws InterruptedException {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // getModule also makes this module the store's current one, which sign-in uses.
        ForumModule module = app.forumStore.getModule(app.appConfig.modules.get(0).id);
        // An unset property reads as empty, so nothing is saved; a user given without
        // -Dforum.password saves a null password, which removes any stored one.
        if (!System.getProperty("forum.user", "").isEmpty()) {
            app.credentialStore.setUserName(module, System.getProperty("forum.user"));
            app.credentialStore.setPassword(module, System.getProperty("forum.password"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        System.out.println("title: " + activity.getTitle());
        List<String> menu = new ArrayList<>();
        Menu options = shadowOf(activity).getOptionsMenu();
        // Only visible items are listed.
        for (int i = 0; i < options.size(); i++) {
            if (options.getItem(i).isVisible()) {
                menu.add(options.getItem(i).getTitle().toString());
            }
        }
        System.out.println("menu: " + menu);
        System.out.println("account card: " + card(activity, R.id.card_account));
        System.out.println("forum card: " + card(activity, R.id.card_forum));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ErrorReporter")) {
            System.out.println("reported: " + item.msg);
        }
    }

    /** Runs the main looper until the background tasks started so far are done, then lets it settle. */
    static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        final boolean[] done = {false};
        // The single-threaded executor runs this marker after every task started before it, and
        // its result is posted after theirs, so done turns true once their results have reached
        // the main thread.
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                done[0] = true;
            }
        }.execute();
        // Polls for at most 2000 × 5 ms, about ten seconds, then carries on without failing.
        for (int i = 0; i < 2000 && !done[0]; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advancing the clock by one second also runs messages posted with a delay of up to a
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A card's header title, then the label of each row. */
    static List<String> card(Activity activity, int id) {
        ViewGroup card = activity.findViewById(id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < card.getChildCount(); i++) {
            // Child 0 is the header and holds the title, and each later child must hold a
            // row_label.
            TextView text = card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
            texts.add(text.getText().toString());
        }
        return texts;
    }
}
