/*
 * A LinearLayout whose first child acts as a header toggling the second child's visibility.
 * Registered listeners are told the new state on every change, including a collapse call when
 * already collapsed.
 */
package com.jalritec.me.stranger.chat.modules.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

// A panel: its first child is the header, tapping it shows or hides the second child
public class ExpansionLayout extends LinearLayout {

    public interface Listener {
        void onExpansionChanged(ExpansionLayout expansionLayout, boolean expanded);
    }

    private final List<Listener> listeners = new ArrayList<>();

    public ExpansionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set after inflation because the children exist only then, so the layout needs at least
        // two children. A tap expands when the body is not visible and collapses otherwise.
        getChildAt(0).setOnClickListener(v -> setExpanded(getChildAt(1).getVisibility() != VISIBLE));
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    // A plain panel: it shows or hides at once, animate or not
    public void collapse(boolean animate) {
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        getChildAt(1).setVisibility(expanded ? VISIBLE : GONE);
        for (Listener listener : listeners) {
            listener.onExpansionChanged(this, expanded);
        }
    }
}
