/*
 * Shows the user's favorite bus stops and keeps their arrival data refreshed. initView chooses the
 * footers from the default city and entry type, then adds the list content. Once that content is
 * added, it loads routes through getRouteList, whose success fills the list from JieBusFavoriteDAO
 * and calls startUpdate. startUpdate runs the footer timer and feeds each fresh list back into the
 * content, then restarts itself. returnView, onResume, onStop, onBackPressed and changeDeleteMode
 * start or stop that timer, so they must run after initView has created the footer and content.
 */
package com.evsafen.bus.activity;

import android.view.View;

import com.evsafen.bus.content.JieBusFavoriteListContent;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.JieBusFavoriteDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.view.JieBusCitySelectorStatusFooter;
import com.evsafen.bus.view.JieBusFavoriteUpdateTimerStatusFooter;
import com.evsafen.bus.view.JieBusReportStatusFooter;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

public class JieBusFavoriteActivity extends JieUIActivity {
    /**
     * Created in initView; startUpdate, clickToolbarMenu, changeDeleteMode and
     * setBodyBannerAdViewHolder all read its favoriteList, so they depend on initView having run.
     */
    private JieBusFavoriteListContent favoriteListContent = null;

    private JieBusFavoriteUpdateTimerStatusFooter favoriteUpdateTimerStatusFooter = null;
    /**
     * Each initView creates exactly one of these two footers and leaves the other null, which is
     * why startUpdate checks reportStatusFooter for null before using it.
     */
    private JieBusReportStatusFooter reportStatusFooter = null;
    private JieBusCitySelectorStatusFooter citySelectorStatusFooter = null;

    /**
     * Flipped once, so enableBodyBannerAd runs only on the first successful load and not again on
     * a retry or a city change.
     */
    private boolean bodyBannerAdEnabled = false;

    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        loadInterstitialAd();

        // Stays 0 when slot 0 of the passed object is null; getInt is read only when something is
        // there.
        int enterType = 0;
        if (passObject.getObject(0) != null) {
            enterType = passObject.getInt(0);
        } //--進入方式
        //1：Taiwan時要啟用、設置【城市切換】功能。

        setTitle("最愛站牌");

        if (JieBusCityDAO.defaultCity.equals("Taiwan")) {
            if (enterType == 1) {
                // With a Taiwan default and entry type 1, the current city is taken from the last
                // queried one, so the list and timer work on that city.
                JieBusCityDAO.currentCity = JieBusCityDAO.getLastQueryCity();

                favoriteUpdateTimerStatusFooter = new JieBusFavoriteUpdateTimerStatusFooter(this);
                setUpCitySelectorStatusFooter();
            } else {
                favoriteUpdateTimerStatusFooter = new JieBusFavoriteUpdateTimerStatusFooter(this);
                setUpReportStatusFooter();
            }
        } else {
            favoriteUpdateTimerStatusFooter = new JieBusFavoriteUpdateTimerStatusFooter(this);
            setUpReportStatusFooter();
        }

