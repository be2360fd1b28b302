/*
 * Shows the routes passing one bus stop and keeps them refreshed on a timer. initView takes the
 * stop, and an optional route category, from the pass object and builds the header and list
 * contents. Once the body is added, it creates the timer footer and the report footer and starts
 * the first update. startUpdate and updatePass form a loop in which each timer success swaps the
 * new list into the list content and starts the timer again. onResume restarts the loop, onStop
 * and onBackPressed halt it, and the toolbar and timetable entries open other screens for this
 * stop.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.content.JieBusPassHeaderContent;
import com.evsafen.bus.content.JieBusPassListContent;
import com.evsafen.bus.data.JieBusStopDAO;
import com.evsafen.bus.view.JieBusPassUpdateTimerStatusFooter;
import com.evsafen.bus.view.JieBusReportStatusFooter;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.activity.JieUILocationMapActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieBusPassActivity extends JieUIActivity {

    /**
     * Set in initView only when slot 0 is non-null; openTableActivity and clickToolbarMenu use it
     * without a null check, while the toolbar callback checks it.
     */
    private JieBusStop stop = null;     // 使用站牌物件
    /**
     * Shared by the header and the timer footer; stays empty when the caller passes only the stop.
     */
    private String passCategory = "";   // 路線分類

    /**
     * Replaced as a whole by updatePass rather than merged, and always the same instance the list
     * content holds.
     */
    private ArrayList<JieBusPass> passList = new ArrayList<JieBusPass>();     // 路線行經列表
    private JieBusPassHeaderContent passHeaderContent = null;                 // 標題內容
    private JieBusPassListContent passListContent = null;                     // 路線列表內容
    private JieBusPassUpdateTimerStatusFooter passUpdateTimerStatusFooter = null;  // 路線更新定時器狀態頁腳
    private JieBusReportStatusFooter reportStatusFooter = null;               // 回報狀態頁腳

    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        Object object = passObject.getObject(0);
        if (checkPassObjectNotNull(object)) {
            stop = (JieBusStop) object;

            if (passObject.contains(1)) {
                passCategory = passObject.getString(1);
            }

            setTitle("站牌行經路線");

            //資料準備
            updateHeaderContentHeight(getHeaderContentHeight() + EvsaFenTools.dpToPx(120));

            // 標題內容
            passHeaderContent = new JieBusPassHeaderContent();
            passHeaderContent.stop = stop;
            passHeaderContent.passCategory = passCategory;
            addHeaderContent(passHeaderContent);

            // 內容載入中
            showLoading();

            // 路線列表內容
            passListContent = new JieBusPassListContent();
            addBodyContent(passListContent);
            // The footers and the first update wait until the body content is added, so
            // passListContent exists before any timer result arrives; until then
            // passUpdateTimerStatusFooter stays null, which the lifecycle methods check.
            addBodyContentCompleteCallback(new JieCallback() {
                public void onComplete(Object sender, JiePassObject passObject) {
                    // 路線更新定時器狀態頁腳
                    passUpdateTimerStatusFooter = new JieBusPassUpdateTimerStatusFooter(JieBusPassActivity.this, stop, passCategory) {
                        // The footer's isOnResume flag is consumed here: when it is set, it is
                        // cleared and the list content resumes updating, so this happens only once
                        // for each time the flag is set.
                        public void loading() {
                            if (isOnResume) {
                                isOnResume = false;
                                passListContent.resumeUpdating();
                            }
                        }
                    };

                    // 回報狀態頁腳
                    setUpReportStatusFooter();

                    // 開始更新
                    startUpdate();
                }
            });

            enableBodyBannerAd();
        }
    }

    // 回報狀態頁腳
    private void setUpReportStatusFooter() {
        reportStatusFooter = new JieBusReportStatusFooter(this);
    }

    // 開始更新
    private void startUpdate() {
        // Each call runs the timer once. Success calls updatePass, which calls this again; after a
        // failure the footer counts down to a new try.
        passUpdateTimerStatusFooter.startTimer(new JieResponse() {
            // sender carries the fresh pass list; the unchecked cast relies on the footer
            // returning an ArrayList of JieBusPass.
            public void onSuccess(Object sender, JiePassObject passObject) {
                closeLoading();
                updatePass((ArrayList<JieBusPass>) sender);
            }

            public void onFailure(String errorMessage, JiePassObject passObject) {
                closeLoading();
                // With rows already shown, a failed refresh keeps them and marks the update as
                // timed out; only an empty list falls back to the error layout with a reconnect
                // hint.
                if (passListContent.passList.size() > 0) {
                    passListContent.timeOutUpdating();
                } else {
                    passListContent.showErrorDefaultLayout(errorMessage, "請按下方按鈕重新連線");
                }
            }
        });
    }

    // 更新路線行經列表 passList 資料
    private void updatePass(ArrayList<JieBusPass> newPassList) {
        // Both fields point at the same list instance, so the activity and the content see
        // identical rows.
        passList = newPassList;
        passListContent.passList = newPassList;
        passListContent.update();
        startUpdate();
    }

    // 回到畫面時恢復更新
    protected void onResume() {
        super.onResume();
        // A resume before the body-complete callback finds no footer and does nothing; after that,
        // the restart also depends on the footer's isOnResume flag.
        if (passUpdateTimerStatusFooter != null) {
            if (passUpdateTimerStatusFooter.isOnResume) {
                startUpdate();
            }
        }
    }

    // 停止更新
    protected void onStop() {
        super.onStop();
        if (passUpdateTimerStatusFooter != null) {
            passUpdateTimerStatusFooter.stop();
        }
    }

    // 使用者按下 Android 底部返回鍵時呼叫
    public void onBackPressed() {
        // The timer is stopped after the default back handling so that no further refresh runs
        // once the screen is leaving.
        super.onBackPressed();
        if (passUpdateTimerStatusFooter != null) {
            passUpdateTimerStatusFooter.stop();
        }
    }

    public void openHotelSiteActivity(JieLocation location) {
        // The passed location is ignored, and the stop held by the header content is turned into a
        // location instead.
        super.openHotelSiteActivity(JieBusStopDAO.getStopLocation(passHeaderContent.stop));
    }

    // 主頁按下右上方選單鍵
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        addToolbarMenu("導航/街景與週邊服務", com.evsafen.ui.R.drawable.ic_directions);
        addToolbarMenu("站牌地圖", com.evsafen.ui.R.drawable.ic_map);

        addToolbarMenuComplete(new JieCallback() {
            public void onComplete(Object sender, JiePassObject passObject) {
                if (stop != null) {
                    // Coordinates of exactly 0,0 count as no location, so both location-based
                    // entries are removed; index 2 goes first so that its removal cannot shift the
                    // entry at index 1.
                    if (stop.lat == 0 && stop.lng == 0) {
                        removeToolbarMenu(2);
                        removeToolbarMenu(1);
                    }
                }
            }
        });
    }

    // 點選主頁右上方選單按鍵
    protected void clickToolbarMenu(int index, String title) {
        super.clickToolbarMenu(index, title);

        JieLocation location = JieBusStopDAO.getStopLocation(stop);

        // Entries are matched by title, so these strings must equal the ones given to
        // addToolbarMenu; any other title reaches only the superclass handler.
        if (title.equals("導航/街景與週邊服務")) {
            openActivity(JieUINearbyActivity.class, location);
        } else if (title.equals("站牌地圖")) {
            openActivity(JieUILocationMapActivity.class, location, "站牌地圖");
        }
    }

    // 開啟路線時刻表頁面
    public void openTableActivity(JieBusPass pass) {
        String stopName = stop.name;

        // 例如 復興幹線復北線[招呼公車] 修改成 復興幹線復北線
        if (stopName.contains("[")) {
            stopName = JieStringTools.substringTo(stopName, "[");
            JiePrint.print(stopName);
        }

        String selectStopName = stopName;
        // A non-empty stopId on the pass replaces the stop name; when it is empty, the name cut
        // before any bracket is sent.
        if (!(pass.stopId.equals(""))) {
            selectStopName = pass.stopId;
        }

        openActivity(JieBusTableActivity.class, pass.route, pass.stopDirection, selectStopName);
    }

}
