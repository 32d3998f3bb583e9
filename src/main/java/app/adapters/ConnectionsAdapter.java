/*
 * Binds a list of Interaction objects to rows showing the username of the person on the other side
 * and, where the layout has a kind view, a label for the interaction type. The list is held as
 * given, so callers that change it must notify the adapter.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalritec.me.stranger.chat.R;
import com.parse.ParseUser;

import java.util.List;

import app.models.Interaction;

// A row per interaction: the other person and what the connection is
public class ConnectionsAdapter extends RecyclerView.Adapter<ConnectionsAdapter.ViewHolder> {

    public Context context;
    public List<Interaction> items;
    /**
     * Read in onCreateViewHolder, so a subclass sets it in its constructor before any row is
     * inflated.
     */
    public int layout = R.layout.item_connection;

    public ConnectionsAdapter(Context context, List<Interaction> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Interaction interaction = items.get(position);
        // The other side is fromUser unless it is missing or is the signed-in user, then toUser: a
        // visit from bob to me shows bob, and my favorite of ann shows ann.
        ParseUser other = interaction.getParseUser("fromUser");
        if (other == null || other.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
            other = interaction.getParseUser("toUser");
        }
        // A live event brings the users as bare pointers, without their data
        holder.name.setText(other != null && other.isDataAvailable("username") ? other.getUsername() : "");
        // kind is null when the row layout has no connection_kind view.
        if (holder.kind != null) {
            String type = interaction.getString("type");
            // Any other type, VISITOR or a missing value, gets the visit label.
            holder.kind.setText("MESSAGE".equals(type) ? R.string.connection_message
                    : "FAVORITE".equals(type) ? R.string.connection_favorite : R.string.connection_visit);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView kind;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.connection_name);
            kind = itemView.findViewById(R.id.connection_kind);
        }
    }
}
