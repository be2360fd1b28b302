/*
 * Lists buses passing a Tainan stop by querying the city's cross-routes endpoint with the stop
 * name. Whenever the request or the parsing fails, it falls back to JieBusTainanBackupPassDAO for
 * the same stop and category. parsePassList orders the passes, and the success callback filters
 * them by category.
 */
package com.evsafen.bus.data.city.tainan;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTainanPassDAO {
	public static void getPassList(final JieBusStop stop, final String passCategory, final JieResponse response) {
		// stop.name is appended as it is, with no encoding done here.
		String url = "https://2384.tainan.gov.tw/NewTNBusAPI_V2/API/CrossRoutesV2.ashx?Type=1&stopnamecht=" + stop.name;
		JiePrint.print(url);

		HashMap<String, String> headers = new HashMap<String, String>();
		// A desktop browser User-Agent header is sent with the request.
		headers.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.90 Safari/537.36");

		JieHttpClient.get(url, headers, new JieResponse() {
			@Override
			public void onSuccess(Object result, JiePassObject passObject) {
				try {
					ArrayList<JieBusPass> passList = parsePassList(result.toString());
					passList = JieBusPassDAO.getPassListByCategory(passCategory, passList);
					response.onSuccess(passList);
				} catch (Exception e) {
					getPassListFailure(e.getLocalizedMessage(), stop, passCategory, response);
				}
			}

			@Override
			public void onFailure(String message, JiePassObject passObject) {
				getPassListFailure(message, stop, passCategory, response);
			}
		}, 3000);
	}

	private static ArrayList<JieBusPass> parsePassList(String json) throws Exception {
		ArrayList<JieBusPass> passList = new ArrayList<JieBusPass>();

		JieJSONObject jo = new JieJSONObject(json);
		// The top level is an array of route groups, each holding an info array. Every info entry
		// becomes one pass.
		ArrayList<JieJSONObject> joRouteList = jo.getJSONArrayList();
		for (int i = 0; i < joRouteList.size(); i++) {
			JieJSONObject joRoute = joRouteList.get(i);

			ArrayList<JieJSONObject> joInfoList = joRoute.getJSONArrayList("info");

			for (JieJSONObject joInfo : joInfoList) {
				JieBusPass pass = new JieBusPass();

				pass.route = JieBusRouteDAO.getRouteById(joInfo.getString("RouteID"));
				if (pass.route != null) {
					// GoBack is stored without any offset.
					pass.stopDirection = joInfo.getInt("GoBack");

					// TimeId is either a number of minutes or a status text
					String timeId = joInfo.getString("TimeId");
					// For example, a TimeId of "5" becomes getStatus(5). Any non-numeric text is
					// copied unchanged as the status.
					if (JieObjectTools.isNumeric(timeId)) {
						pass.stopStatus = JieBusTainanTableDAO.getStatus(Integer.parseInt(timeId));
					} else {
						pass.stopStatus = timeId;
					}
				}

				passList.add(pass);
			}
		}

		return JieBusPassDAO.orderPassList(passList);
	}

	/**
	 * Failure is never reported directly. The backup DAO gets the original response and decides
	 * between success and failure.
	 */
	private static void getPassListFailure(String message, JieBusStop stop, String passCategory, JieResponse response) {
		JiePrint.print("無法取得路線資料：" + message);
		JiePrint.print("無法取得路線資料，使用備用站。");
		JieBusTainanBackupPassDAO.getPassList(stop, passCategory, response);
	}
}
