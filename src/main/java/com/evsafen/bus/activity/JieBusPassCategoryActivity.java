/*
 * Shows which route categories pass one bus stop, loading the data once rather than on a timer.
 * initView takes the stop from pass object slot 0, builds the header and list contents and, once
 * the body is added, calls getPassList. getPassList fetches the stop's passes and groups them into
 * a category map for the list content. It then shows the list, a no-routes message, or an error
 * with a retry button that calls getPassList again. The toolbar adds nearby and map entries for
 * the stop and drops them when it has no coordinates.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.content.JieBusPassCategoryHeaderContent;
import com.evsafen.bus.content.JieBusPassCategoryListContent;
import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.activity.JieUILocationMapActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieBusPassCategoryActivity extends JieUIActivity {

    /**
     * Set only when slot 0 is non-null; the toolbar callback checks it, but getPassList and
     * clickToolbarMenu use it as is.
     */
    private JieBusStop stop = null;                                             // 使用站牌物件

    private JieBusPassCategoryHeaderContent passCategoryHeaderContent = null;   // 標題內容
    private JieBusPassCategoryListContent passCategoryListContent = null;       // 路線分類內容

    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        Object object = passObject.getObject(0);
        if (checkPassObjectNotNull(object)) {
            stop = (JieBusStop) object;

            setTitle("站牌行經路線");

            //資料準備
            updateHeaderContentHeight(getHeaderContentHeight() + EvsaFenTools.dpToPx(120));

            // 標題內容
            passCategoryHeaderContent = new JieBusPassCategoryHeaderContent();
            passCategoryHeaderContent.stop = stop;
            addHeaderContent(passCategoryHeaderContent);

            // 內容載入中
            showLoading();

            // 路線分類內容
            passCategoryListContent = new JieBusPassCategoryListContent();
            addBodyContent(passCategoryListContent);
            // Loading starts only after the body content is added, so passCategoryListContent
            // exists when the response arrives.
            addBodyContentCompleteCallback(new JieCallback() {
                public void onComplete(Object sender, JiePassObject passObject) {
                    getPassList();
                }
            });

            enableBodyBannerAd();
        }
    }

    // 取得路線行經列表
    private void getPassList() {
        // The loading placeholder is shown inside the list on every call, retries included.
        passCategoryListContent.updateDefaultLayout(com.evsafen.ui.R.drawable.ic_bus, "正在載入路線中", "請稍候");
        passCategoryListContent.showDefaultLayout();

        // Called with an empty string and false; no timer follows, so the data is fetched once per
        // call unless the user retries.
        JieBusPassDAO.getPassList(stop, "", false, new JieResponse() {
            public void onSuccess(Object sender, JiePassObject passObject) {
                closeLoading();
                // The raw pass list is not kept; only the map built from it is handed to the
                // content, together with the stop.
                passCategoryListContent.passCategoryMap = JieBusPassDAO.getPassCategoryMap((ArrayList<JieBusPass>) sender);
                passCategoryListContent.stop = stop;
                passCategoryListContent.update();

                // An empty map still runs update first, then changes the placeholder to a
                // no-routes message instead of hiding it.
                if (passCategoryListContent.passCategoryMap.size() == 0) {
                    passCategoryListContent.updateDefaultLayout(com.evsafen.ui.R.drawable.ic_bus, "查無路線", "目前時間沒有路線經過");
                } else {
                    passCategoryListContent.hideDefaultLayout();
                }
            }

            public void onFailure(String errorMessage, JiePassObject passObject) {
                closeLoading();
                // The error appears twice, as a tip whose tap opens the report screen and as the
                // list's placeholder.
                JieTips.show(errorMessage, "按此回報錯誤", JieColor.red, new JieCallback() {
                    public void onComplete(Object sender, JiePassObject passObject) {
                        EvsaFenTools.openReport();
                    }
                });
                passCategoryListContent.updateDefaultLayout(com.evsafen.ui.R.drawable.ic_error, errorMessage, "按此重試");
                passCategoryListContent.enableDefaultLayoutDescButton(new JieCallback() {
                    public void onComplete(Object sender, JiePassObject passObject) {
                        // The retry button is turned off before fetching again, so a second tap
                        // during the new request cannot start another one; a new failure turns it
                        // back on.
                        passCategoryListContent.disableDefaultLayoutDescButton();
                        getPassList();
                    }
                });
            }
        });
    }

    public void openHotelSiteActivity(JieLocation location) {
        // The given location is ignored in favour of the header's stop location.
        super.openHotelSiteActivity(JieBusStopDAO.getStopLocation(passCategoryHeaderContent.stop));
    }

    // 主頁按下右上方選單鍵
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        addToolbarMenu("導航/街景與週邊服務", com.evsafen.ui.R.drawable.ic_directions);
        addToolbarMenu("站牌地圖", com.evsafen.ui.R.drawable.ic_map);

        addToolbarMenuComplete(new JieCallback() {
            public void onComplete(Object sender, JiePassObject passObject) {
                if (stop != null) {
                    // A stop at exactly 0,0 has no usable location, so both added entries are
                    // removed, higher index first so the lower one is not shifted.
                    if (stop.lat == 0 && stop.lng == 0) {
                        removeToolbarMenu(2);
                        removeToolbarMenu(1);
                    }
                }
            }
        });
    }

    // 點選站牌內頁右上方選單按鍵
    protected void clickToolbarMenu(int index, String title) {
        super.clickToolbarMenu(index, title);

        JieLocation location = JieBusStopDAO.getStopLocation(stop);

        // Titles must match those added in addToolbarMenu; any other title reaches only the
        // superclass handler.
        if (title.equals("導航/街景與週邊服務")) {
            openActivity(JieUINearbyActivity.class, location);
        } else if (title.equals("站牌地圖")) {
            openActivity(JieUILocationMapActivity.class, location, "站牌地圖");
        }
    }

}
