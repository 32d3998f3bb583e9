/*
 * Signs in as launch.user, then builds HomeActivity or, when launch.payment is set,
 * PaymentsActivity with that payment and premium type, and prints what it shows as "label: value"
 * lines. Both paths block until the activity's loadingView is GONE, then read activity and
 * fragment fields directly, so those fields must stay accessible from this class. printRows and
 * texts turn each list row into one line of text without the row being laid out.
 */
package com.jalritec.me.stranger.chat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalritec.me.stranger.chat.home.HomeActivity;
import com.jalritec.me.stranger.chat.home.payments.PaymentsActivity;
import com.jalritec.me.stranger.chat.models.carousel.CarouselItem;
import com.jalritec.me.stranger.chat.models.user.AppUser;
import com.parse.ParseException;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.connections.ConnectionsFragment;

// The start: runs the app in its host (Robolectric) against the local server and prints what the screen shows.
// Not part of the default test run:
//   mvn -q test -Dtest=Launch -Dlaunch.user=NAME [-Dlaunch.password=P] [-Dlaunch.payment=TYPE [-Dlaunch.premium=TYPE]]
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("launch.user", "demo");
        String password = System.getProperty("launch.password", Backend.PASSWORD);
        // Signing in is the host's part: a free name is signed up
        try {
            ParseUser.logIn(name, password);
        } catch (ParseException e) {
            // Parse answers OBJECT_NOT_FOUND both for an unknown name and for a wrong password, so
            // only then is sign-up tried; any other failure, such as an unreachable server, ends
            // the run with that exception.
            if (e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                throw e;
            }
            AppUser user = new AppUser();
            user.setUsername(name);
            user.setPassword(password);
            // A successful signUp also makes this user Parse's current user, so both branches
            // below run signed in.
            user.signUp();
        }
        String payment = System.getProperty("launch.payment");
        if (payment == null) {
            // The launcher intent starts HomeActivity as tapping the app icon would; setup() takes
            // it through create, start, resume and becoming visible before get() returns it.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            // Assumes the manager's first fragment is the ConnectionsFragment; any other fragment
            // there makes this cast throw ClassCastException.
            ConnectionsFragment fragment = (ConnectionsFragment) home.getSupportFragmentManager().getFragments().get(0);
            Backend.waitUntil(() -> fragment.loadingView.getVisibility() == View.GONE);
            // Loading being gone is not taken as enough for the counters and list, so the main
            // looper runs about a second longer first.
            settle();
            print("Header", ((TextView) home.findViewById(R.id.home_header)).getText());
            print(fragment.connectionType.getText(), fragment.counterText.getText() + " (chats " + fragment.chatsCounter.getText()
                    + ", favorites " + fragment.favoritesCounter.getText() + ")");
            print("Spotlight", fragment.spotlightItems.size() + " matched");
            printRows(fragment.connectionsList, fragment.emptyView, fragment.titleText, fragment.briefText);
        } else {
            // PREMIUM_TYPE falls back to an empty string, never null.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentsActivity.class)
                    .putExtra("PAYMENT_TYPE", payment).putExtra("PREMIUM_TYPE", System.getProperty("launch.premium", ""));
            PaymentsActivity paywall = Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get();
            Backend.waitUntil(() -> paywall.loadingView.getVisibility() == View.GONE);
            print("Title", paywall.productListTitle.getText());
            for (CarouselItem item : paywall.carouselItems) {
                // A null topText prints the description alone; topText "200 credits" with
                // description "Enjoy every service three times more" prints "Carousel: 200
                // credits: Enjoy every service three times more".
                print("Carousel", (item.topText == null ? "" : item.topText + ": ") + item.description);
            }
            printRows(paywall.productRecyclerView, paywall.emptyView, paywall.titleText, paywall.briefText);
        }
    }

    /**
     * Each of the 20 rounds moves Robolectric's paused main-looper clock 50 ms, running what falls
     * due, then sleeps 50 ms of real time so background threads can post back; about one second on
     * both clocks.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    static void print(CharSequence label, CharSequence value) {
        System.out.println(label + ": " + value);
    }

    // Each row of the list as its adapter shows it, or the empty state
    static void printRows(RecyclerView list, View emptyView, TextView title, TextView brief) {
        // The adapter is read only when the empty view is not visible, so an unset adapter at that
        // point throws NullPointerException.
        if (emptyView.getVisibility() == View.VISIBLE) {
            print("State", title.getText() + " - " + brief.getText());
            return;
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position with that position's view
            // type, so every item prints even if the list never laid it out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            print("Row " + (i + 1), texts(holder.itemView));
        }
    }

    /**
     * Collects text depth-first: a TextView (buttons included) gives its own text, a ViewGroup
     * joins its children's texts with " | ", any other view gives "". TextView "Anna", an
     * ImageView and TextView "5 km" give "Anna |  | 5 km".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.append(i == 0 ? "" : " | ").append(texts(group.getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
