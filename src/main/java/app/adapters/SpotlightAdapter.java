/*
 * Reuses ConnectionsAdapter's binding with the item_spotlight row layout, set in the constructor
 * so it applies before any row is inflated.
 */
package app.adapters;

import android.content.Context;

import com.jalritec.me.stranger.chat.R;

import java.util.List;

import app.models.Interaction;

// The horizontal strip of matched people: their names only
public class SpotlightAdapter extends ConnectionsAdapter {

    public SpotlightAdapter(Context context, List<Interaction> items) {
        super(context, items);
        layout = R.layout.item_spotlight;
    }
}
