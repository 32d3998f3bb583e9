/*
 * Lists the users who favorited the signed-in user, newest first, in a RecyclerView built in code.
 * The adapter wraps the likes list, and the background query fills that list and notifies the
 * adapter when it returns.
 */
package com.jalritec.me.stranger.chat.home.encounters;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;

import app.adapters.ConnectionsAdapter;
import app.models.Interaction;

// Who liked the current user (added them to favorites), for premium users
public class LikedYouActivity extends AppCompatActivity {

    public ArrayList<Interaction> likes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionsAdapter adapter = new ConnectionsAdapter(this, likes);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        setContentView(list);
        ParseQuery<Interaction> query = Interaction.createQuery();
        query.whereEqualTo("toUser", ParseUser.getCurrentUser());
        query.whereEqualTo("type", "FAVORITE");
        // Fetches fromUser with each row so the adapter can show its username; without it the name
        // would be blank.
        query.include("fromUser");
        query.orderByDescending("createdAt");
        query.findInBackground((objects, e) -> {
            // On a failed query nothing changes and the list stays empty.
            if (e == null) {
                likes.addAll(objects);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
