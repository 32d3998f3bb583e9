/*
 * Lists billing SkuDetails as rows of title and price and reports taps through
 * OnProductSelectedListener. The row at selectedPosition gets the selected background and every
 * other row the white one; a tap records the tapped position and passes that row's product to the
 * listener.
 */
package com.jalritec.me.stranger.chat.adapters.payments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.jalritec.me.stranger.chat.R;

import java.util.List;

// A row per product, its title and price; the current one marked, a tap selects it
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductHolder> {

    public Context context;
    public ProductHolder.OnProductSelectedListener listener;
    public List<SkuDetails> products;
    // The first product is the current purchase until another is tapped
    public int selectedPosition = 0;

    public ProductListAdapter(Context context, ProductHolder.OnProductSelectedListener listener, List<SkuDetails> products) {
        this.context = context;
        this.listener = listener;
        this.products = products;
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductHolder(LayoutInflater.from(context).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {
        SkuDetails product = products.get(position);
        holder.title.setText(product.b.optString("title"));
        holder.price.setText(product.b.optString("price"));
        // Set on every bind because holders are reused: a holder recycled from the selected row
        // would otherwise keep its highlight.
        holder.itemView.setBackgroundResource(position == selectedPosition ? R.color.selected : R.color.white);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, since the row may
            // have moved since; product is still the one bound here.
            selectedPosition = holder.getAdapterPosition();
            listener.onProductSelected(product);
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public static class ProductHolder extends RecyclerView.ViewHolder {

        /**
         * Receives the SkuDetails of the tapped row.
         */
        public interface OnProductSelectedListener {
            void onProductSelected(SkuDetails product);
        }

        public TextView title;
        public TextView price;

        public ProductHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.product_title);
            price = itemView.findViewById(R.id.product_price);
        }
    }
}
