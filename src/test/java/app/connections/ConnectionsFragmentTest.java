/*
 * Runs the connections screen against a live local Parse server through Robolectric. Each test
 * starts from an empty backend with three users and me signed in, creates Interaction rows through
 * the server, then opens HomeActivity and waits on the main looper until the fragment's queries or
 * live events have landed. Assertions read the fragment's public views and lists directly, so
 * those fields form the contract the fragment must keep.
 */
package app.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalritec.me.stranger.chat.Backend;
import com.jalritec.me.stranger.chat.home.HomeActivity;
import com.jalritec.me.stranger.chat.home.encounters.LikedYouActivity;
import com.jalritec.me.stranger.chat.home.payments.PaymentsActivity;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.livequery.ParseLiveQueryClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.adapters.ConnectionsAdapter;
import app.models.Interaction;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsFragmentTest {

    String me;
    String ann;
    String bob;
    ActivityController<HomeActivity> controller;

    @Before
    public void signIn() throws Exception {
        // Purge first so rows from earlier tests never leak into counts or lists.
        Backend.reset();
        me = Backend.user("me");
        ann = Backend.user("ann");
        bob = Backend.user("bob");
        // Blocking login, so the current user is set before the activity starts querying.
        ParseUser.logIn("me", Backend.PASSWORD);
    }

    ConnectionsFragment open() throws Exception {
        // setup runs create through resume, and HomeActivity adds the fragment on its fresh
        // create, so it is the only fragment.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ConnectionsFragment fragment = (ConnectionsFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        // Loading hidden marks the first load finished; reading lists earlier would race the
        // background query.
        Backend.waitUntil(() -> fragment.loadingView.getVisibility() == View.GONE);
        return fragment;
    }

    /**
     * Object ids in list order, so assertions check order as well as membership.
     */
    static List<String> ids(List<Interaction> interactions) {
        List<String> ids = new ArrayList<>();
        for (Interaction interaction : interactions) {
            ids.add(interaction.getObjectId());
        }
        return ids;
    }

    @Test
    public void opensWithAllConnectionsNewestFirst() throws Exception {
        String message = Backend.interaction(ann, me, "MESSAGE", "CHAT", true);
        // Between ann and bob only, so it must not appear.
        Backend.interaction(ann, bob, "MESSAGE", "CHAT", true);
        String favorite = Backend.interaction(me, bob, "FAVORITE", "", true);
        String visit = Backend.interaction(bob, me, "VISITOR", "", true);
        ConnectionsFragment fragment = open();
        // Rows were created in order, so newest first reverses them: visit, favorite, message.
        assertEquals(List.of(visit, favorite, message), ids(fragment.connectionItems));
    }

    @Test
    public void withNothingShowsNoConnectionYet() throws Exception {
        ConnectionsFragment fragment = open();
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        assertEquals("No connection yet", fragment.titleText.getText().toString());
    }

    @Test
    public void failedQueriesShowTheStateForTheirCode() throws Exception {
        ConnectionsFragment fragment = open();
        fragment.showLoading();
        // Each callback maps an error code to a state: a failed connection gives the offline
        // title, not-found gives the empty title of its filter, and any other code shows the
        // exception message with a generic brief line.
        fragment.onAllLoaded(true, null, new ParseException(ParseException.CONNECTION_FAILED, "offline"));
        assertEquals("No internet connection", fragment.titleText.getText().toString());
        fragment.onChatsLoaded(true, null, new ParseException(ParseException.OBJECT_NOT_FOUND, "none"));
        assertEquals("No chat yet", fragment.titleText.getText().toString());
        fragment.onVisitsLoaded(true, null, new ParseException(ParseException.OBJECT_NOT_FOUND, "none"));
        assertEquals("No visit yet", fragment.titleText.getText().toString());
        fragment.onFavoritesLoaded(true, null, new ParseException(ParseException.OTHER_CAUSE, "broken"));
        assertEquals("broken", fragment.titleText.getText().toString());
        assertEquals("An error occurred", fragment.briefText.getText().toString());
    }

    @Test
    public void chatsFilterShowsChatsWithItsHeaderAndCounter() throws Exception {
        String chat = Backend.interaction(ann, me, "MESSAGE", "CHAT", false);
        // A MATCHED message is not a chat and is left out of the chats filter.
        Backend.interaction(me, bob, "MESSAGE", "MATCHED", true);
        Backend.interaction(bob, me, "FAVORITE", "", true);
        ConnectionsFragment fragment = open();
        // One unread CHAT to me gives a chat counter of 1; the wait also ensures counts are in
        // before filtering.
        Backend.waitUntil(() -> "1".equals(fragment.chatsCounter.getText().toString()));
        fragment.chatsLayout.performClick();
        Backend.waitUntil(() -> fragment.connectionItems.size() == 1);
        assertEquals(List.of(chat), ids(fragment.connectionItems));
        assertEquals("Chats", fragment.connectionType.getText().toString());
        // The header counter shows the fragment's counterMessages value once the chats filter is
        // on.
        assertEquals(String.valueOf(fragment.counterMessages), fragment.counterText.getText().toString());
    }

    @Test
    public void onlineFilterShowsChatsWithActiveUsers() throws Exception {
        String chat = Backend.interaction(me, ann, "MESSAGE", "CHAT", true);
        // The online filter keeps only chats, so this favorite is left out.
        Backend.interaction(me, bob, "FAVORITE", "", true);
        ConnectionsFragment fragment = open();
        fragment.onlineLayout.performClick();
        Backend.waitUntil(() -> fragment.connectionItems.size() == 1);
        assertEquals(List.of(chat), ids(fragment.connectionItems));
        assertEquals("Online", fragment.connectionType.getText().toString());
    }

    @Test
    public void visitsFilterShowsTheVisitors() throws Exception {
        String visit = Backend.interaction(bob, me, "VISITOR", "", true);
        // My own visit to ann and a chat are excluded: only visits to me count.
        Backend.interaction(me, ann, "VISITOR", "", true);
        Backend.interaction(me, ann, "MESSAGE", "CHAT", true);
        ConnectionsFragment fragment = open();
        fragment.visitsLayout.performClick();
        Backend.waitUntil(() -> fragment.connectionItems.size() == 1);
        assertEquals(List.of(visit), ids(fragment.connectionItems));
        // bob is fromUser and not me, so the adapter names him.
        assertEquals("bob", rowName(fragment, 0));
    }

    @Test
    public void favoritesFilterShowsFavoritesBothWays() throws Exception {
        String mine = Backend.interaction(me, ann, "FAVORITE", "", true);
        String theirs = Backend.interaction(bob, me, "FAVORITE", "", true);
        Backend.interaction(bob, me, "VISITOR", "", true);
        ConnectionsFragment fragment = open();
        fragment.favoritesLayout.performClick();
        Backend.waitUntil(() -> fragment.connectionItems.size() == 2);
        // theirs was created later, so it comes first.
        assertEquals(List.of(theirs, mine), ids(fragment.connectionItems));
        assertEquals("Favorites", fragment.connectionType.getText().toString());
    }

    @Test
    public void likesRowOpensThePaywallForOthersAndLikedYouForPremium() throws Exception {
        ConnectionsFragment fragment = open();
        // A premium date a minute ago has lapsed, so the tap must open the paywall with the
        // premium type extras.
        fragment.currentUser.put("premium", new Date(System.currentTimeMillis() - 60_000));
        fragment.likesLayout.performClick();
        Intent paywall = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PaymentsActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("DATOO_PREMIUM", paywall.getStringExtra("PAYMENT_TYPE"));
        assertEquals("DATOO_PREMIUM_LIKED", paywall.getStringExtra("PREMIUM_TYPE"));

        // Lifetime premium outweighs the lapsed date, so the same tap now opens LikedYouActivity.
        fragment.currentUser.setLifetimePremium(true);
        fragment.likesLayout.performClick();
        Intent likedYou = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LikedYouActivity.class.getName(), likedYou.getComponent().getClassName());
    }

    @Test
    public void clearingAFilterGoesBackToAllConnections() throws Exception {
        Backend.interaction(ann, me, "MESSAGE", "CHAT", true);
        Backend.interaction(bob, me, "VISITOR", "", true);
        ConnectionsFragment fragment = open();
        fragment.visitsLayout.performClick();
        Backend.waitUntil(() -> fragment.connectionItems.size() == 1);
        // Clearing returns to the unfiltered list: both rows again, the default header, the clear
        // button hidden and the indicator back.
        fragment.clearVisits.performClick();
        Backend.waitUntil(() -> fragment.connectionItems.size() == 2);
        assertEquals("All connections", fragment.connectionType.getText().toString());
        assertEquals(View.GONE, fragment.clearVisits.getVisibility());
        assertEquals(View.VISIBLE, fragment.headerIndicator.getVisibility());
    }

    @Test
    public void tappingTheHeaderExpandsAndCollapsesTheFilterPanel() throws Exception {
        ConnectionsFragment fragment = open();
        View header = fragment.expansionLayout.getChildAt(0);
        // The first tap expands the panel, showing the filters and hiding the header counter; the
        // second reverses both.
        header.performClick();
        assertTrue(fragment.chatsLayout.isShown());
        assertEquals(View.GONE, fragment.counterText.getVisibility());
        header.performClick();
        assertFalse(fragment.chatsLayout.isShown());
        assertEquals(View.VISIBLE, fragment.counterText.getVisibility());
    }

    @Test
    public void spotlightShowsMatchedMessagesAndItsLine() throws Exception {
        Backend.interaction(ann, me, "MESSAGE", "CHAT", true);
        ConnectionsFragment fragment = open();
        // With no MATCHED message the spotlight line stays hidden.
        Backend.waitUntil(() -> fragment.lineView.getVisibility() == View.GONE);
        String match = Backend.interaction(me, bob, "MESSAGE", "MATCHED", true);
        // The match is made after the first load; the test expects it to appear, along with the
        // line, after a pause and resume.
        controller.pause().resume();
        Backend.waitUntil(() -> fragment.spotlightItems.size() == 1);
        assertEquals(List.of(match), ids(fragment.spotlightItems));
        assertEquals(View.VISIBLE, fragment.lineView.getVisibility());
    }

    @Test
    public void countersCountUnreadMessagesAndFavoritesToMe() throws Exception {
        Backend.interaction(ann, me, "MESSAGE", "CHAT", false);
        Backend.interaction(bob, me, "MESSAGE", "CHAT", false);
        Backend.interaction(bob, me, "MESSAGE", "CHAT", true);
        Backend.interaction(me, ann, "MESSAGE", "CHAT", false);
        Backend.interaction(ann, me, "FAVORITE", "", true);
        ConnectionsFragment fragment = open();
        // Unread messages to me: ann's and bob's unread chats give 2, while bob's read chat and my
        // own unread one are not counted. Favorites to me count even when read, giving 1, so the
        // total is 3.
        Backend.waitUntil(() -> "3".equals(fragment.counterText.getText().toString()));
        assertEquals("2", fragment.chatsCounter.getText().toString());
        assertEquals("1", fragment.favoritesCounter.getText().toString());
        // The same counts are stored under these keys in the application_preferences file; mode 0
        // is MODE_PRIVATE.
        SharedPreferences preferences = controller.get().getSharedPreferences("application_preferences", 0);
        assertEquals(2, preferences.getInt("COUNTER_MESSAGES", 0));
        assertEquals(1, preferences.getInt("COUNTER_FAVORITES", 0));
        // Clearing the header leaves the chats counter unchanged.
        fragment.clearHeader.performClick();
        assertEquals("2", fragment.chatsCounter.getText().toString());
    }

    @Test
    public void liveUpdatesRefreshTheListOnTheMainThreadUntilPaused() throws Exception {
        ConnectionsFragment fragment = open();
        List<Boolean> insertedOnMainThread = new ArrayList<>();
        // Records, for each insertion, whether it ran on the main thread.
        fragment.connectionsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                insertedOnMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        ParseLiveQueryClient client = fragment.getLiveQueryClient();
        // Real time for the live query subscription to connect; events sent before it is ready
        // would be missed.
        Thread.sleep(1500);
        String message = Backend.interaction(ann, me, "MESSAGE", "CHAT", false);
        Backend.waitUntil(() -> ids(fragment.connectionItems).equals(List.of(message)));
        // Exactly one insertion, made on the main thread.
        assertEquals(List.of(true), insertedOnMainThread);

        controller.pause();
        // Pausing drops the subscription, so the favorite below must not reach the list.
        Backend.waitUntil(() -> fragment.subscription == null);
        Backend.interaction(me, bob, "FAVORITE", "", false);
        Thread.sleep(1000);
        // Lets any stray event be delivered before checking that the list is unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(message), ids(fragment.connectionItems));

        controller.resume();
        // Resuming reuses the same live query client and subscribes again.
        assertSame(client, fragment.getLiveQueryClient());
        Thread.sleep(1500);
        String favorite = Backend.interaction(me, bob, "FAVORITE", "", false);
        // The new favorite lands at the top.
        Backend.waitUntil(() -> ids(fragment.connectionItems).get(0).equals(favorite));
    }

    static String rowName(ConnectionsFragment fragment, int position) throws Exception {
        // Rows exist only after layout, so wait for the holder before reading its name.
        Backend.waitUntil(() -> fragment.connectionsList.findViewHolderForAdapterPosition(position) != null);
        return ((ConnectionsAdapter.ViewHolder) fragment.connectionsList.findViewHolderForAdapterPosition(position)).name.getText().toString();
    }
}
