/*
 * Fetches the buses passing one Taichung stop from the city's GraphQL endpoint and turns them into
 * a list of passes filtered by category and ordered, delivered through a callback. getPassList
 * posts a query with the stop id inlined, passing 3000 as the last argument to postJson, and hands
 * the raw body to parsePassList. Parse exceptions and transport failures both end in
 * getPassListFailure, which logs the detail and reports a fixed message. Each pass takes its route
 * from the list JieBusRouteDAO already holds, so routes unknown there are dropped.
 */
package com.evsafen.bus.data.city.taichung;

import com.evsafen.bus.data.JieBusPassDAO;
import com.evsafen.bus.data.JieBusRouteDAO;
import com.evsafen.bus.vo.JieBusPass;
import com.evsafen.bus.vo.JieBusStop;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

public class JieBusTaichungBackupPassDAO {
	public static void getPassList(JieBusStop stop, String passCategory, JieResponse response) {
		String url = "https://citybus.taichung.gov.tw/ebus/graphql";
		JiePrint.print(url + " (getPassList)");

		// The body is a JSON object with a single query field, so it is sent as application/json.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("content-type", "application/json");

		// GraphQL query for the routes passing the stop and their estimated arrival times
		String postData = "{\"query\":\"\\n\\t\\t{\\n\\t\\t\\tstation(id: " + stop.id + ", lang: \\\"zh\\\") {\\n\\t\\t\\t\\tid\\n\\t\\t\\t\\tlat\\n\\t\\t\\t\\tlon\\n\\t\\t\\t\\tname\\n\\t\\t\\t\\troutes {\\n\\t\\t\\t\\t\\tedges {\\n\\t\\t\\t\\t\\t\\tnode {\\n\\t\\t\\t\\t\\t\\t\\tid\\n\\t\\t\\t\\t\\t\\t\\tname\\n\\t\\t\\t\\t\\t\\t\\tdescription\\n\\t\\t\\t\\t\\t\\t\\tdeparture\\n\\t\\t\\t\\t\\t\\t\\tdestination\\n\\t\\t\\t\\t\\t\\t\\testimateTimes {\\n\\t\\t\\t\\t\\t\\t\\t\\tedges {\\n\\t\\t\\t\\t\\t\\t\\t\\t\\tnode {\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t\\tid\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t\\tgoBack\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t\\torderNo\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t\\txno\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t\\tcomeTime\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t\\tcomeBusId\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t\\tisSuspended\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t\\tisOperationDay\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t\\tclogType\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t\\tetas {\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t\\t\\tetaTime\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t\\t\\tbusId\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t\\t\\tcountdownTime\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t\\t\\tisLast\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t\\t}\\n\\t\\t\\t\\t\\t\\t\\t\\t\\t}\\n\\t\\t\\t\\t\\t\\t\\t\\t}\\n\\t\\t\\t\\t\\t\\t\\t}\\n\\t\\t\\t\\t\\t\\t}\\n\\t\\t\\t\\t\\t}\\n\\t\\t\\t\\t}\\n\\t\\t\\t}\\n\\t\\t}\\n\\n\\t\\t\"}";
		
		JieHttpClient.postJson(url, headers, postData, new JieResponse() {
			@Override
			public void onSuccess(Object result, JiePassObject passObject) {
				try {
					// The category filter runs on the parsed list, and the filtered list is
					// ordered again before it reaches the caller.
					ArrayList<JieBusPass> passList = parsePassList(result.toString());
					passList = JieBusPassDAO.getPassListByCategory(passCategory, passList);
					response.onSuccess(JieBusPassDAO.orderPassList(passList));
				} catch (Exception e) {
					// Any exception from parsing or filtering is turned into a failure callback
					// rather than escaping the callback. This includes a missing data, station or
					// routes object.
					getPassListFailure(e.getLocalizedMessage(), response);
				}
			}

			@Override
			public void onFailure(String message, JiePassObject passObject) {
				getPassListFailure(message, response);
			}
		}, 3000);
	}

	/**
	 * Walks data.station.routes.edges and builds one pass per route node. A route is kept only if
	 * getRouteById finds it and it has at least one estimateTimes edge. Only the first edge, and
	 * the first entry of its etas, are read.
	 */
	private static ArrayList<JieBusPass> parsePassList(String json) throws Exception {
		ArrayList<JieBusPass> passList = new ArrayList<JieBusPass>();

		JieJSONObject jo = new JieJSONObject(json);
		ArrayList<JieJSONObject> joRouteEdgeList = jo.getObject("data").getObject("station").getObject("routes").getJSONArrayList("edges");
		for (JieJSONObject joRouteEdge : joRouteEdgeList) {
			JieJSONObject joRoute = joRouteEdge.getObject("node");

			JieBusPass pass = new JieBusPass();

			pass.route = JieBusRouteDAO.getRouteById(joRoute.getString("id"));
			if (pass.route != null) {
				ArrayList<JieJSONObject> joEstimateTimes = joRoute.getObject("estimateTimes").getJSONArrayList("edges");

				if (joEstimateTimes.size() > 0) {
					JieJSONObject joEstimateTime = joEstimateTimes.get(0).getObject("node");

					// goBack is shifted down by one, so goBack 1 gives stopDirection 0 and goBack
					// 2 gives 1.
					pass.stopDirection = joEstimateTime.getInt("goBack") - 1;

					// Each later check overwrites the earlier ones: the default, then a non-empty
					// comeTime, then isSuspended, then a non-operating day, and last an etaTime,
					// which beats all of them. For example, isSuspended true with etas[0].etaTime
					// 5 ends as getStatus(5).
					pass.stopStatus = "未發車";
					String comeTime = joEstimateTime.getString("comeTime");
					if (!comeTime.equals("")) {
						pass.stopStatus = comeTime;
					}
					if (joEstimateTime.getBoolean("isSuspended")) {
						pass.stopStatus = "末班駛離";
					}
					if (!joEstimateTime.getBoolean("isOperationDay")) {
						pass.stopStatus = "未營運";
					}

					ArrayList<JieJSONObject> etas = joEstimateTime.getJSONArrayList("etas");
					if (etas.size() > 0) {
						JieJSONObject joEtas = etas.get(0);
						// An eta entry without etaTime leaves the status set by the flags above.
						if (joEtas.contains("etaTime")) {
							int etaTime = joEtas.getInt("etaTime");
							pass.stopStatus = JieBusTaichungBackupTableDAO.getStatus(etaTime);
						}
					}

					// A route whose estimateTimes edges are empty is never added, not even with a
					// default status.
					passList.add(pass);
				}
			}

			passList = JieBusPassDAO.orderPassList(passList);
		}

		return passList;
	}

	/**
	 * The detail message goes only to the log. The caller always receives the same fixed text.
	 */
	private static void getPassListFailure(String message, JieResponse response) {
		JiePrint.print("無法取得路線資料：" + message);
		response.onFailure("無法取得路線資料");
	}
}
