/*
 * Hosts the ConnectionsFragment in home_container and owns the header text view that updateHeader
 * writes.
 */
package com.jalritec.me.stranger.chat.home;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalritec.me.stranger.chat.R;

import app.connections.ConnectionsFragment;

// The start: shows the connections of the signed-in user
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.home_container, new ConnectionsFragment()).commit();
        }
    }

    public void updateHeader(String header, int position, String tag) {
        ((TextView) findViewById(R.id.home_header)).setText(header);
    }
}
