/*
 * Loads Tainan's route list once and caches it in a static field shared by all callers. The
 * callback form of getRouteList returns the cache when present. Otherwise it posts a form request
 * for the path list, parses each entry into a route with a schedule link, and stores the result.
 * On any failure it falls back to JieBusTainanBackupRouteDAO and caches whatever that returns.
 * queryRouteList searches the loaded list through JieBusRouteDAO.queryRouteList.
 */
package com.evsafen.bus.data.city.tainan;

import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusRoute;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTainanRouteDAO {
	/**
	 * This is null until a load succeeds, through either the primary parse or the backup callback.
	 * Nothing here clears it.
	 */
	private static ArrayList<JieBusRoute> routeList;

	/**
	 * This does not start a load. It returns null, after logging, until the callback form has
	 * filled the cache.
	 */
	public static ArrayList<JieBusRoute> getRouteList() {
		if (routeList == null) {
			JiePrint.print("尚未初始化完成");
		}

		return routeList;
	}

	public static void getRouteList(final JieResponse response) {
		if (routeList != null) {
			response.onSuccess(routeList);
			return;
		}

		String url = "https://2384.tainan.gov.tw/IMP/jsp/rwd_api/ajax_ParamInfo.jsp";

		JiePrint.print(url);

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Referer", "https://2384.tainan.gov.tw/newtnbusweb/ebusInfo.html?Lang=cht");
		headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/145.0.0.0 Mobile Safari/537.36");

		// Form fields sent as the POST body select the path-list query.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("paramType", "GetPathList");
		params.put("TypeId", "0");
		params.put("Lang", "cht");
		params.put("prj", "tn");

		JieHttpClient.post(url, headers, params, new JieResponse() {
			@Override
			public void onSuccess(Object result, JiePassObject passObject) {
				try {
					// The cache is set before the callback runs, so the caller and all later calls
					// see the same list.
					routeList = parseRouteList((String) result);

					response.onSuccess(routeList);
				} catch (Exception e) {
					JiePrint.print(e.getMessage());
					// Parse errors take the same backup path as transport failures.
					getRouteListFailure(e.getMessage(), response);
				}
			}

			@Override
			public void onFailure(String message, JiePassObject passObject) {
				getRouteListFailure(message, response);
			}
		});
	}

	private static ArrayList<JieBusRoute> parseRouteList(String json) throws Exception {
		ArrayList<JieBusRoute> routeList = new ArrayList<JieBusRoute>();

		JieJSONObject jo = new JieJSONObject(json);
		ArrayList<JieJSONObject> joRouteList = jo.getJSONArrayList();
		for (JieJSONObject joRoute : joRouteList) {
			JieBusRoute route = new JieBusRoute();

			route.city = "Tainan";
			route.id = joRoute.getString("id");
			route.name = joRoute.getString("name");
			route.departureStopName = joRoute.getString("Dept");
			route.destinationStopName = joRoute.getString("Dest");
			// The departure and destination are joined with a hyphen, so "A" and "B" give "A-B".
			route.desc = route.departureStopName + "-" + route.destinationStopName;

			String scheduleUrl = "https://busmap.tainan.gov.tw/ebus/pathInfoM.jsp?pathId=" + route.id + "&locale=zh_TW";

			// info holds a one-key JSON object that maps a label to the schedule URL built from
			// route.id.
			route.info = "{\"路線簡圖/時刻表/票價表\":\"" + scheduleUrl + "\"}";

			routeList.add(route);
		}

		return routeList;
	}

	private static void getRouteListFailure(String message, final JieResponse response) {
		JiePrint.print("無法取得路線資料：" + message);
		JiePrint.print("無法取得路線資料，使用備用站。");
		JieBusTainanBackupRouteDAO.getRouteList(new JieResponse() {
			@Override
			public void onSuccess(Object result, JiePassObject passObject) {
				// The backup result is cached too, so later calls return it without contacting the
				// primary source again.
				routeList = (ArrayList<JieBusRoute>) result;
				response.onSuccess(routeList);
			}

			@Override
			public void onFailure(String message, JiePassObject passObject) {
				response.onFailure(message);
			}
		});
	}

	public static void queryRouteList(final String query, final JieResponse response) {
		JieBusTainanRouteDAO.getRouteList(new JieResponse() {
			@Override
			public void onSuccess(Object result, JiePassObject passObject) {
				// The query runs on whichever list getRouteList produced, whether from the cache,
				// the primary source or the backup.
				response.onSuccess(JieBusRouteDAO.queryRouteList(query, (ArrayList<JieBusRoute>) result));
			}

			@Override
			public void onFailure(String message, JiePassObject passObject) {
				response.onFailure(message);
			}
		});
	}
}
