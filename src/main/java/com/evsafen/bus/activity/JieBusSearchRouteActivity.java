/*
 * Lets the user find a bus route by number with an on-screen keyboard. On open it loads the full
 * route list for the current city and keeps the footer, search box and keyboard hidden until the
 * list arrives. It then shows them and applies any initial search text. The keyboard callback
 * turns each key press into a query string, and each change of query text fetches a filtered list
 * from JieBusRouteDAO and redraws the list content. When the default city is "Taiwan", a city
 * selector footer is added, and a city chosen elsewhere comes back through returnView, is saved
 * and triggers a full reload.
 */
package com.evsafen.bus.activity;

import android.view.View;

import com.evsafen.bus.content.JieBusSearchRouteListContent;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusKeyboardDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.view.JieBusCitySelectorStatusFooter;
import com.evsafen.bus.view.JieBusSearchRouteKeyboard;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUISearchActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieAnimation;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

public class JieBusSearchRouteActivity extends JieUISearchActivity {

    /**
     * Replaced by every full load and every query result; the list content is pointed at the new
     * list each time.
     */
    private ArrayList<JieBusRoute> routeList = new ArrayList<>();

    // Body
    private JieBusSearchRouteListContent searchRouteListContent = null;

    // Footer
    private JieBusCitySelectorStatusFooter citySelectorStatusFooter = null;
    private JieBusSearchRouteKeyboard searchRouteKeyboard = null;

    /**
     * Set as the query after every successful full load, including reloads after a city change.
     */
    private String initSearchText = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        loadInterstitialAd();

        // Index 0 is optional initial search text.
        if (passObject.contains(0)) {
            initSearchText = passObject.getString(0);
        }

        setTitle("路線搜尋");

        // The city selector and the saved last city are used only when the default city is
        // "Taiwan"; otherwise citySelectorStatusFooter stays null and currentCity is left as it
        // was.
        if (JieBusCityDAO.defaultCity.equals("Taiwan")) {
            JieBusCityDAO.currentCity = JieBusCityDAO.getLastQueryCity();
            setUpCitySelectorStatusFooter();
        }

        // The keyboard must exist before the last lines of this method hide its layout.
        setUpSearchRouteKeyboard();

        searchView.setQueryHint("請輸入搜尋路線編號");

