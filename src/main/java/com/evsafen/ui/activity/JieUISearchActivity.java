/*
 * Adds a search box above the screen's body and passes its query events on to the subclass.
 * initView first lets the parent build the layout. It then takes the body as the parent of
 * contentLayout and inserts the search view into the body's own parent at the body's index, which
 * puts it just before the body.
 */
package com.evsafen.ui.activity;

import android.view.ViewGroup;
import android.widget.SearchView;

import com.evsafen.ui.R;
import com.evsafen.ui.util.JiePassObject;

/**
 * A screen with a search box above its body.
 */
public abstract class JieUISearchActivity extends JieUIActivity {
    public SearchView searchView = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        searchView = new SearchView(this);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                JieUISearchActivity.this.onQueryTextSubmit(query);
                // Returning true marks the query as handled, so the search view does not run its
                // default submit action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                JieUISearchActivity.this.onQueryTextChange(newText);
                return true;
            }
        });
        ViewGroup body = (ViewGroup) findViewById(R.id.contentLayout).getParent();
        ViewGroup layout = (ViewGroup) body.getParent();
        layout.addView(searchView, layout.indexOfChild(body));
    }

    protected abstract void onQueryTextChange(String queryText);

    protected abstract void onQueryTextSubmit(String queryText);
}
