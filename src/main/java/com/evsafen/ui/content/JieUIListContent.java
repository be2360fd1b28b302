/*
 * Builds a list content as a FrameLayout that stacks a ListView under a default layout of icon,
 * title and description. The adapter asks the subclass for the row count and row views, and a tap
 * on a row reaches onItemClick with its position. The default layout starts hidden, and callers
 * fill it with updateDefaultLayout and then show or hide it. Its description can also be turned
 * into a button. All view fields are set in onCreateView, so the other methods need create to have
 * run first.
 */
package com.evsafen.ui.content;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAnimation;
import com.evsafen.ui.util.JieColor;

/**
 * A list with the default layout over it, which tells of loading, errors and empty lists.
 */
public abstract class JieUIListContent extends JieUIContent {
    public ListView listView = null;
    private View defaultLayout = null;
    private ImageView defaultIconImageView = null;
    private TextView defaultTitleTextView = null;
    private TextView defaultDescTextView = null;

    /**
     * Item and id are both just the position, so rows are told apart only by index while the data
     * itself stays in the subclass.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent);
        }
    };

    @Override
    protected View onCreateView(Activity activity) {
        FrameLayout layout = new FrameLayout(activity);
        listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JieUIListContent.this.onItemClick(position);
            }
        });
        layout.addView(listView);

        // Inflated with the frame as parent but not attached, so it gets frame layout params. It
        // is added after the list, which draws it on top.
        defaultLayout = LayoutInflater.from(activity).inflate(R.layout.jie_ui_layout_default, layout, false);
        defaultIconImageView = defaultLayout.findViewById(R.id.iconImageView);
        defaultTitleTextView = defaultLayout.findViewById(R.id.titleTextView);
        defaultDescTextView = defaultLayout.findViewById(R.id.descTextView);
        defaultLayout.setVisibility(View.GONE);
        // While it shows, taps stay on it and do not reach the rows below.
        defaultLayout.setClickable(true);
        layout.addView(defaultLayout);
        return layout;
    }

    protected abstract int getItemCount();

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    protected void onItemClick(int position) {
    }

    /**
     * Call after the subclass's data changes so the list asks getItemCount and getItemView again.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void updateDefaultLayout(int icon, String title, String desc) {
        defaultIconImageView.setImageResource(icon);
        defaultTitleTextView.setText(title);
        defaultDescTextView.setText(desc);
    }

    public void showDefaultLayout() {
        showDefaultLayout(true);
    }

    /**
     * Only visibility changes here; the content shown is whatever updateDefaultLayout set last.
     * The fade takes 300 ms from transparent.
     */
    public void showDefaultLayout(boolean fadeIn) {
        defaultLayout.setVisibility(View.VISIBLE);
        if (fadeIn) {
            JieAnimation.fadeIn(defaultLayout);
        }
    }

    public void hideDefaultLayout() {
        defaultLayout.setVisibility(View.GONE);
    }

    public void showErrorDefaultLayout(String title, String desc) {
        updateDefaultLayout(R.drawable.ic_error, title, desc);
        showDefaultLayout();
    }

    /**
     * The description becomes a button that runs the callback, and the default layout shows.
     */
    public void enableDefaultLayoutDescButton(final JieCallback callback) {
        // Shows without a fade. The description is painted in the reverse colours of
        // disableDefaultLayoutDescButton, and the callback gets the tapped view as its sender.
        showDefaultLayout(false);
        defaultDescTextView.setBackgroundColor(JieColor.primaryDark);
        defaultDescTextView.setTextColor(JieColor.white);
        defaultDescTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onComplete(view);
            }
        });
    }

    public void disableDefaultLayoutDescButton() {
        defaultDescTextView.setOnClickListener(null);
        // Setting a click listener made the view clickable, and clearing the listener does not
        // undo that, so this line stops it taking taps.
        defaultDescTextView.setClickable(false);
        defaultDescTextView.setBackgroundColor(JieColor.white);
        defaultDescTextView.setTextColor(JieColor.primaryDark);
    }
}