        // Route loading waits for the body content completion callback, because getRouteList
        // writes into favoriteListContent's default layout.
        favoriteListContent = new JieBusFavoriteListContent();
        addBodyContent(favoriteListContent);
        addBodyContentCompleteCallback(new JieCallback() {
            public void onComplete(Object sender, JiePassObject passObject) {
                getRouteList();
            }
        });
    }

    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);

        // A non-null slot 0 is taken as the chosen city. It becomes both the current and the
        // last-queried city, the selector footer shows it, the countdown resets and routes reload.
        // Otherwise, if the footer's isOnResume is set, the favorites are reread from
        // JieBusFavoriteDAO and the timer restarts.
        if (passObject.getObject(0) != null) {
            JieBusCityDAO.currentCity = passObject.getString(0);
            JieBusCityDAO.updateLastQueryCity(JieBusCityDAO.currentCity);

            citySelectorStatusFooter.update();
            favoriteUpdateTimerStatusFooter.resetLastUpdateTime();

            getRouteList();
        } else {
            if (favoriteUpdateTimerStatusFooter.isOnResume) {
                favoriteListContent.favoriteList = JieBusFavoriteDAO.getList();
                favoriteListContent.update();
                favoriteUpdateTimerStatusFooter.resetLastUpdateTime();//--更新倒數計時資訊
                startUpdate();
            }
        }
    }

    private void setUpReportStatusFooter() {
        reportStatusFooter = new JieBusReportStatusFooter(this);
    }

    private void setUpCitySelectorStatusFooter() {
        // The header must be enabled first, since the selector footer is built on headerLayout.
        enableHeaderLayout(30);

        citySelectorStatusFooter = new JieBusCitySelectorStatusFooter(this, headerLayout);
        citySelectorStatusFooter.statusFooterLayout.setBackgroundColor(JieColor.primaryDark);
    }

    private void getRouteList() {
        // Shows a loading placeholder whose button is disabled, so it cannot be tapped while this
        // load runs.
        favoriteListContent.updateDefaultLayout(com.evsafen.ui.R.drawable.ic_get_app, "正在載入路線中", "請稍候");
        favoriteListContent.showDefaultLayout(false);
        favoriteListContent.disableDefaultLayoutDescButton();
        showLoading();

        JieBusRouteDAO.getRouteList(new JieResponse() {
            public void onSuccess(Object sender, JiePassObject passObject) {
                // Even after routes arrive, the list is filled only once the body content
                // completion callback fires.
                addBodyContentCompleteCallback(new JieCallback() {
                    public void onComplete(Object sender, JiePassObject passObject) {
                        closeLoading();

                        favoriteListContent.favoriteList = JieBusFavoriteDAO.getList();
                        favoriteListContent.update();
                        // The banner comes once the favorites are first set, so its hook sees them.
                        if (!bodyBannerAdEnabled) {
                            bodyBannerAdEnabled = true;
                            enableBodyBannerAd();
                        }
                        startUpdate();
                    }
                });
            }

            // The placeholder becomes a retry button that disables itself and calls getRouteList
            // again. The error also appears in the timer footer's value text and in a tip that
            // opens the report screen.
            public void onFailure(String errorMessage, JiePassObject passObject) {
                closeLoading();
                favoriteListContent.updateDefaultLayout(com.evsafen.ui.R.drawable.ic_error, errorMessage, "按此重試");
                favoriteListContent.enableDefaultLayoutDescButton(new JieCallback() {
                    public void onComplete(Object sender, JiePassObject passObject) {
                        favoriteListContent.disableDefaultLayoutDescButton();
                        getRouteList();
                    }
                });
                favoriteUpdateTimerStatusFooter.valueTextView.setText(errorMessage);

                JieTips.show(errorMessage, "按此回報錯誤", JieColor.red, new JieCallback() {
                    public void onComplete(Object sender, JiePassObject passObject) {
                        EvsaFenTools.openReport();
                    }
                });
            }
        });
    }

    private void startUpdate() {
        // With no favorites the timer is not started and both footers are hidden. With some
        // favorites, both footers are shown and the timer runs.
        if (favoriteListContent.favoriteList.size() > 0) {
            favoriteUpdateTimerStatusFooter.statusFooterLayout.setVisibility(View.VISIBLE);
            if (reportStatusFooter != null) reportStatusFooter.statusFooterLayout.setVisibility(View.VISIBLE);
            favoriteUpdateTimerStatusFooter.startTimer(new JieResponse() {
                public void onSuccess(Object sender, JiePassObject passObject) {
                    ArrayList<JieBusFavorite> updatedFavoriteList = (ArrayList<JieBusFavorite>) sender;

                    if (updatedFavoriteList.size() > 0) {
                        // Only the first item's routeCity is compared. If currentCity is "Taipei"
                        // but the result's first item is "Taichung", the result is dropped and
                        // startUpdate is not called again, which ends the refresh chain. An empty
                        // result also ends it.
                        if (updatedFavoriteList.get(0).routeCity.equals(JieBusCityDAO.currentCity)) {
                            favoriteListContent.favoriteList = updatedFavoriteList;
                            favoriteListContent.update();

                            // Each accepted refresh calls startUpdate again, so refreshing
                            // continues for as long as favorites exist.
                            startUpdate();
                        } else {
                            JiePrint.print("資料與目前查詢城市不符，不做更新。");
                        }
                    }
                }

                public void onFailure(String errorMessage, JiePassObject passObject) {
                    // On failure the list is marked as timed out, and the footer counts down to a
                    // new try.
                    favoriteListContent.timeOutUpdating();

                    JieTips.show(errorMessage, "按此回報錯誤", JieColor.red, new JieCallback() {
                        public void onComplete(Object sender, JiePassObject passObject) {
                            EvsaFenTools.openReport();
                        }
                    });
                }
            });
        } else {
            /*沒有最愛站牌*/
            favoriteUpdateTimerStatusFooter.statusFooterLayout.setVisibility(View.GONE);
            if (reportStatusFooter!=null) reportStatusFooter.statusFooterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The footer field is null until initView assigns it; isOnResume decides whether coming
        // back to the screen resets the countdown and restarts updates.
        if (favoriteUpdateTimerStatusFooter!=null) {
            if (favoriteUpdateTimerStatusFooter.isOnResume) {
                favoriteUpdateTimerStatusFooter.resetLastUpdateTime();//--更新倒數計時資訊
                startUpdate();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping the timer here keeps refreshes from running while the screen is stopped, and
        // onResume can restart it.
        if (favoriteUpdateTimerStatusFooter!=null) favoriteUpdateTimerStatusFooter.stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (favoriteUpdateTimerStatusFooter!=null) favoriteUpdateTimerStatusFooter.stop();
    }

    protected void addToolbarMenu() {
        super.addToolbarMenu();

        addToolbarMenu("排序最愛站點", com.evsafen.ui.R.drawable.ic_up_down_arrows);
        addToolbarMenu("取消最愛站牌", com.evsafen.ui.R.drawable.ic_delete);
    }

    protected void clickToolbarMenu(int actionId, String title) {
        super.clickToolbarMenu(actionId, title);

        // Menu items are matched by their title text, so these strings must stay identical to the
        // ones passed in addToolbarMenu.
        if (title.equals("排序最愛站點")) {
            JieTips.show("排序最愛站牌\n長按上下拖拉即可排序站牌");
        } else if (title.equals("取消最愛站牌")) {
            /*按下「刪除」切換【刪除】模式*/
            if (favoriteListContent != null) {
                if (favoriteListContent.favoriteList.size() > 0) {
                    changeDeleteMode();
                } else {
                    JieTips.show("目前沒有最愛站牌", JieColor.orange);
                }
            }
        }
    }

    public void changeDeleteMode() {
        // Entering delete mode hides the footer layout, tints the menu item at index 2 and stops
        // the timer. Leaving it restores the footer and the white tint, then restarts updates
        // through startUpdate.
        if (favoriteListContent.isDeleteMode) {
            footerLayout.setVisibility(View.VISIBLE);
            favoriteListContent.enableDeleteMode(false);
            updateToolbarMenuColor(2, JieColor.white);

            startUpdate();
        } else {
            footerLayout.setVisibility(View.GONE);
            favoriteListContent.enableDeleteMode(true);
            updateToolbarMenuColor(2, JieColor.primaryDark);

            favoriteUpdateTimerStatusFooter.stop();
        }
    }

    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        super.setBodyBannerAdViewHolder(adViewHolder);

        // An empty favorites list switches the ad holder to top media.
        if (favoriteListContent.favoriteList.size() == 0) adViewHolder.enableTopMedia();
    }
}