        searchRouteListContent = new JieBusSearchRouteListContent();
        searchRouteListContent.routeList = routeList;
        // Indices 1 and 2 must both be present to set a scroll target; the second is read through
        // toString, so it may hold a stop id or a name.
        if (passObject.getObject(1) != null && passObject.getObject(2) != null) {
            searchRouteListContent.scrollDirection = getInt(passObject.getObject(1));
            searchRouteListContent.scrollStopIdOrName = passObject.getObject(2).toString();
            // A direction of -1 also needs a target stop name at index 3 and a direction
            // description at index 4; if either is missing, both are left unset.
            if (searchRouteListContent.scrollDirection == -1) {
                if (passObject.getObject(3) != null && passObject.getObject(4) != null) {
                    searchRouteListContent.targetStopName = passObject.getString(3);
                    searchRouteListContent.directionDesc = passObject.getString(4);
                }
            }
        }
        addBodyContent(searchRouteListContent);
        enableBodyBannerAd();

        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                getRouteList();
            }
        });

        // Both stay hidden until getRouteList succeeds.
        searchView.setVisibility(View.GONE);
        searchRouteKeyboard.searchKeyBoardLayout.setVisibility(View.GONE);
    }

    @Override
    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);
        // A non-null index 0 is taken as the chosen city name; the query is reset and focus
        // dropped before the city is switched, saved for next time and the full list reloaded.
        if (passObject.getObject(0) != null) {
            searchView.setQuery("", true);
            searchView.clearFocus();
            JieBusCityDAO.currentCity = passObject.getString(0);
            JieBusCityDAO.updateLastQueryCity(JieBusCityDAO.currentCity);
            citySelectorStatusFooter.update();
            getRouteList();
        }
    }

    private void setUpCitySelectorStatusFooter() {
        citySelectorStatusFooter = new JieBusCitySelectorStatusFooter(this);
    }

    private void getRouteList() {

        showLoading();

        // footerLayout holds the keyboard layout added in setUpSearchRouteKeyboard, so hiding it
        // also takes the keyboard away while loading.
        footerLayout.setVisibility(View.GONE);

        searchView.setVisibility(View.GONE);
        searchRouteKeyboard.searchKeyBoardLayout.setVisibility(View.GONE);

        searchRouteListContent.updating();

        // Footer, search box and keyboard stay hidden until this request answers. On success the
        // route list reaches the complete callback through its constructor and is read back as
        // index 0 of the callback's passObject.
        JieBusRouteDAO.getRouteList(new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                addBodyContentCompleteCallback(new JieCallback(object) {
                    @Override
                    public void onComplete(Object sender, JiePassObject passObject) {
                        footerLayout.setVisibility(View.VISIBLE);

                        searchView.setVisibility(View.VISIBLE);
                        searchRouteKeyboard.searchKeyBoardLayout.setVisibility(View.VISIBLE);

                        JieAnimation.fadeIn(searchView);
                        JieAnimation.fadeIn(searchRouteKeyboard.searchKeyBoardLayout);

                        update(passObject.getObject(0));

                        searchRouteKeyboard.update();

                        if (initSearchText != null) {
                            searchView.setQuery(initSearchText, true);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String string, JiePassObject passObject) {
                // On failure only footerLayout comes back; the search box and keyboard layout stay
                // hidden until a retry succeeds.
                closeLoading();

                footerLayout.setVisibility(View.VISIBLE);

                searchRouteListContent.updateDefaultLayout(R.drawable.ic_error, string, "按此重試");
                // The retry button turns itself off before reloading, so it is not left active
                // while the new load runs.
                searchRouteListContent.enableDefaultLayoutDescButton(new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        searchRouteListContent.disableDefaultLayoutDescButton();
                        getRouteList();
                    }
                });

                // Besides the retry button, the tip offers to open the error report.
                JieTips.show(string, "按此回報錯誤", JieColor.red, new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        EvsaFenTools.openReport();
                    }
                });
            }
        });
    }

    private void setUpSearchRouteKeyboard() {
        // The callback receives the label of the pressed key as its object.
        searchRouteKeyboard = new JieBusSearchRouteKeyboard(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {

                // Check click view
                String label = getString(object);

                // Each key sends its label. Three labels are control keys, and anything
                // else is query text.
                switch (label) {

                    // KeyBoard
                    case "更多":
                        final String[] moreKeyBoardLabelArray = JieBusKeyboardDAO.getMoreKeyBoardLabelArray();
                        // An empty array makes this key do nothing.
                        if (moreKeyBoardLabelArray.length > 0) {
                            JieAlert.showItems("請選擇", moreKeyBoardLabelArray, new JieCallback() {
                                @Override
                                public void onComplete(Object object, JiePassObject passObject) {
                                    int which = getInt(object);
                                    // A chosen index replaces the whole query with that label; any
                                    // negative index leaves the query unchanged and shows an
                                    // interstitial ad instead.
                                    if (which >= 0) {
                                        String selected = moreKeyBoardLabelArray[which];
                                        searchView.setQuery(selected, true);
                                        return;
                                    }
                                    showInterstitialAd();
                                }
                            });
                            return;
                        }
                        return;
                    case "刪除":
                        // Removes the last character, so "307" becomes "30"; an empty query is
                        // left alone and no new query is set.
                        String currentText = searchView.getQuery().toString();
                        if (currentText.length() > 0) {
                            currentText = currentText.substring(0, currentText.length() - 1);
                            searchView.setQuery(currentText, true);
                        }
                        return;
                    case "重設":
                        searchView.setQuery("", true);
                        return;
                    default:

                        // Digit keys append, so with query "30" and key "7" the query becomes
                        // "307"; any other label replaces the whole query.
                        if (JieObjectTools.isNumeric(label)) {
                            label = searchView.getQuery().toString() + label;
                            searchView.setQuery(label, true);
                        } else {
                            searchView.setQuery(label, true);
                        }
                }
            }
        });

        // The keyboard layout lives inside footerLayout, so every hide or show of footerLayout
        // also hides or shows the keyboard.
        footerLayout.addView(searchRouteKeyboard.searchKeyBoardLayout);

        footerLayout.setVisibility(View.VISIBLE);

    }


    private void update(Object object) {
        closeLoading();
        // The cast expects the DAO to deliver an ArrayList of JieBusRoute; update("") draws the
        // list with an empty filter text.
        routeList = (ArrayList<JieBusRoute>) object;
        searchRouteListContent.routeList = routeList;
        searchRouteListContent.update("");
    }

    @Override
    protected void onQueryTextChange(final String newQueryText) {

        showLoading();

        footerLayout.setVisibility(View.GONE);

        // Every text change, including each key press and each reset to "", sends its own query;
        // the result replaces routeList and is drawn with the query text it was asked for.
        JieBusRouteDAO.queryRouteList(newQueryText, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                closeLoading();
                footerLayout.setVisibility(View.VISIBLE);
                routeList = (ArrayList<JieBusRoute>) object;
                searchRouteListContent.routeList = routeList;
                searchRouteListContent.update(newQueryText);
            }

            @Override
            public void onFailure(String string, JiePassObject passObject) {
                closeLoading();

                footerLayout.setVisibility(View.VISIBLE);

                searchRouteListContent.updateDefaultLayout(R.drawable.ic_error, string, "按此重試");
                // Unlike the load retry, this button clears the query instead of repeating the
                // failed text.
                searchRouteListContent.enableDefaultLayoutDescButton(new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        searchRouteListContent.disableDefaultLayoutDescButton();
                        searchView.setQuery("", true);
                    }
                });

                JieTips.show(string, "按此回報錯誤", JieColor.red, new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        EvsaFenTools.openReport();
                    }
                });
            }
        });
    }

    /**
     * Queries already run on every text change, so submitting needs no further work here.
     */
    @Override
    protected void onQueryTextSubmit(String queryText) {

    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        // Turns on top media for the banner ad shown in the body.
        super.setBodyBannerAdViewHolder(adViewHolder);
        adViewHolder.enableTopMedia();
    }

}
