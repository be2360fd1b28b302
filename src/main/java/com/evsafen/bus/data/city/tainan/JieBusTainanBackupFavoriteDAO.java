/*
 * Refreshes the arrival status of each saved Tainan favorite stop from the TDX estimated-arrival
 * API. A token is fetched first through JieTDXTools. A single GET then filters on every favorite's
 * route and stop pair at once. updateFavoriteStopStatus parses that same body again for each
 * favorite and copies the first matching record's status onto it, and the updated list goes back
 * through the callback. A 401 leads to one retry with a forced token refresh, guarded by
 * JieTDXTools.alreadyUpdatedToken.
 */
package com.evsafen.bus.data.city.tainan;

import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTDXTools;

import java.util.ArrayList;
import java.util.Date;

public class JieBusTainanBackupFavoriteDAO {
	/**
	 * The public entry never forces a new token. Only the 401 retry path passes true.
	 */
	public static void getFavoriteStatus(ArrayList<JieBusFavorite> favoriteList, JieResponse response) {
		getFavoriteStatus(favoriteList, response, false);
	}

	private static void getFavoriteStatus(ArrayList<JieBusFavorite> favoriteList, JieResponse response, boolean updateToken) {
		JieTDXTools.getToken(new JieResponse() {
			@Override
			public void onSuccess(Object result, JiePassObject passObject) {
				String accessToken = result.toString();

				// OData filter matching each favorite's route and stop, joined with "or"
				String filter = "";
				// With favorites (R1,S1) and (R2,S2), the filter decodes to "RouteID eq 'R1' and
				// StopID eq 'S1' or RouteID eq 'R2' and StopID eq 'S2' ". Only the last pair omits
				// the trailing or. An empty list leaves the filter empty.
				for (int i = 0; i < favoriteList.size(); i++) {
					JieBusFavorite favorite = favoriteList.get(i);
					if (i == favoriteList.size() - 1) {
						filter += "RouteID%20eq%20%27" + favorite.routeId + "%27%20and%20StopID%20eq%20%27" + favorite.stopId + "%27%20";
					} else {
						filter += "RouteID%20eq%20%27" + favorite.routeId + "%27%20and%20StopID%20eq%20%27" + favorite.stopId + "%27%20" + "or%20";
					}
				}

				// Results come sorted by EstimateTime ascending. Because the scan stops at the
				// first match, the smallest estimate among matching records that carry one wins.
				String url = "https://tdx.transportdata.tw/api/basic/v2/Bus/EstimatedTimeOfArrival/City/Tainan?$select=PlateNumb,RouteName,RouteID,SubRouteID,StopID,StopName,Direction,StopSequence,StopStatus,EstimateTime,NextBusTime&$filter=" + filter + "&$orderby=EstimateTime%20asc&$top=999999&$format=JSON";
				JiePrint.print(url);
				JieHttpClient.get(url, JieTDXTools.getHeadersMap(accessToken), new JieResponse() {
					@Override
					public void onSuccess(Object result, JiePassObject passObject) {
						try {
							for (int i = 0; i < favoriteList.size(); i++) {
								// The whole body is parsed again for every favorite, so the work
								// grows with favorites times records.
								favoriteList.set(i, updateFavoriteStopStatus(favoriteList.get(i), result.toString()));
							}

							response.onSuccess(favoriteList);
						} catch (Exception e) {
							getFavoriteStatusFailure(e.getLocalizedMessage(), response);
						}
					}

					@Override
					public void onFailure(String message, JiePassObject passObject) {
						// A retry happens only when the message contains 401 and the token has not
						// been refreshed yet. The recursive call passes updateToken true. Every
						// other error fails at once.
						if (message.contains("401")) {
							if (!JieTDXTools.alreadyUpdatedToken) {
								getFavoriteStatus(favoriteList, response, true);
							} else {
								getFavoriteStatusFailure(message, response);
							}
						} else {
							getFavoriteStatusFailure(message, response);
						}
					}
				});
			}

			@Override
			public void onFailure(String message, JiePassObject passObject) {
				getFavoriteStatusFailure(message, response);
			}
		}, updateToken);
	}

	private static JieBusFavorite updateFavoriteStopStatus(JieBusFavorite favorite, String json) throws Exception {
		JieJSONObject jo = new JieJSONObject(json);
		ArrayList<JieJSONObject> joBusstatusList = jo.getJSONArrayList();
		for (JieJSONObject joBusstatus : joBusstatusList) {
			// A record matches only if all of these hold: RouteID equals the favorite's,
			// checkDirection accepts it, the Zh_tw stop name equals the favorite's stopName, and
			// either StopID or StopSequence matches. Any mismatch skips the record.
			if (!(favorite.routeId.equals(joBusstatus.getString("RouteID")) && JieBusTainanBackupTableDAO.checkDirection(favorite.routeId, favorite.stopSequence, joBusstatus, favorite.stopDirection)) || !favorite.stopName.equals(joBusstatus.getObject("StopName").getString("Zh_tw")) || !(favorite.stopId.equals(joBusstatus.getString("StopID")) || (favorite.stopSequence == joBusstatus.getInt("StopSequence")))) {
				continue;
			}

			if (joBusstatus.contains("EstimateTime")) {
				int eta = joBusstatus.getInt("EstimateTime");
				// EstimateTime is divided by 60 with integer division before getStatus, so 150
				// gives 2 and 59 gives 0.
				favorite.stopStatus = JieBusTainanTableDAO.getStatus(eta / 60);
			} else {
				// Without an estimate, the status starts at the default and StopStatus codes 1 to
				// 4 map to fixed texts, while other codes keep the default. A NextBusTime then
				// overrides the code as HH:mm, and IsLastBus true overrides everything.
				favorite.stopStatus = "未發車";

				if (joBusstatus.contains("StopStatus")) {
					int code = joBusstatus.getInt("StopStatus");
					if (code == 1) {
						favorite.stopStatus = "未發車";
					} else if (code == 2) {
						favorite.stopStatus = "交管不停";
					} else if (code == 3) {
						favorite.stopStatus = "末班已過";
					} else if (code == 4) {
						favorite.stopStatus = "未營運";
					}
				}
				if (joBusstatus.contains("NextBusTime")) {
					Date dEta = JieDateTools.getDateFromString(joBusstatus.getString("NextBusTime"), "yyyy-MM-dd'T'HH:mm:ss");
					favorite.stopStatus = JieDateTools.getStringFromDate(dEta, "HH:mm");
				}
				if (joBusstatus.contains("IsLastBus")) {
					if (joBusstatus.getBoolean("IsLastBus")) {
						favorite.stopStatus = "末班已過";
					}
				}
			}
			// Only the first matching record is applied to the favorite.
			break;
		}

		// If no record matched and the status still reads 載入中, the favorite gets the text asking
		// the user to remove and re-add it.
		if (favorite.stopStatus.equals("載入中")) {
			favorite.stopStatus = "路線已更新請移除重加";
		}

		return favorite;
	}

	private static void getFavoriteStatusFailure(String message, JieResponse response) {
		JiePrint.print("無法取得公車動態：" + message);
		response.onFailure("無法取得公車動態");
	}
}
