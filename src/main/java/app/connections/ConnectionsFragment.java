/*
 * Shows the signed-in user's connections as a horizontal spotlight strip of matched message
 * interactions above a vertical list that switches between all connections, chats, online chats,
 * visits and favorites. Each filter sets the mode flags, may show a loading state, runs a Parse
 * query in the background and passes the result to an on...Loaded handler, which fills
 * connectionItems and shows either the list or an empty or error state. onResume refreshes the
 * spotlight and the unread and favorite counts, subscribes to live changes on the user's
 * interactions and reloads the current mode; onPause unsubscribes. The mode flags, the filter
 * flags and savedHeaderText are shared by the click handlers, the expansion listener and the live
 * query callbacks, so they decide what a later event redraws or reloads.
 */
package app.connections;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.text.TextHelper;
import app.adapters.ConnectionsAdapter;
import app.adapters.SpotlightAdapter;
import com.jalritec.me.stranger.chat.utils.AppUtils;
import com.jalritec.me.stranger.chat.models.user.AppUser;
import app.models.Interaction;
import app.prefs.CounterStore;

import com.jalritec.me.stranger.chat.R;
import com.jalritec.me.stranger.chat.home.HomeActivity;
import com.jalritec.me.stranger.chat.home.encounters.LikedYouActivity;
import com.jalritec.me.stranger.chat.home.payments.PaymentsActivity;
import com.jalritec.me.stranger.chat.modules.expansionpanel.ExpansionLayout;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.ParseLiveQueryClientImpl;
import com.parse.livequery.SubscriptionHandling;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ConnectionsFragment extends Fragment {

    /**
     * Backing list for spotlightAdapter. The adapter is built with this same instance in onCreate,
     * so it is changed in place and never reassigned.
     */
    public ArrayList<Interaction> spotlightItems;
    /**
     * Backing list for connectionsAdapter. Every successful non-empty load replaces its contents,
     * and live CREATE events insert at index 0.
     */
    public ArrayList<Interaction> connectionItems;
    public SpotlightAdapter spotlightAdapter;
    public ConnectionsAdapter connectionsAdapter;
    public RecyclerView connectionsList;
    public LinearLayout emptyView;
    public LinearLayout emptyLayout;
    public LinearLayout loadingView;
    public ImageView imageView;
    public TextView titleText;
    public TextView briefText;
    public ExpansionLayout expansionLayout;
    public LinearLayout chatsLayout;
    public LinearLayout onlineLayout;
    public LinearLayout visitsLayout;
    public LinearLayout likesLayout;
    public LinearLayout favoritesLayout;
    public ImageView headerIcon;
    public TextView counterText;
    public TextView connectionType;
    public TextView chatsCounter;
    public TextView favoritesCounter;
    public ImageView clearChats;
    public ImageView clearOnline;
    public ImageView clearVisits;
    public ImageView clearFavorites;
    public ImageView headerIndicator;
    public ImageView clearHeader;
    public AppUser currentUser;
    /**
     * Built lazily by the first onResume and reused afterwards; connectIfNeeded is called again on
     * every resume.
     */
    public ParseLiveQueryClient liveQueryClient;
    /**
     * Handle returned by subscribe in onResume; the unsubscribe callback sets it back to null.
     */
    public SubscriptionHandling<Interaction> subscription;
    /**
     * Label restored when the expansion panel collapses; when empty, the collapsed header shows
     * the default all-connections text.
     */
    public String savedHeaderText = "";
    /**
     * Holds the most recent chats, online or all-connections query; each of those paths overwrites
     * it before running it.
     */
    public ParseQuery<Interaction> currentQuery;
    /**
     * Kept so onPause can unsubscribe with the exact query object that onResume subscribed.
     */
    public ParseQuery<Interaction> subscriptionQuery;
    /**
     * When true, the collapsed header shows headerIcon instead of counterText. The online and
     * visits filters set it.
     */
    public boolean filterOnline = false;
    /**
     * When true, the collapsed header shows clearHeader instead of headerIndicator. Any filter
     * sets it and the clear listener resets it.
     */
    public boolean filterActive = false;
    public CounterStore counterStore;
    /**
     * Last known unread message count, first read from preferences in onCreate and updated by the
     * count query in onResume.
     */
    public int counterMessages = 0;
    /**
     * Last known count of favorites received, loaded and updated the same way as counterMessages.
     */
    public int counterFavorites = 0;
    public View lineView;

    /**
     * The load methods leave exactly one of these four flags true; onResume and the live query
     * callbacks read them to choose what to reload. The online filter sets modeChats, so a later
     * resume or live event reloads through loadChats.
     */
    public boolean modeAll = true;
    public boolean modeChats = false;
    public boolean modeVisits = false;
    public boolean modeFavorites = false;

    /**
     * Empty public constructor, which Android needs to re-create the fragment by reflection.
     */
    public ConnectionsFragment(){

    }

    /**
     * Returns early once the fragment is detached, so late query callbacks do not touch views or
     * resources. It never changes emptyLayout; callers that show an empty state have made that
     * container visible through showLoading first.
     */
    public final void showEmptyState(String title, String brief, int image) {
        if (!isAdded()) {
            return;
        }
        titleText.setText(title);
        briefText.setText(brief);
        imageView.setImageResource(image);
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        connectionsList.setVisibility(View.GONE);
    }

    /**
     * The exception is ignored: a null list, an empty list or a failed query all clear the strip
     * and hide the divider lineView. It has no isAdded check of its own; the onResume callback
     * checks before calling it.
     */
    public void onSpotlightLoaded(List<Interaction> interactions, ParseException e) {
        if (interactions != null && interactions.size() > 0) {
            spotlightItems.clear();
            spotlightItems.addAll(interactions);
            spotlightAdapter.notifyDataSetChanged();
            lineView.setVisibility(View.VISIBLE);
        } else {
            spotlightItems.clear();
            spotlightAdapter.notifyDataSetChanged();
            lineView.setVisibility(View.GONE);
        }

    }

    /**
     * Used by onPause and onResume instead of reading the field directly.
     */
    public final ParseLiveQueryClient getLiveQueryClient() {
        return this.liveQueryClient;
    }

    /**
     * Hides the whole emptyLayout container rather than its children, so both the empty view and
     * the loading view disappear at once.
     */
    public final void showList() {
        if (!isAdded()) {
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        connectionsList.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Makes the emptyLayout container visible but only its loading child, hiding any earlier empty
     * message and the list.
     */
    public final void showLoading() {
        if (!isAdded()) {
            return;
        }
        connectionsList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The adapters are created with their lists before any view exists, so onCreateView can
        // attach them straight away.
        super.onCreate(savedInstanceState);

        spotlightItems = new ArrayList<>();
        spotlightAdapter = new SpotlightAdapter(getActivity(), spotlightItems);
        connectionItems = new ArrayList<>();
        connectionsAdapter = new ConnectionsAdapter(getActivity(), connectionItems);


        /* Load counters */

        counterStore = new CounterStore(getActivity());
        // CounterStore's preferences field is assigned from its own context before each read. With
        // a stored COUNTER_MESSAGES of 3, counterMessages starts at 3 and is shown until the count
        // query in onResume returns.
        counterStore.preferences = counterStore.context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
        counterMessages = counterStore.preferences.getInt("COUNTER_MESSAGES", 0);
        counterStore.preferences = counterStore.context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
        counterFavorites = counterStore.preferences.getInt("COUNTER_FAVORITES", 0);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only calls the superclass; setHasOptionsMenu(true) is set in onCreateView.
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View v = inflater.inflate(R.layout.activity_connections, container, false);

        // Read each time the view is built; every query in this fragment filters on this object.
        currentUser = (AppUser) ParseUser.getCurrentUser();
        RecyclerView spotlightRV = v.findViewById(R.id.spotlight_rv);
        connectionsList = v.findViewById(R.id.connections_rv);
        expansionLayout = v.findViewById(R.id.expansionLayout);
        chatsLayout = v.findViewById(R.id.chats_layout);
        onlineLayout = v.findViewById(R.id.online_layout);
        visitsLayout = v.findViewById(R.id.vitits_layout);
        likesLayout = v.findViewById(R.id.likes_layout);
        favoritesLayout = v.findViewById(R.id.favorites_layout);
        headerIcon = v.findViewById(R.id.icon_header);
        counterText = v.findViewById(R.id.counter_txt);
        connectionType = v.findViewById(R.id.connection_type);
        headerIndicator = v.findViewById(R.id.headerIndicator);
        clearHeader = v.findViewById(R.id.clear_header);
        chatsCounter = v.findViewById(R.id.chats_counter_txt);
        favoritesCounter = v.findViewById(R.id.favorites_counter_txt);
        clearChats = v.findViewById(R.id.clear_chats);
        clearOnline = v.findViewById(R.id.clear_online);
        clearVisits = v.findViewById(R.id.clear_visits);
        clearFavorites = v.findViewById(R.id.clear_favorites);
        emptyView = v.findViewById(R.id.empty_view);
        emptyLayout = v.findViewById(R.id.empty_layout);
        loadingView = v.findViewById(R.id.loading);
        imageView = v.findViewById(R.id.image);
        titleText = v.findViewById(R.id.title);
        briefText = v.findViewById(R.id.brief);
        lineView = v.findViewById(R.id.line_view);

        // All five clear icons share one listener, which tells the header icon apart from the row
        // icons by object identity.
        clearChats.setOnClickListener(clearClickListener);
        clearOnline.setOnClickListener(clearClickListener);
        clearVisits.setOnClickListener(clearClickListener);
        clearFavorites.setOnClickListener(clearClickListener);
        clearHeader.setOnClickListener(clearClickListener);
        // The online filter row is hidden as soon as the view is built.
        onlineLayout.setVisibility(View.GONE);
        // The host must be a HomeActivity, because the cast is unconditional whenever an activity
        // is attached.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).updateHeader(AppUtils.headerFor(currentUser), 0, "CONNECTIONS");
        }
        setHasOptionsMenu(true);
        // Separate layout managers are needed because one RecyclerView cannot share a
        // LayoutManager with another; the spotlight scrolls horizontally.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        spotlightRV.setAdapter(spotlightAdapter);
        spotlightRV.setItemViewCacheSize(12);
        spotlightRV.setHasFixedSize(true);
        spotlightRV.setNestedScrollingEnabled(true);
        spotlightRV.setBackgroundResource(R.color.white);
        spotlightRV.setBackgroundColor(Color.WHITE);
        spotlightRV.setLayoutManager(layoutManager);
        LinearLayoutManager connectionsLayoutManager = new LinearLayoutManager(getActivity());
        connectionsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        connectionsList.setAdapter(connectionsAdapter);
        connectionsList.setItemViewCacheSize(12);
        connectionsList.setHasFixedSize(true);
        connectionsList.setNestedScrollingEnabled(true);
        connectionsList.setBackgroundResource(R.color.white);
        connectionsList.setBackgroundColor(Color.WHITE);
        connectionsList.setLayoutManager(connectionsLayoutManager);
        // The stored counts are set to 0 after onCreate has already copied them into the fields.
        // Until onResume's counts arrive, preferences read 0 while the badges still show the
        // earlier values.
        counterStore.putInt("COUNTER_MESSAGES", 0);
        counterStore.putInt("COUNTER_FAVORITES", 0);
        // The first load shows the loading state. updateCounters then draws the saved counts: with
        // 3 messages and 2 favorites the rows show 3 and 2 and the header shows 5.
        loadAll(true);
        updateCounters(counterMessages, counterFavorites);
        // Expanded, the header shows the generic title and the indicator. Collapsed, it restores
        // the chosen filter's label and uses filterOnline and filterActive to pick the icon or the
        // counter, and the clear button or the indicator.
        expansionLayout.addListener((layout, expanded) -> {
            if (expanded == true) {
                TextHelper.setText(R.string.connection_all_connections, connectionType);
                headerIcon.setVisibility(View.GONE);
                counterText.setVisibility(View.GONE);
                clearHeader.setVisibility(View.GONE);
                headerIndicator.setVisibility(View.VISIBLE);
            } else {
                if (savedHeaderText.isEmpty()) {
                    TextHelper.setText(R.string.connection_all_connections, connectionType);
                } else {
                    connectionType.setText(savedHeaderText);
                }
                if (filterOnline == true) {
                    headerIcon.setVisibility(View.VISIBLE);
                    counterText.setVisibility(View.GONE);
                } else {
                    headerIcon.setVisibility(View.GONE);
                    counterText.setVisibility(View.VISIBLE);
                }
                if (filterActive == true) {
                    clearHeader.setVisibility(View.VISIBLE);
                    headerIndicator.setVisibility(View.GONE);
                } else {
                    headerIndicator.setVisibility(View.VISIBLE);
                    clearHeader.setVisibility(View.GONE);
                }
            }
        });
        // The chats filter shows only counterMessages in the header counter instead of the sum,
        // then reloads with the loading state.
        chatsLayout.setOnClickListener(view -> {
            filterOnline = false;
            filterActive = true;
            expansionLayout.collapse(true);
            TextHelper.setText(R.string.connection_chats, connectionType);
            savedHeaderText = connectionType.getText().toString();
            clearChats.setVisibility(View.VISIBLE);
            clearOnline.setVisibility(View.GONE);
            clearVisits.setVisibility(View.GONE);
            clearFavorites.setVisibility(View.GONE);
            setCounterText(counterMessages);
            loadChats(true);
        });
        // Sets the mode flags inline instead of calling a load method, then shows loading before
        // its own query.
        onlineLayout.setOnClickListener(view -> {
            filterOnline = true;
            filterActive = true;
            headerIcon.setImageResource(R.drawable.ic_connections_filter_online);
            expansionLayout.collapse(true);
            TextHelper.setText(R.string.connection_online, connectionType);
            savedHeaderText = connectionType.getText().toString();
            clearChats.setVisibility(View.GONE);
            clearOnline.setVisibility(View.VISIBLE);
            clearVisits.setVisibility(View.GONE);
            clearFavorites.setVisibility(View.GONE);
            modeAll = false;
            modeChats = true;
            modeVisits = false;
            modeFavorites = false;
            showLoading();
            // Query for users updated since the online cutoff date
            ParseQuery<AppUser> activeFilter = AppUser.queryUsers();
            Date oldDate = AppUtils.onlineCutoffDate();
            activeFilter.whereGreaterThanOrEqualTo("updatedAt", oldDate);
            ParseQuery<Interaction> innerQuery = Interaction.createQuery();
            innerQuery.whereEqualTo("fromUser", currentUser);
            innerQuery.whereEqualTo("type", "MESSAGE");
            // whereMatchesQuery keeps only messages whose toUser pointer meets activeFilter;
            // innerQueryB applies the same test to fromUser.
            innerQuery.whereMatchesQuery("toUser", activeFilter);
            ParseQuery<Interaction> innerQueryB = Interaction.createQuery();
            innerQueryB.whereEqualTo("toUser", currentUser);
            innerQueryB.whereEqualTo("type", "MESSAGE");
            innerQueryB.whereMatchesQuery("fromUser", activeFilter);
            // Constraints added after ParseQuery.or apply to the combined query, so both
            // directions are limited to CHAT messages, newest updated first.
            currentQuery = ParseQuery.or(Arrays.asList(innerQueryB, innerQuery));
            currentQuery.whereEqualTo("messageType", "CHAT");
            currentQuery.whereEqualTo("type", "MESSAGE");
            currentQuery.orderByDescending("updatedAt");
            currentQuery.include("fromUser");
            currentQuery.include("toUser");
            currentQuery.include("message");
            // onMatchesLoaded always shows an empty or error state when needed, since this path
            // has no showEmptyView flag.
            currentQuery.findInBackground((objects, e) -> {
                if (!isAdded()) {
                    return;
                }
                onMatchesLoaded(objects, e);
            });
        });
        // Like the online filter, visits sets filterOnline, so the collapsed header shows the eye
        // icon instead of a count.
        visitsLayout.setOnClickListener(view -> {
            filterOnline = true;
            filterActive = true;
            headerIcon.setImageResource(R.drawable.ic_navigation_bar_visible);
            expansionLayout.collapse(true);
            TextHelper.setText(R.string.connection_visits, connectionType);
            savedHeaderText = connectionType.getText().toString();
            clearChats.setVisibility(View.GONE);
            clearOnline.setVisibility(View.GONE);
            clearVisits.setVisibility(View.VISIBLE);
            clearFavorites.setVisibility(View.GONE);
            loadVisits(true);
        });
        // Changes no filter state and only collapses the panel before opening one of two
        // activities depending on isPremium; the string extras are passed unchanged to
        // PaymentsActivity.
        likesLayout.setOnClickListener(view -> {
            expansionLayout.collapse(true);
            if (currentUser.isPremium()) {
                AppUtils.openActivity(getActivity(), LikedYouActivity.class);
            } else {
                AppUtils.openActivityWithExtras(getActivity(), PaymentsActivity.class, "PAYMENT_TYPE", "DATOO_PREMIUM", "PREMIUM_TYPE", "DATOO_PREMIUM_LIKED");
            }
        });
        // Shows only counterFavorites in the header counter, then reloads favorites with the
        // loading state.
        favoritesLayout.setOnClickListener(view -> {
            filterOnline = false;
            filterActive = true;
            expansionLayout.collapse(true);
            TextHelper.setText(R.string.connection_favorites, connectionType);
            savedHeaderText = connectionType.getText().toString();
            clearChats.setVisibility(View.GONE);
            clearOnline.setVisibility(View.GONE);
            clearVisits.setVisibility(View.GONE);
            clearFavorites.setVisibility(View.VISIBLE);
            setCounterText(counterFavorites);
            loadFavorites(true);
        });
        return v;
    }

    /**
     * Pairs with the subscribe in onResume, using the same query object and handle.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribe old subscription
        getLiveQueryClient().unsubscribe(subscriptionQuery, subscription);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Get new matches
        ParseQuery<Interaction> innerQuery = Interaction.createQuery();
        innerQuery.whereEqualTo("fromUser", currentUser);
        innerQuery.whereEqualTo("type", "MESSAGE");
        ParseQuery<Interaction> innerQueryB = Interaction.createQuery();
        innerQueryB.whereEqualTo("toUser", currentUser);
        innerQueryB.whereEqualTo("type", "MESSAGE");
        ParseQuery<Interaction> query = ParseQuery.or(Arrays.asList(innerQueryB, innerQuery));
        query.whereEqualTo("messageType", "MATCHED");
        query.orderByDescending("updatedAt");
        query.whereExists("fromUser");
        query.whereExists("toUser");
        query.include("fromUser");
        query.include("toUser");
        query.include("message");
        query.findInBackground((objects, e) -> {
            if (!isAdded()) {
                return;
            }
            onSpotlightLoaded(objects, e);
        });
        // Save messages counter
        ParseQuery<Interaction> countMessages = Interaction.createQuery();
        countMessages.whereEqualTo("toUser", currentUser);
        countMessages.whereEqualTo("read", false);
        countMessages.whereEqualTo("type", "MESSAGE");
        // A failed count changes nothing. On success it stores and keeps the count, then reads the
        // favorites count from preferences, which is 0 until the favorites callback has stored
        // one. If messages return 4 first the header shows 4; when favorites return 2, it reads 4
        // back and shows 6.
        countMessages.countInBackground((count, e) -> {
            if (e == null) {
                // The count request succeeded. Store the count and refresh the counters
                counterStore.putInt("COUNTER_MESSAGES", count);
                counterMessages = count;
                counterStore.preferences = counterStore.context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
                updateCounters(count, counterStore.preferences.getInt("COUNTER_FAVORITES", 0));
            }
        });
        // Save favorites counter
        ParseQuery<Interaction> countFavorites = Interaction.createQuery();
        countFavorites.whereEqualTo("toUser", currentUser);
        countFavorites.whereEqualTo("type", "FAVORITE");
        countFavorites.countInBackground(((count, e) -> {
            if (e == null) {
                // The count request succeeded. Store the count and refresh the counters
                counterStore.putInt("COUNTER_FAVORITES", count);
                counterFavorites = count;
                counterStore.preferences = counterStore.context.getSharedPreferences("application_preferences", Context.MODE_PRIVATE);
                updateCounters(counterStore.preferences.getInt("COUNTER_MESSAGES", 0), count);
            }
        }));

        // Connect to the live query server
        try {
            // The live query URL comes from a string resource; a malformed URL is only printed and
            // the client is not built.
            if (liveQueryClient == null) {
                liveQueryClient = new ParseLiveQueryClientImpl(new URI(getString(R.string.parse_live_query_url)));
            }
            liveQueryClient.connectIfNeeded();
        } catch (URISyntaxException ex) {
            ex.printStackTrace();
        }
        // The subscription covers every interaction to or from the current user, of any type.
        ParseQuery<Interaction> queryRead = Interaction.createQuery();
        queryRead.whereEqualTo("toUser", currentUser);
        ParseQuery<Interaction> queryWrite = Interaction.createQuery();
        queryWrite.whereEqualTo("fromUser", currentUser);
        subscriptionQuery = ParseQuery.or(Arrays.asList(queryRead, queryWrite));
        subscription = getLiveQueryClient().subscribe(subscriptionQuery);
        // The CREATE handler is posted through connectionsList so the list changes run on the UI
        // thread. In all mode it starts a silent reload and inserts the new object at the top at
        // once; the reload later replaces the list. In chats mode it inserts and then reloads; in
        // visits or favorites mode nothing happens.
        subscription.handleEvent(SubscriptionHandling.Event.CREATE, (query1, object) -> connectionsList.post(() -> {
            if (modeAll) {
                loadAll(false);
                connectionItems.add(0, object);
                connectionsAdapter.notifyItemInserted(0);
            } else if (modeChats) {
                connectionItems.add(0, object);
                connectionsAdapter.notifyItemInserted(0);
                loadChats(false);
            }
        })).handleEvent(SubscriptionHandling.Event.UPDATE, (query1, object) -> {
            if (modeAll) {
                loadAll(false);
            } else if (modeChats) {
                loadChats(false);
            }
        }).handleUnsubscribeCallback((unsubscribedQuery -> {
            subscription = null;
        }));
        // Reloads the current mode without the loading state, so the items already shown stay
        // visible while they refresh.
        if (modeAll) {
            loadAll(false);
        } else if (modeChats) {
            loadChats(false);
        } else if (modeVisits) {
            loadVisits(false);
        } else if (modeFavorites) {
            loadFavorites(false);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Visits are received only, and only fromUser is fetched; the list is ordered by creation
     * time, newest first.
     */
    public final void loadVisits(final boolean showEmptyView) {
        // VISITS
        modeAll = false;
        modeChats = false;
        modeVisits = true;
        modeFavorites = false;
        if (showEmptyView) {
            showLoading();
        }
        ParseQuery<Interaction> visitsQ = Interaction.createQuery();
        visitsQ.whereEqualTo("toUser", currentUser);
        visitsQ.whereEqualTo("type", "VISITOR");
        visitsQ.include("fromUser");
        visitsQ.orderByDescending("createdAt");
        visitsQ.findInBackground(((objects, e) -> {
            if (!isAdded()) {
                return;
            }
            onVisitsLoaded(showEmptyView, objects, e);
        }));

    }

    /**
     * Favorites given and received are combined. Repeating the type on the or-query keeps the same
     * result and orders it by creation time.
     */
    public final void loadFavorites(final boolean showEmptyView) {
        // FAVORITES
        modeAll = false;
        modeChats = false;
        modeVisits = false;
        modeFavorites = true;
        if (showEmptyView) {
            showLoading();
        }
        ParseQuery<Interaction> favoritesQ = Interaction.createQuery();
        favoritesQ.whereEqualTo("fromUser", currentUser);
        favoritesQ.whereEqualTo("type", "FAVORITE");
        ParseQuery<Interaction> favoritesW = Interaction.createQuery();
        favoritesW.whereEqualTo("toUser", currentUser);
        favoritesW.whereEqualTo("type", "FAVORITE");
        ParseQuery<Interaction> allFavorites = ParseQuery.or(Arrays.asList(favoritesQ, favoritesW));
        allFavorites.whereEqualTo("type", "FAVORITE");
        allFavorites.include("toUser");
        allFavorites.include("fromUser");
        allFavorites.orderByDescending("createdAt");
        allFavorites.findInBackground((objects, e) -> {
            if(!isAdded()) {
                return;
            }
            onFavoritesLoaded(showEmptyView, objects, e);
        });
    }

    /**
     * A non-empty result replaces the list and shows it. An empty result or an error with
     * showEmptyView false leaves the current items and views as they are, so a silent refresh
     * never blanks the screen.
     */
    public void onVisitsLoaded(final boolean showEmptyView, List<Interaction> allVisits, ParseException e) {
        if (e == null) {
            if (allVisits.size() > 0) {
                connectionItems.clear();
                connectionItems.addAll(allVisits);
                connectionsAdapter.notifyDataSetChanged();
                showList();
            } else {
                if (showEmptyView) {
                    showEmptyState(getString(R.string.no_visit_yet),
                            getString(R.string.no_visit_yet_explain), R.drawable.ic_navigation_bar_visible);
                }
            }
        } else {
            // The default branch comes first in the switch but only runs for codes not listed
            // below. CONNECTION_FAILED shows the no-internet message, OBJECT_NOT_FOUND is shown
            // like an empty result, and any other code shows the exception's message.
            int errorCode = e.getCode();
            switch (errorCode) {
                default:
                    if (showEmptyView) {
                        showEmptyState(e.getLocalizedMessage(),
                                getString(R.string.error_ocurred),
                                R.drawable.ic_close);
                    }
                    break;
                case ParseException.CONNECTION_FAILED:
                    if (showEmptyView) {
                        showEmptyState(getString(R.string.not_internet_connection),
                                getString(R.string.settings_no_inte), R.drawable.ic_blocker_large_connection_grey1);
                    }
                    break;
                case ParseException.OBJECT_NOT_FOUND:
                    if (showEmptyView) {
                        showEmptyState(getString(R.string.no_visit_yet),
                                getString(R.string.no_visit_yet_explain), R.drawable.ic_navigation_bar_visible);
                    }
                    break;
            }
        }
    }

    /**
     * Same shape as onVisitsLoaded, with favorite texts and icon for empty and not-found results.
     */
    public void onFavoritesLoaded(final boolean showEmptyView, List<Interaction> allFavorites, ParseException e) {
        if (e == null) {
            if (allFavorites.size() > 0) {
                connectionItems.clear();
                connectionItems.addAll(allFavorites);
                connectionsAdapter.notifyDataSetChanged();
                showList();
            } else {
                if (showEmptyView) {
                    showEmptyState(getString(R.string.no_favorite_yet),
                            getString(R.string.no_favorite_yet_explain), R.drawable.ic_profile_favorite);
                }
            }
        } else {
            int errorCode = e.getCode();
            switch (errorCode) {
                default:
                    if (showEmptyView) {
                        showEmptyState(e.getLocalizedMessage(),
                                getString(R.string.error_ocurred),
                                R.drawable.ic_close);

                    }
                    break;
                case ParseException.CONNECTION_FAILED:
                    if (showEmptyView) {
                        showEmptyState(getString(R.string.not_internet_connection),
                                getString(R.string.settings_no_inte), R.drawable.ic_blocker_large_connection_grey1);
                    }
                    break;
                case ParseException.OBJECT_NOT_FOUND:
                    if (showEmptyView) {
                        showEmptyState(getString(R.string.no_favorite_yet),
                                getString(R.string.no_favorite_yet_explain), R.drawable.ic_profile_favorite);
                    }
                    break;
            }
        }
    }

    /**
     * Writes only the header counter; the chats and favorites row counters are set in
     * updateCounters.
     */
    public final void setCounterText(int count) {
        counterText.setText(String.valueOf(count));
    }

    /**
     * The header shows the sum while each row shows its own count; with 4 messages and 2 favorites
     * that is 4, 2 and 6.
     */
    public final void updateCounters(int countMessages, int countFavorites) {
        int sum = countMessages + countFavorites;
        chatsCounter.setText(String.valueOf(countMessages));
        favoritesCounter.setText(String.valueOf(countFavorites));
        setCounterText(sum);
    }

    /**
     * Chat messages in both directions, newest updated first; include fetches both users and the
     * linked message in one request.
     */
    public final void loadChats(final boolean showEmptyView) {
        // CHATS
        modeAll = false;
        modeChats = true;
        modeVisits = false;
        modeFavorites = false;
        if (showEmptyView) {
            showLoading();
        }
        ParseQuery<Interaction> chatsQ = Interaction.createQuery();
        chatsQ.whereEqualTo("fromUser", currentUser);
        chatsQ.whereEqualTo("type", "MESSAGE");
        ParseQuery<Interaction> chatsW = Interaction.createQuery();
        chatsW.whereEqualTo("toUser", currentUser);
        chatsW.whereEqualTo("type", "MESSAGE");
        currentQuery = ParseQuery.or(Arrays.asList(chatsW, chatsQ));
        currentQuery.whereEqualTo("messageType", "CHAT");
        currentQuery.whereEqualTo("type", "MESSAGE");
        currentQuery.orderByDescending("updatedAt");
        currentQuery.include("fromUser");
        currentQuery.include("toUser");
        currentQuery.include("message");
        currentQuery.findInBackground((objects, e) -> {
            if (!isAdded()) {
                return;
            }
            onChatsLoaded(showEmptyView, objects, e);
        });
    }

    /**
     * Combines chats both ways, favorites both ways and visits received into one query, newest
     * updated first. It also includes call, which the narrower loads do not.
     */
    public final void loadAll(final boolean showEmptyView) {
        // ALL CONNECTIONS
        modeAll = true;
        modeChats = false;
        modeVisits = false;
        modeFavorites = false;
        if (showEmptyView) {
            showLoading();
        }
        ParseQuery<Interaction> chatsQ = Interaction.createQuery();
        chatsQ.whereEqualTo("fromUser", currentUser);
        chatsQ.whereEqualTo("type", "MESSAGE");
        ParseQuery<Interaction> chatsW = Interaction.createQuery();
        chatsW.whereEqualTo("toUser", currentUser);
        chatsW.whereEqualTo("type", "MESSAGE");
        ParseQuery<Interaction> favoritesQ = Interaction.createQuery();
        favoritesQ.whereEqualTo("fromUser", currentUser);
        favoritesQ.whereEqualTo("type", "FAVORITE");
        ParseQuery<Interaction> favoritesW = Interaction.createQuery();
        favoritesW.whereEqualTo("toUser", currentUser);
        favoritesW.whereEqualTo("type", "FAVORITE");
        ParseQuery<Interaction> visitsQ = Interaction.createQuery();
        visitsQ.whereEqualTo("toUser", currentUser);
        visitsQ.whereEqualTo("type", "VISITOR");
        // The combined or-query has no extra type filter, so each sub-query keeps its own type.
        currentQuery = ParseQuery.or(Arrays.asList(chatsW, chatsQ, favoritesQ, favoritesW, visitsQ));
        currentQuery.orderByDescending("updatedAt");
        currentQuery.include("fromUser");
        currentQuery.include("toUser");
        currentQuery.include("message");
        currentQuery.include("call");
        currentQuery.findInBackground((objects, e) -> {
            if (!isAdded()) {
                return;
            }
            onAllLoaded(showEmptyView, objects, e);
        });
    }

    /**
     * Same flow as onVisitsLoaded, with chat texts; it also checks isAdded before each empty
     * state, even though showEmptyState checks it too.
     */
    public void onChatsLoaded(final boolean showEmptyView, List<Interaction> allChats, ParseException e) {
        if (e == null) {
            if (allChats.size() > 0) {
                connectionItems.clear();
                connectionItems.addAll(allChats);
                connectionsAdapter.notifyDataSetChanged();
                showList();
            } else {
                if (showEmptyView && isAdded()) {
                    showEmptyState(getString(R.string.no_chat_yet),
                            getString(R.string.no_chat_yet_explain), R.drawable.ic_tabbar_mess);
                }
            }
        } else {
            int errorCode = e.getCode();
            switch (errorCode) {
                default:
                    if (showEmptyView && isAdded()) {
                        showEmptyState(e.getLocalizedMessage(),
                                getString(R.string.error_ocurred),
                                R.drawable.ic_close);

                    }
                    break;
                case ParseException.CONNECTION_FAILED:
                    if (showEmptyView && isAdded()) {
                        showEmptyState(getString(R.string.not_internet_connection),
                                getString(R.string.settings_no_inte), R.drawable.ic_blocker_large_connection_grey1);
                    }
                    break;
                case ParseException.OBJECT_NOT_FOUND:
                    if (showEmptyView && isAdded()) {
                        showEmptyState(getString(R.string.no_chat_yet),
                                getString(R.string.no_chat_yet_explain), R.drawable.ic_tabbar_mess);
                    }
                    break;
            }
        }
    }

    /**
     * Handles the online filter's results. Unlike the other handlers it has no showEmptyView flag,
     * so an empty or failed result always shows its state.
     */
    public void onMatchesLoaded(List<Interaction> allChats, ParseException e) {
        if (e == null) {
            if (allChats.size() > 0) {
                connectionItems.clear();
                connectionItems.addAll(allChats);
                connectionsAdapter.notifyDataSetChanged();
                showList();
            } else {
                showEmptyState(getString(R.string.no_chat_yet),
                        getString(R.string.no_chat_yet_explain), R.drawable.ic_tabbar_mess);
            }
        } else {
            int errorCode = e.getCode();
            switch (errorCode) {
                default:
                    showEmptyState(e.getLocalizedMessage(),
                            getString(R.string.error_ocurred),
                            R.drawable.ic_close);
                    break;
                case ParseException.CONNECTION_FAILED:
                    showEmptyState(getString(R.string.not_internet_connection),
                            getString(R.string.settings_no_inte), R.drawable.ic_blocker_large_connection_grey1);
                    break;
                case ParseException.OBJECT_NOT_FOUND:
                    showEmptyState(getString(R.string.no_chat_yet),
                            getString(R.string.no_chat_yet_explain), R.drawable.ic_tabbar_mess);
                    break;
            }
        }
    }

    /**
     * An empty or not-found result uses the no-connection title with the chat explanation text and
     * chat icon.
     */
    public void onAllLoaded(final boolean showEmptyView, List<Interaction> allConnections, ParseException e) {
        if (e == null) {
            if (allConnections.size() > 0) {
                connectionItems.clear();
                connectionItems.addAll(allConnections);
                connectionsAdapter.notifyDataSetChanged();
                showList();
            } else {
                if (showEmptyView && isAdded()) {
                    showEmptyState(getString(R.string.no_connection_yet),
                            getString(R.string.no_chat_yet_explain), R.drawable.ic_tabbar_mess);
                }
            }
        } else {
            int errorCode = e.getCode();
            switch (errorCode) {
                default:
                    if (showEmptyView && isAdded()) {
                        showEmptyState(e.getLocalizedMessage(),
                                getString(R.string.error_ocurred),
                                R.drawable.ic_close);

                    }
                    break;
                case ParseException.CONNECTION_FAILED:
                    if (showEmptyView && isAdded()) {
                        showEmptyState(getString(R.string.not_internet_connection),
                                getString(R.string.settings_no_inte), R.drawable.ic_blocker_large_connection_grey1);
                    }
                    break;
                case ParseException.OBJECT_NOT_FOUND:
                    if (showEmptyView && isAdded()) {
                        showEmptyState(getString(R.string.no_connection_yet),
                                getString(R.string.no_chat_yet_explain), R.drawable.ic_tabbar_mess);
                    }
                    break;
            }
        }
    }

    /**
     * Every clear button returns to all connections: the header counter goes back to the sum, both
     * filter flags are cleared, the default label becomes savedHeaderText, and the list reloads
     * with the loading state.
     */
    public View.OnClickListener clearClickListener = view -> {
        updateCounters(counterMessages, counterFavorites);
        filterOnline = false;
        filterActive = false;
        TextHelper.setText(R.string.connection_all_connections, connectionType);
        savedHeaderText = connectionType.getText().toString();
        // The header clear resets the header widgets directly because the panel is not collapsed
        // on this path, so the expansion listener would not redraw them.
        if (view == clearHeader) {
            clearChats.setVisibility(View.GONE);
            clearOnline.setVisibility(View.GONE);
            clearVisits.setVisibility(View.GONE);
            clearFavorites.setVisibility(View.GONE);
            clearHeader.setVisibility(View.GONE);
            headerIcon.setVisibility(View.GONE);
            counterText.setVisibility(View.VISIBLE);
            headerIndicator.setVisibility(View.VISIBLE);
        } else {
            // A row clear hides only its own icon, since the filter handlers show one row clear
            // icon at a time. Collapsing the panel lets the expansion listener redraw the header
            // from the cleared flags.
            view.setVisibility(View.GONE);
            clearHeader.setVisibility(View.GONE);
            expansionLayout.collapse(true);
        }
        loadAll(true);
    };

}
