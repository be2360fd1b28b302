/*
 * Inflates a fixed grid of twenty key views and wires each one to a shared callback. The labels
 * come from JieBusKeyboardDAO only when update() is called, so callers call it after construction
 * and whenever the labels should change. The caller adds searchKeyBoardLayout to its own view
 * tree.
 */
package com.evsafen.bus.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsafen.bus.R;
import com.evsafen.bus.data.JieBusKeyboardDAO;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;

/**
 * The route search keys; a key click hands its label to the callback.
 */
public class JieBusSearchRouteKeyboard {
    public LinearLayout searchKeyBoardLayout = null;

    /**
     * The size must equal the ids array in the constructor. update() reads this many labels, so
     * the label array needs at least twenty entries.
     */
    private final TextView[] keyTextViews = new TextView[20];

    public JieBusSearchRouteKeyboard(final JieCallback callback) {
        // Inflating needs EvsaFenTools.currentActivity, which JieUIActivity sets in onCreate and
        // onResume. With a null parent, the root's layout attributes are not applied until the
        // caller adds the layout.
        searchKeyBoardLayout = (LinearLayout) LayoutInflater.from(EvsaFenTools.currentActivity).inflate(R.layout.jie_bus_layout_search_route_keyboard, null);
        int[] ids = {R.id.keyTextView1, R.id.keyTextView2, R.id.keyTextView3, R.id.keyTextView4, R.id.keyTextView5,
                R.id.keyTextView6, R.id.keyTextView7, R.id.keyTextView8, R.id.keyTextView9, R.id.keyTextView10,
                R.id.keyTextView11, R.id.keyTextView12, R.id.keyTextView13, R.id.keyTextView14, R.id.keyTextView15,
                R.id.keyTextView16, R.id.keyTextView17, R.id.keyTextView18, R.id.keyTextView19, R.id.keyTextView20};
        for (int i = 0; i < ids.length; i++) {
            keyTextViews[i] = searchKeyBoardLayout.findViewById(ids[i]);
            keyTextViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback receives the label shown at the time of the click, so it
                    // follows the most recent update().
                    callback.onComplete(((TextView) view).getText().toString());
                }
            });
        }
    }

    public void update() {
        String[] labels = JieBusKeyboardDAO.getKeyBoardLabelArray();
        for (int i = 0; i < keyTextViews.length; i++) {
            keyTextViews[i].setText(labels[i]);
        }
    }
}
