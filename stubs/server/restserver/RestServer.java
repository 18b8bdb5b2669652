// Server replacement for the app's REST server (restServices/...), which can't be had here.
// A small HTTP server on 127.0.0.1 that serves the stores, beacons and offers of stubs/data.json
// and keeps customers, subscriptions, feedback and analytics events in memory.
package restserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestServer {
	static final long DAY = 24L * 60 * 60 * 1000;

	final HttpServer server;
	final JSONObject data;
	final long startTime = System.currentTimeMillis();
	final Map<String, String> customers = new LinkedHashMap<String, String>();
	final Set<String> subscriptions = new HashSet<String>();
	public final List<Map<String, List<String>>> feedback = Collections.synchronizedList(new ArrayList<Map<String, List<String>>>());
	public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());

	/** Port 0 takes a free port. */
	public RestServer(int port) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/restServices/", exchange -> handle(exchange));
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/restServices/".length());
		Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String reply;
		try {
			reply = answer(path, query, read(exchange.getRequestBody()));
		} catch (JSONException e) {
			reply = null;
		}
		byte[] bytes = (reply == null ? "error" : reply).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	synchronized String answer(String path, Map<String, List<String>> query, String body) throws JSONException {
		switch (path) {
		case "registerBeaconCustomer":
			return register(first(query, "custMobile"), first(query, "custId")).toString();
		case "createBeaconRegCustInfo":
			return new JSONObject().put(first(query, "beaconOfferId"),
					subscribe(first(query, "custId"), first(query, "beaconOfferId"))).toString();
		case "createBeaconRegCustInfoSync": {
			JSONObject statuses = new JSONObject();
			for (String offerId : query.get("beaconOfferIds")) {
				statuses.put(offerId, subscribe(first(query, "custId"), offerId));
			}
			return statuses.toString();
		}
		case "campaignOfferSync":
			return sync(new JSONObject(body)).toString();
		case "fetchBeaconOfferByUUID": {
			JSONArray offers = new JSONArray();
			for (JSONObject offer : liveOffers(first(query, "beaconUUID"))) {
				offers.put(offerJson(offer));
			}
			return offers.toString();
		}
		case "fetchStoreInfoByUUID":
			return storeInfo(first(query, "beaconUUID"));
		case "searchOfferByStoreId":
			return search(first(query, "storeId"), first(query, "searchString")).toString();
		case "submitFeedback":
			feedback.add(query);
			return "Feedback saved";
		case "analyticsEvent":
			events.add(new JSONObject(body));
			return "OK";
		default:
			return null;
		}
	}

	/** A known mobile keeps its id; a new one gets the next; with custId the customer's mobile changes. */
	JSONObject register(String mobile, String custId) throws JSONException {
		boolean isNew = false;
		if (custId != null) {
			customers.values().remove(custId);
		} else if (customers.containsKey(mobile)) {
			custId = customers.get(mobile);
		} else {
			custId = String.valueOf(customers.size() + 1);
			isNew = true;
		}
		customers.put(mobile, custId);
		return new JSONObject().put("custId", custId).put("isNew", isNew);
	}

	String subscribe(String custId, String offerId) throws JSONException {
		JSONObject offer = offer(offerId);
		if (offer == null) {
			return "FAILED";
		} else if (endDate(offer) < System.currentTimeMillis()) {
			return "ENDED";
		}
		return subscriptions.add(custId + "|" + offerId) ? "OK" : "EXIST";
	}

	/** The live offers of each device sent that the client lacks or holds in an older version. */
	JSONArray sync(JSONObject held) throws JSONException {
		JSONArray offers = new JSONArray();
		for (Iterator<String> devices = held.keys(); devices.hasNext();) {
			String deviceCode = devices.next();
			JSONObject times = held.getJSONObject(deviceCode);
			for (JSONObject offer : liveOffers(deviceCode)) {
				if (times.optLong(offer.getString("id"), -1) < startTime) {
					offers.put(offerJson(offer));
				}
			}
		}
		return offers;
	}

	JSONArray search(String storeCode, String text) throws JSONException {
		JSONArray found = new JSONArray();
		JSONArray offers = data.getJSONArray("offers");
		for (int i = 0; i < offers.length(); i++) {
			JSONObject offer = offers.getJSONObject(i);
			String words = (offer.getString("proposition") + " " + offer.getString("description")).toLowerCase();
			if (store(offer.getString("beacon")).getString("code").equals(storeCode)
					&& words.contains(text.toLowerCase())) {
				found.put(offerJson(offer));
			}
		}
		return found;
	}

	String storeInfo(String beacon) throws JSONException {
		JSONObject store = store(beacon);
		if (store == null) {
			return null;
		}
		return new JSONObject().put("merchantStoreCode", store.getString("code"))
				.put("merchantStoreName", store.getString("name")).put("merchantName", store.getString("merchantName"))
				.put("merchantCode", store.getString("merchantCode")).put("latitude", store.getString("latitude"))
				.put("longitude", store.getString("longitude")).put("zipCode", store.getString("zip"))
				.put("countryId", store.getJSONObject("country").getString("id"))
				.put("countryName", store.getJSONObject("country").getString("name"))
				.put("stateId", store.getJSONObject("state").getString("id"))
				.put("stateName", store.getJSONObject("state").getString("name"))
				.put("cityId", store.getJSONObject("city").getString("id"))
				.put("cityName", store.getJSONObject("city").getString("name"))
				.put("floorCode", store.getJSONObject("floor").getString("code"))
				.put("floorName", store.getJSONObject("floor").getString("name"))
				.put("sensorTitle", beacon).toString();
	}

	/** One offer in the shape every caller reads: fetch, search and sync. */
	JSONObject offerJson(JSONObject offer) throws JSONException {
		String beacon = offer.getString("beacon");
		JSONObject store = store(beacon);
		JSONObject merchantStore = new JSONObject().put("code", store.getString("code")).put("name", store.getString("name"))
				.put("latitude", store.getString("latitude")).put("longitude", store.getString("longitude"))
				.put("zip", store.getString("zip"))
				.put("country", new JSONObject().put("id", store.getJSONObject("country").getString("id"))
						.put("countryName", store.getJSONObject("country").getString("name")))
				.put("state", store.getJSONObject("state")).put("city", store.getJSONObject("city"));
		JSONObject mapping = new JSONObject().put("device", new JSONObject().put("deviceCode", beacon).put("imeiSerial", beacon))
				.put("merchantStore", merchantStore).put("floor", store.getJSONObject("floor"))
				.put("category", new JSONObject().put("code", offer.getString("category")));
		JSONObject merchant = new JSONObject().put("merchantCode", store.getString("merchantCode"))
				.put("merchantName", store.getString("merchantName")).put("merchantLogo", store.getString("merchantLogo"))
				.put("currency", store.getString("currency"));
		JSONObject campaign = new JSONObject().put("code", offer.getString("campaign")).put("title", offer.getString("title"))
				.put("offerDateFrom", startTime - DAY).put("offerDateTo", endDate(offer));
		String id = offer.getString("id");
		return new JSONObject().put("id", id).put("offerProposition", offer.getString("proposition"))
				.put("skuDesc", offer.getString("description")).put("campCatName", offer.getString("proposition"))
				.put("campCatDescription", offer.getString("description")).put("mrp", offer.getString("mrp"))
				.put("offerLargeImage", "/images/" + id + "_large.png").put("offerSmallImage", "/images/" + id + "_small.png")
				.put("dateUpdated", startTime).put("toDateForapp", endDate(offer))
				.put("catStrFlrBconMapping", mapping).put("merchant", merchant).put("campaign", campaign);
	}

	long endDate(JSONObject offer) throws JSONException {
		return startTime + offer.getLong("daysLeft") * DAY;
	}

	List<JSONObject> liveOffers(String beacon) throws JSONException {
		List<JSONObject> live = new ArrayList<JSONObject>();
		JSONArray offers = data.getJSONArray("offers");
		for (int i = 0; i < offers.length(); i++) {
			JSONObject offer = offers.getJSONObject(i);
			if (offer.getString("beacon").equalsIgnoreCase(beacon) && endDate(offer) > System.currentTimeMillis()) {
				live.add(offer);
			}
		}
		return live;
	}

	JSONObject offer(String offerId) throws JSONException {
		JSONArray offers = data.getJSONArray("offers");
		for (int i = 0; i < offers.length(); i++) {
			if (offers.getJSONObject(i).getString("id").equals(offerId)) {
				return offers.getJSONObject(i);
			}
		}
		return null;
	}

	JSONObject store(String beacon) throws JSONException {
		JSONArray stores = data.getJSONArray("stores");
		for (int i = 0; i < stores.length(); i++) {
			JSONArray beacons = stores.getJSONObject(i).getJSONArray("beacons");
			for (int b = 0; b < beacons.length(); b++) {
				if (beacons.getString(b).equalsIgnoreCase(beacon)) {
					return stores.getJSONObject(i);
				}
			}
		}
		return null;
	}

	static String first(Map<String, List<String>> query, String name) {
		return query.containsKey(name) ? query.get(name).get(0) : null;
	}

	static Map<String, List<String>> parseQuery(String rawQuery) throws IOException {
		Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] parts = pair.split("=", 2);
			String name = URLDecoder.decode(parts[0], "UTF-8");
			if (!query.containsKey(name)) {
				query.put(name, new ArrayList<String>());
			}
			query.get(name).add(parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
		}
		return query;
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
