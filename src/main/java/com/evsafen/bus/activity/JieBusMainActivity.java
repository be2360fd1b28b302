/*
 * Builds the bus main screen on top of the weather main activity. It sets the default city
 * location, adds the main list, and wires the floating button to open the inter-city route query
 * when the default city is "InterCity", or the route search otherwise. It also sets city DAO
 * timeouts from an IP lookup, and clears the backup-mode counters each time the screen resumes.
 */
package com.evsafen.bus.activity;

import com.evsafen.bus.content.JieBusMainListContent;
import com.evsafen.bus.data.JieBusCityDAO;
import com.evsafen.bus.data.city.interCity.JieBusInterCityDAO;
import com.evsafen.bus.data.city.kaohsiung.JieBusKaohsiungDAO;
import com.evsafen.bus.data.city.taichung.JieBusTaichungDAO;
import com.evsafen.bus.data.city.taipei.JieBusTaipeiDAO;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieIpTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.weather.activity.JieWeatherMainActivity;

public class JieBusMainActivity extends JieWeatherMainActivity {
    private JieBusMainListContent mainListContent = null;

    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        JieBusCityDAO.setDefaultLocation();

        mainListContent = new JieBusMainListContent();
        addBodyContent(mainListContent);

        enableFloatingActionButton(enableHeaderOrBodyBannerAd(), new JieCallback() {
            public void onComplete(Object sender, JiePassObject passObject) {
                if (JieBusCityDAO.defaultCity.equals("InterCity")) {
                    openActivityWithoutShowInterstitialAd(JieBusQueryInterCityRouteActivity.class);
                } else {
                    openActivityWithoutShowInterstitialAd(JieBusSearchRouteActivity.class);
                }
            }
        });

        // A Taiwan country code gives the inter-city, Taipei and Kaohsiung DAOs a timeOut of
        // 10000, and any other country gives 5000. On failure, the timeouts keep whatever values
        // they already had.
        JieIpTools.getData(new JieResponse() {
            public void onSuccess(Object sender, JiePassObject passObject) {
                if (JieIpTools.countryCode.equals(JieIpTools.COUNTRY_CODE_TAIWAN)) {
                    JieBusInterCityDAO.timeOut = 10000;
                    JieBusTaipeiDAO.timeOut = 10000;
                    JieBusKaohsiungDAO.timeOut = 10000;
                } else {
                    JieBusInterCityDAO.timeOut = 5000;
                    JieBusTaipeiDAO.timeOut = 5000;
                    JieBusKaohsiungDAO.timeOut = 5000;
                }
            }

            public void onFailure(String errorMessage, JiePassObject passObject) {

            }
        });
    }

    protected void onResume() {
        super.onResume();

        /*初始化各城市查詢資料模式調整變數*/
        JieBusInterCityDAO.backupModeCount = 0;
        JieBusTaipeiDAO.backupModeCount = 0;
        JieBusTaichungDAO.backupModeCount = 0;
    }
}
