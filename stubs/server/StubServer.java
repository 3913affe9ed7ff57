// Stands in for the ride-service web API, Wikipedia's api.php and Google's directions API: one local HTTP server with in-memory state.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

	private static final String RIDE = "/Operator/index.php/webservice/";
	private static final String RIDE_P = "/Operator/index.php/webservicep/";
	private static final String CALL_CENTER = "+852 2000 0000";
	private static final long VPN_DAILY_ALLOWANCE_MS = 30 * 60 * 1000L;
	private static final double BOOKING_FEE = 5.0;
	private static final Pattern LAT_LNG = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");

	private static final String[][] COUNTRIES = {
		{"Afghanistan", "93"}, {"Albania", "355"}, {"Algeria", "213"}, {"American Samoa", "1684"}, {"Andorra", "376"}, {"Angola", "244"},
		{"Anguilla", "1264"}, {"Antarctica", "672"}, {"Antigua and Barbuda", "1268"}, {"Argentina", "54"}, {"Armenia", "374"},
		{"Aruba", "297"}, {"Australia", "61"}, {"Austria", "43"}, {"Azerbaijan", "994"}, {"Bahamas", "1242"}, {"Bahrain", "973"},
		{"Bangladesh", "880"}, {"Barbados", "1246"}, {"Belarus", "375"}, {"Belgium", "32"}, {"Belize", "501"}, {"Benin", "229"},
		{"Bermuda", "1441"}, {"Bhutan", "975"}, {"Bolivia", "591"}, {"Bosnia and Herzegovina", "387"}, {"Botswana", "267"},
		{"Brazil", "55"}, {"British Indian Ocean Territory", "246"}, {"British Virgin Islands", "1284"}, {"Brunei", "673"},
		{"Bulgaria", "359"}, {"Burkina Faso", "226"}, {"Burundi", "257"}, {"Cambodia", "855"}, {"Cameroon", "237"}, {"Canada", "1"},
		{"Cape Verde", "238"}, {"Cayman Islands", "1345"}, {"Central African Republic", "236"}, {"Chad", "235"}, {"Chile", "56"},
		{"China", "86"}, {"Christmas Island", "61"}, {"Cocos Islands", "61"}, {"Colombia", "57"}, {"Comoros", "269"}, {"Congo", "242"},
		{"Cook Islands", "682"}, {"Costa Rica", "506"}, {"Croatia", "385"}, {"Cuba", "53"}, {"Cyprus", "357"}, {"Czech Republic", "420"},
		{"Democratic Republic of the Congo", "243"}, {"Denmark", "45"}, {"Djibouti", "253"}, {"Dominica", "1767"},
		{"Dominican Republic", "1809"}, {"East Timor", "670"}, {"Ecuador", "593"}, {"Egypt", "20"}, {"El Salvador", "503"},
		{"Equatorial Guinea", "240"}, {"Eritrea", "291"}, {"Estonia", "372"}, {"Ethiopia", "251"}, {"Falkland Islands", "500"},
		{"Faroe Islands", "298"}, {"Fiji", "679"}, {"Finland", "358"}, {"France", "33"}, {"French Guiana", "594"},
		{"French Polynesia", "689"}, {"Gabon", "241"}, {"Gambia", "220"}, {"Georgia", "995"}, {"Germany", "49"}, {"Ghana", "233"},
		{"Gibraltar", "350"}, {"Greece", "30"}, {"Greenland", "299"}, {"Grenada", "1473"}, {"Guadeloupe", "590"}, {"Guam", "1671"},
		{"Guatemala", "502"}, {"Guinea", "224"}, {"Guinea-Bissau", "245"}, {"Guyana", "592"}, {"Haiti", "509"}, {"Honduras", "504"},
		{"Hong Kong", "852"}, {"Hungary", "36"}, {"Iceland", "354"}, {"India", "91"}, {"Indonesia", "62"}, {"Iran", "98"}, {"Iraq", "964"},
		{"Ireland", "353"}, {"Israel", "972"}, {"Italy", "39"}, {"Ivory Coast", "225"}, {"Jamaica", "1876"}, {"Japan", "81"},
		{"Jordan", "962"}, {"Kazakhstan", "7"}, {"Kenya", "254"}, {"Kuwait", "965"}, {"Laos", "856"}, {"Lebanon", "961"},
		{"Luxembourg", "352"}, {"Macau", "853"}, {"Malaysia", "60"}, {"Maldives", "960"}, {"Mexico", "52"}, {"Mongolia", "976"},
		{"Morocco", "212"}, {"Myanmar", "95"}, {"Nepal", "977"}, {"Netherlands", "31"}, {"New Zealand", "64"}, {"Nigeria", "234"},
		{"Norway", "47"}, {"Pakistan", "92"}, {"Philippines", "63"}, {"Poland", "48"}, {"Portugal", "351"}, {"Qatar", "974"},
		{"Russia", "7"}, {"Saudi Arabia", "966"}, {"Singapore", "65"}, {"South Africa", "27"}, {"South Korea", "82"}, {"Spain", "34"},
		{"Sri Lanka", "94"}, {"Sweden", "46"}, {"Switzerland", "41"}, {"Taiwan", "886"}, {"Thailand", "66"}, {"Turkey", "90"},
		{"United Arab Emirates", "971"}, {"United Kingdom", "44"}, {"United States", "1"}, {"Vietnam", "84"}
	};

	public record Place(int pageid, String title, double lat, double lon) {}

	private static final List<Place> PLACES = new ArrayList<>();

	static {
		Object[][] places = {
			{"Tsim Sha Tsui", 22.2976, 114.1722}, {"Mong Kok", 22.3193, 114.1694}, {"Yau Ma Tei", 22.3120, 114.1706},
			{"Sham Shui Po", 22.3302, 114.1622}, {"Kowloon Tong", 22.3372, 114.1763}, {"Kowloon Walled City Park", 22.3321, 114.1903},
			{"Hong Kong Cultural Centre", 22.2935, 114.1701}, {"Central, Hong Kong", 22.2819, 114.1582}, {"Lan Kwai Fong", 22.2808, 114.1555},
			{"Victoria Peak", 22.2759, 114.1455}, {"Wan Chai", 22.2793, 114.1720}, {"Causeway Bay", 22.2803, 114.1838},
			{"Happy Valley Racecourse", 22.2725, 114.1825}, {"Aberdeen, Hong Kong", 22.2480, 114.1530}, {"Ocean Park Hong Kong", 22.2467, 114.1757},
			{"Repulse Bay", 22.2365, 114.1965}, {"Stanley, Hong Kong", 22.2185, 114.2127}, {"Sha Tin", 22.3820, 114.1880},
			{"Tai Po", 22.4500, 114.1688}, {"Tsuen Wan", 22.3714, 114.1137}, {"Sai Kung Town", 22.3833, 114.2708},
			{"Hong Kong Disneyland", 22.3130, 114.0413}, {"Hong Kong International Airport", 22.3080, 113.9185}, {"Tian Tan Buddha", 22.2540, 113.9050}
		};
		for (int i = 0; i < places.length; i++) {
			PLACES.add(new Place(31000 + i, (String) places[i][0], (Double) places[i][1], (Double) places[i][2]));
		}
	}

	private static class Account {
		String uid, firstName, lastName, mobile, email, password, token, deviceToken, deviceId;
		int countryId;
	}

	private record Quote(String id, String uid, String pickup, String destination, double[] from, double[] to) {}

	private static class Order {
		String id, uid, pickup, destination, taxiNumber, mobile, status = "PENDING";
		double[] from, to;
		double lat, lng;
		long ended;
	}

	private static class Share {
		String uid;
		boolean active = true;
	}

	private record Reply(int code, String type, byte[] body) {}

	private final HttpServer server;
	private final ExecutorService executor;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Quote> quotes = new HashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<String, Share> shares = new HashMap<>();
	private final Map<String, double[]> positions = new HashMap<>();
	private final List<Map<String, Object>> alerts = new ArrayList<>();
	private final List<Map<String, Object>> ratings = new ArrayList<>();
	private final List<Map<String, Object>> devices = new ArrayList<>();
	private int nextId = 1;
	private String lastSystemDate;

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free port. */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Stub server on http://127.0.0.1:" + s.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				q.putAll(parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			synchronized (this) {
				r = route(ex.getRequestURI().getPath(), q);
			}
		} catch (RuntimeException e) {
			r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type());
		ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
		ex.getResponseBody().write(r.body());
		ex.close();
	}

	private Reply route(String path, Map<String, String> q) {
		Object o = null;
		if (path.startsWith(RIDE) || path.startsWith(RIDE_P)) {
			o = ride(path.substring(path.lastIndexOf('/') + 1), q);
		} else if (path.equals("/w/api.php")) {
			return wiki(q);
		} else if (path.equals("/maps/api/directions/json")) {
			o = directions(q);
		} else if (path.equals("/stub/thumb")) {
			return new Reply(200, "image/png", png(64, 64, p(q, "title").hashCode() & 0x7f7f7f | 0x404040));
		} else if (path.startsWith("/stub/")) {
			o = driverSide(path.substring(6), q);
		}
		if (o == null) return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		return jsonReply(o);
	}

	private static Reply jsonReply(Object o) {
		return new Reply(200, "application/json; charset=utf-8", json(o).getBytes(StandardCharsets.UTF_8));
	}

	// ---- ride service ----

	private Object ride(String method, Map<String, String> q) {
		switch (method) {
			case "userRegSuccess": return register(q);
			case "UserloginChk": return login(q);
			case "userLoginStatus": return status(loggedIn(p(q, "uid")) != null ? "VALID_USER" : "INVALID_USER");
			case "logOutUser": return logout(q);
			case "get_forgot_password": return status(byEmail(p(q, "recipient")) != null ? "EMAIL_SENT" : "NO_DATA_EXIST");
			case "get_country_code": return countries();
			case "get_customer_info": return customerInfo(q);
			case "set_customer_info": return setCustomerInfo(q);
			case "get_dynamic_pricing_modification_modification": return pricing(q);
			case "place_Order_Request": return placeOrder(q);
			case "order_current_status": return orderCurrentStatus(q);
			case "cancel_order": return cancelOrder(q);
			case "get_order_status": return orderStatus(q);
			case "driver_current_location": return driverLocation(q);
			case "userAboard": return aboard(q);
			case "resetUserAppSafely": return endRide(q);
			case "get_myrides": return myRides(q);
			case "moveCarAlert": return moveCarAlert(q);
			case "ratingUserTrust": return rate(q);
			case "start_sharing_location_for_watcher": return startSharing(q);
			case "stop_sharing_location_for_watcher": return stopSharing(q);
			case "updateUserLocation": return updateLocation(q);
			case "get_shared_location_for_watcher": return sharedLocation(q);
			case "set_user_device_info": return deviceInfo(q);
			case "getSystemDate": return systemDate();
			default: return null;
		}
	}

	private Object register(Map<String, String> q) {
		String email = p(q, "email");
		Account a = byEmail(email);
		// the Facebook and Google sign-up flows send country_id 0 and a random mobile
		if ("0".equals(p(q, "country_id"))) {
			if (a == null) {
				String mobile = p(q, "mobile");
				a = newAccount(q, mobile.contains("-") ? mobile : "-" + mobile);
			}
			a.token = newToken();
			return obj("uid", a.uid, "token", a.token, "password", a.password);
		}
		if (email.isEmpty() || p(q, "password").isEmpty() || p(q, "mobile").isEmpty()) return status("POST_DATA_EMPTY");
		if (a != null) return status("EMAIL_ALREADY_EXIST");
		if (byMobile(p(q, "mobile")) != null) return status("MOBILE_ALREADY_EXIST");
		a = newAccount(q, p(q, "mobile"));
		a.token = newToken();
		return obj("response", "SUCCESS", "uid", a.uid, "token", a.token, "call_center_number", CALL_CENTER);
	}

	private Account newAccount(Map<String, String> q, String mobile) {
		Account a = new Account();
		a.uid = newId();
		a.firstName = p(q, "firstname");
		a.lastName = p(q, "lastname");
		a.email = p(q, "email");
		a.password = p(q, "password");
		a.mobile = mobile;
		a.countryId = toInt(p(q, "country_id"));
		a.deviceToken = p(q, "device_token");
		a.deviceId = p(q, "device_id");
		accounts.put(a.uid, a);
		return a;
	}

	private Object login(Map<String, String> q) {
		Account a = byEmail(p(q, "email"));
		if (a == null) return status("NO_DATA_EXIST");
		if (!a.password.equals(p(q, "password"))) return status("FAILURE");
		a.token = newToken();
		a.deviceToken = p(q, "device_token");
		a.deviceId = p(q, "device_id");
		return obj("response", "SUCCESS", "uid", a.uid, "token", a.token, "call_center_number", CALL_CENTER);
	}

	private Object logout(Map<String, String> q) {
		Account a = loggedIn(p(q, "uid"));
		if (a == null) return status("INVALID_USER");
		a.token = null;
		return status("SUCCESS");
	}

	private Object countries() {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < COUNTRIES.length; i++) {
			list.add(obj("country_id", i + 1, "countrycode", COUNTRIES[i][1], "country_name", COUNTRIES[i][0]));
		}
		return list;
	}

	private Object customerInfo(Map<String, String> q) {
		Account a = authed(q);
		if (a == null) return status("INVALID_USER");
		return obj("response", "SUCCESS", "uid", a.uid, "first_name", a.firstName, "last_name", a.lastName, "mobile", a.mobile,
				"country_id", a.countryId, "customer_email", a.email, "password", a.password);
	}

	private Object setCustomerInfo(Map<String, String> q) {
		Account a = authed(q);
		if (a == null) return status("INVALID_USER");
		Account other = byEmail(p(q, "customer_email"));
		if (other != null && other != a) return status("EMAIL_ALREADY_EXIST");
		other = byMobile(p(q, "mobile"));
		if (other != null && other != a) return status("MOBILE_ALREADY_EXIST");
		a.firstName = or(p(q, "first_name"), a.firstName);
		a.lastName = or(p(q, "last_name"), a.lastName);
		a.mobile = or(p(q, "mobile"), a.mobile);
		a.email = or(p(q, "customer_email"), a.email);
		a.password = or(p(q, "password"), a.password);
		if (!p(q, "country_id").isEmpty()) {
			a.countryId = toInt(p(q, "country_id"));
		}
		return status("SUCCESS");
	}

	private Object pricing(Map<String, String> q) {
		Account a = authed(q);
		if (a == null) return List.of(status("INVALID_USER"));
		double[] from = {d(q, "pickup_title_lat"), d(q, "pickup_title_long")};
		double[] to = {d(q, "dest_title_lat"), d(q, "dest_title_long")};
		if (Double.isNaN(from[0] + from[1] + to[0] + to[1])) return List.of(status("POST_DATA_EMPTY"));
		double metres = haversine(from, to);
		double fare = redTaxiFare(metres);
		double total = round2(fare + BOOKING_FEE);
		Quote quote = new Quote(newId(), a.uid, or(p(q, "pickuplocation"), from[0] + "," + from[1]),
				or(p(q, "destination_address"), to[0] + "," + to[1]), from, to);
		quotes.put(quote.id(), quote);
		return List.of(obj("response", "SUCCESS", "pickup_address", quote.pickup(), "destination_address", quote.destination(),
				"estimated_distance", distanceText(metres), "estimated_duration", durationText(metres),
				"taxi_booking_service_fee", BOOKING_FEE, "estimated_taxi_fare", fare, "estimated_total_cost", total,
				"credit_card_charge", round2(total * 0.03), "estimated_amount_paid_to_driver", fare, "service_fee_id", quote.id()));
	}

	/** Hong Kong urban (red) taxi meter: flag fall for 2 km, then per 200 m, cheaper once the fare passes 83.5. */
	private static double redTaxiFare(double metres) {
		double fare = 24;
		long jumps = (long) Math.ceil(Math.max(0, metres - 2000) / 200);
		for (long i = 0; i < jumps; i++) {
			fare += fare < 83.5 ? 1.7 : 1.2;
		}
		return round2(fare);
	}

	private Object placeOrder(Map<String, String> q) {
		Account a = authed(q);
		if (a == null) return status("INVALID_USER");
		Quote quote = quotes.get(p(q, "sf_id"));
		Order o = new Order();
		o.id = newId();
		o.uid = a.uid;
		if (quote != null && quote.uid().equals(a.uid)) {
			o.pickup = quote.pickup();
			o.destination = quote.destination();
			o.from = quote.from();
			o.to = quote.to();
		} else {
			o.pickup = p(q, "pickuplocation");
			o.destination = or(p(q, "destination_address"), p(q, "fixed_price_location"));
		}
		orders.put(o.id, o);
		return obj("response", "SUCCESS", "message", "NOTIFICATION_SENT", "order_request_id", o.id);
	}

	private Object orderCurrentStatus(Map<String, String> q) {
		Order o = orders.get(p(q, "order_request_id"));
		if (o == null) return status("NO_DATA_EXIST");
		if (o.status.equals("CANCELLED")) return obj("response", "SUCCESS", "order_request_id", o.id, "isCancelled", "1");
		if (o.taxiNumber == null) return status("ORDER_NOT_ACCEPTED");
		return obj("response", "SUCCESS", "order_request_id", o.id, "isCancelled", "0", "lat", String.valueOf(o.lat),
				"lng", String.valueOf(o.lng), "taxiNumber", o.taxiNumber, "mobile", o.mobile);
	}

	private Object cancelOrder(Map<String, String> q) {
		Order o = orders.get(p(q, "order_req_id"));
		if (o == null) return status("NO_DATA_EXIST");
		if (o.status.equals("COMPLETED")) return status("FAILURE");
		o.status = "CANCELLED";
		return status("SUCCESS");
	}

	private Object orderStatus(Map<String, String> q) {
		Order o = orders.get(p(q, "order_request_id"));
		if (o == null) return status("NO_DATA_EXIST");
		Account a = accounts.get(o.uid);
		if (a.token == null || !a.token.equals(p(q, "token"))) return status("INVALID_USER");
		return obj("response", "SUCCESS", "order_request_id", o.id, "status", o.status, "pickup", o.pickup,
				"destination", o.destination, "taxiNumber", o.taxiNumber);
	}

	/** The caller's order, or null when it is unknown or placed by someone else. */
	private Order ownOrder(Map<String, String> q, String idParam) {
		Order o = orders.get(p(q, idParam));
		return o != null && o.uid.equals(p(q, "uid")) ? o : null;
	}

	private static boolean onTheWay(Order o) {
		return o.taxiNumber != null && (o.status.equals("ACCEPTED") || o.status.equals("ABOARD"));
	}

	private Object driverLocation(Map<String, String> q) {
		Order o = ownOrder(q, "order_req_id");
		if (o == null) return status("NO_DATA_EXIST");
		return onTheWay(o) ? obj("response", "SUCCESS", "lat", o.lat, "lng", o.lng) : status("ORDER_NOT_ACCEPTED");
	}

	private Object aboard(Map<String, String> q) {
		Order o = ownOrder(q, "order_id");
		if (o == null) return status("NO_DATA_EXIST");
		if (!onTheWay(o)) return status("ORDER_NOT_ACCEPTED");
		o.status = "ABOARD";
		return status("SUCCESS");
	}

	private Object endRide(Map<String, String> q) {
		Order o = ownOrder(q, "order_id");
		if (o == null) return status("NO_DATA_EXIST");
		if (!onTheWay(o)) return status("ORDER_NOT_ACCEPTED");
		if (!p(q, "taxi_number").isEmpty() && !p(q, "taxi_number").equalsIgnoreCase(o.taxiNumber)) return status("TAXI_NOT_EXIST");
		o.status = "COMPLETED";
		o.ended = System.currentTimeMillis() / 1000;
		return status("SUCCESS");
	}

	private Object myRides(Map<String, String> q) {
		Account a = authed(q);
		if (a == null) return List.of(status("INVALID_USER"));
		List<Order> done = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.uid.equals(a.uid) && o.status.equals("COMPLETED")) {
				done.add(o);
			}
		}
		if (done.isEmpty()) return List.of(status("NO_RECORD_FOUND"));
		done.sort(Comparator.comparingLong((Order o) -> o.ended).reversed());
		List<Object> list = new ArrayList<>();
		for (Order o : done) {
			list.add(obj("response", "SUCCESS", "date", String.valueOf(o.ended), "pickup", o.pickup,
					"destination", o.destination, "requestID", o.id));
		}
		return list;
	}

	private Object moveCarAlert(Map<String, String> q) {
		Account a = loggedIn(p(q, "uid"));
		if (a == null) return status("INVALID_USER");
		Map<String, Object> alert = obj("broadcast_id", newId(), "uid", a.uid, "latitude", d(q, "latitude"),
				"longitude", d(q, "longitude"), "device_token", p(q, "device_token"), "trust", 0, "untrust", 0);
		alerts.add(alert);
		return obj("response", "SUCCESS", "broadcast_id", alert.get("broadcast_id"));
	}

	private Object rate(Map<String, String> q) {
		String id = p(q, "broadcast_id"), rate = p(q, "rate");
		ratings.add(obj("uid", p(q, "uid"), "broadcast_id", id, "rate", rate));
		for (Map<String, Object> alert : alerts) {
			if (alert.get("broadcast_id").equals(id)) {
				String key = rate.equals("1") ? "trust" : "untrust";
				alert.put(key, (Integer) alert.get(key) + 1);
			}
		}
		return status("SUCCESS");
	}

	private Object startSharing(Map<String, String> q) {
		if (!accounts.containsKey(p(q, "uid"))) return status("INVALID_USER");
		if (p(q, "token").isEmpty()) return status("POST_DATA_EMPTY");
		Share s = new Share();
		s.uid = p(q, "uid");
		shares.put(p(q, "token"), s);
		double lat = d(q, "latitude"), lng = d(q, "longitude");
		if (!Double.isNaN(lat + lng)) positions.put(s.uid, new double[] {lat, lng});
		return obj("response", "SUCCESS", "message", "START");
	}

	private Object stopSharing(Map<String, String> q) {
		Share s = shares.get(p(q, "token"));
		if (s == null || !s.uid.equals(p(q, "uid"))) return status("NO_DATA_EXIST");
		s.active = false;
		return obj("response", "SUCCESS", "message", "STOP");
	}

	private Object updateLocation(Map<String, String> q) {
		if (!accounts.containsKey(p(q, "uid"))) return status("INVALID_USER");
		double lat = d(q, "latitude"), lng = d(q, "longitude");
		if (Double.isNaN(lat + lng)) return status("POST_DATA_EMPTY");
		positions.put(p(q, "uid"), new double[] {lat, lng});
		return status("SUCCESS");
	}

	private Object sharedLocation(Map<String, String> q) {
		Share s = shares.get(p(q, "token"));
		if (s == null) return status("NO_DATA_EXIST");
		if (!s.active) return obj("response", "SUCCESS", "token_status", "0");
		double[] at = positions.getOrDefault(s.uid, new double[2]);
		return obj("response", "SUCCESS", "token_status", "1", "latitude", at[0], "longitude", at[1]);
	}

	private Object deviceInfo(Map<String, String> q) {
		if (p(q, "device_token").isEmpty()) return status("POST_DATA_EMPTY");
		devices.removeIf(dev -> dev.get("deviceId").equals(p(q, "deviceId")));
		devices.add(obj("device_token", p(q, "device_token"), "deviceId", p(q, "deviceId"), "user_type", p(q, "user_type")));
		return status("SUCCESS");
	}

	private Object systemDate() {
		String today = LocalDate.now().toString();
		String previous = lastSystemDate == null ? today : lastSystemDate;
		lastSystemDate = today;
		return obj("response", "SUCCESS", "remaining_time", String.valueOf(VPN_DAILY_ALLOWANCE_MS),
				"previous_date", previous, "currentDate", today);
	}

	// ---- the driver's side ----

	private Object driverSide(String what, Map<String, String> q) {
		if (what.equals("state")) return obj("alerts", alerts, "ratings", ratings, "devices", devices);
		if (!what.equals("accept") && !what.equals("driver")) return null;
		Order o = orders.get(p(q, "order_request_id"));
		if (o == null) return status("NO_DATA_EXIST");
		double lat = d(q, "lat"), lng = d(q, "lng");
		if (what.equals("accept")) {
			if (!o.status.equals("PENDING") && !o.status.equals("ACCEPTED")) return status("FAILURE");
			if (p(q, "taxiNumber").isEmpty()) return status("POST_DATA_EMPTY");
			o.taxiNumber = p(q, "taxiNumber");
			o.mobile = p(q, "mobile");
			o.status = "ACCEPTED";
			if (Double.isNaN(lat + lng) && o.from != null) {
				lat = o.from[0];
				lng = o.from[1];
			}
		} else if (!onTheWay(o)) {
			return status("ORDER_NOT_ACCEPTED");
		}
		if (!Double.isNaN(lat + lng)) {
			o.lat = lat;
			o.lng = lng;
		}
		return obj("response", "SUCCESS", "order_request_id", o.id, "status", o.status, "lat", o.lat, "lng", o.lng);
	}

	// ---- Wikipedia ----

	private Reply wiki(Map<String, String> q) {
		// The action parameter is not checked; api.php needs action=query for these lists and
		// pages.
		if (p(q, "list").equals("geosearch")) return jsonReply(geosearch(q));
		if (p(q, "list").equals("prefixsearch")) {
			List<Object> list = new ArrayList<>();
			for (Place pl : prefix(p(q, "pssearch"), limit(p(q, "pslimit")))) {
				list.add(obj("ns", 0, "title", pl.title(), "pageid", pl.pageid()));
			}
			return jsonReply(obj("batchcomplete", "", "query", obj("prefixsearch", list)));
		}
		List<Place> pages = new ArrayList<>();
		if (p(q, "generator").equals("prefixsearch")) {
			pages = prefix(p(q, "gpssearch"), limit(p(q, "gpslimit")));
		} else if (!p(q, "titles").isEmpty()) {
			for (String t : p(q, "titles").split("\\|")) {
				// Unknown titles are dropped, unlike MediaWiki, which lists each as a missing page
				// under a negative key.
				PLACES.stream().filter(pl -> pl.title().equalsIgnoreCase(t.replace('_', ' '))).findFirst().ifPresent(pages::add);
			}
		} else {
			return jsonReply(obj("error", obj("code", "badparams", "info", "Unsupported query")));
		}
		// Any format but xml gets JSON here; api.php without a format answers in its HTML-wrapped
		// jsonfm.
		if (p(q, "format").equals("xml")) {
			return new Reply(200, "text/xml; charset=utf-8", pagesXml(pages, q).getBytes(StandardCharsets.UTF_8));
		}
		return jsonReply(pagesJson(pages, q));
	}

	private Object geosearch(Map<String, String> q) {
		String[] coord = p(q, "gscoord").split("\\|");
		double[] at = coord.length == 2 ? new double[] {toDouble(coord[0]), toDouble(coord[1])} : new double[] {Double.NaN, 0};
		if (Double.isNaN(at[0] + at[1]) || Math.abs(at[0]) > 90 || Math.abs(at[1]) > 180) {
			return obj("error", obj("code", "invalid-coord", "info", "Invalid coordinate provided"));
		}
		double radius = Math.min(10000, p(q, "gsradius").isEmpty() ? 10000 : toDouble(p(q, "gsradius")));
		List<Object[]> found = new ArrayList<>();
		// Only the fixed places above are searched, not every geotagged article.
		for (Place pl : PLACES) {
			double dist = haversine(at, new double[] {pl.lat(), pl.lon()});
			if (dist <= radius) {
				found.add(new Object[] {pl, Math.round(dist * 10) / 10.0});
			}
		}
		found.sort(Comparator.comparingDouble(f -> (Double) f[1]));
		List<Object> list = new ArrayList<>();
		for (Object[] f : found.subList(0, Math.min(found.size(), limit(p(q, "gslimit"))))) {
			Place pl = (Place) f[0];
			list.add(obj("pageid", pl.pageid(), "ns", 0, "title", pl.title(), "lat", pl.lat(), "lon", pl.lon(), "dist", f[1], "primary", ""));
		}
		return obj("batchcomplete", "", "query", obj("geosearch", list));
	}

	private static List<Place> prefix(String text, int limit) {
		String lower = text.trim().toLowerCase(Locale.ROOT);
		// A plain case-insensitive prefix match in list order; Wikipedia's prefix search ranks its
		// matches.
		return PLACES.stream().filter(pl -> !lower.isEmpty() && pl.title().toLowerCase(Locale.ROOT).startsWith(lower)).limit(limit).toList();
	}

	private static int limit(String value) {
		if (value.equals("max")) return 500;
		return value.isEmpty() ? 10 : Math.max(1, Math.min(500, toInt(value)));
	}

	private String thumb(Place pl) {
		return "http://127.0.0.1:" + port() + "/stub/thumb?title=" + URLEncoder.encode(pl.title(), StandardCharsets.UTF_8);
	}

	private Object pagesJson(List<Place> pages, Map<String, String> q) {
		Map<String, Object> byId = new LinkedHashMap<>();
		int index = 1;
		for (Place pl : pages) {
			Map<String, Object> page = obj("pageid", pl.pageid(), "ns", 0, "title", pl.title(), "index", index++);
			if (p(q, "prop").contains("coordinates")) {
				page.put("coordinates", List.of(obj("lat", pl.lat(), "lon", pl.lon(), "primary", "", "globe", "earth")));
			}
			if (p(q, "prop").contains("pageimages")) {
				// The thumbnail is this server's one-colour 64 px PNG whatever pithumbsize asks,
				// where Wikipedia serves the page's real image scaled to pithumbsize.
				page.put("thumbnail", obj("source", thumb(pl), "width", 64, "height", 64));
				page.put("pageimage", pl.title().replace(' ', '_') + ".png");
			}
			byId.put(String.valueOf(pl.pageid()), page);
		}
		return obj("batchcomplete", "", "query", obj("pages", byId));
	}

	private String pagesXml(List<Place> pages, Map<String, String> q) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><api batchcomplete=\"\"><query><pages>");
		int index = 1;
		for (Place pl : pages) {
			sb.append("<page _idx=\"").append(pl.pageid()).append("\" pageid=\"").append(pl.pageid()).append("\" ns=\"0\" title=\"")
					.append(xml(pl.title())).append("\" index=\"").append(index++).append("\">");
			if (p(q, "prop").contains("coordinates")) {
				sb.append("<coordinates><co lat=\"").append(pl.lat()).append("\" lon=\"").append(pl.lon())
						.append("\" primary=\"\" globe=\"earth\" /></coordinates>");
			}
			if (p(q, "prop").contains("pageimages")) {
				sb.append("<thumbnail source=\"").append(xml(thumb(pl))).append("\" width=\"64\" height=\"64\" />");
			}
			sb.append("</page>");
		}
		return sb.append("</pages></query></api>").toString();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A plain RGB PNG of one colour. */
	private static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						z.write(rgb >> 16);
						z.write(rgb >> 8);
						z.write(rgb);
					}
				}
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(header);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	// ---- directions ----

	private Object directions(Map<String, String> q) {
		// Only "lat,lng" text or a known place name resolves, and no API key is checked, unlike
		// Google, which geocodes any address and needs a key.
		double[] a = point(p(q, "origin")), b = point(p(q, "destination"));
		// An empty origin or destination also gives NOT_FOUND here, where Google answers
		// INVALID_REQUEST.
		if (a == null || b == null) return obj("geocoded_waypoints", List.of(), "routes", List.of(), "status", "NOT_FOUND");
		// Distance is the great-circle length, not a road distance.
		double metres = haversine(a, b);
		List<Object> steps = new ArrayList<>();
		// Four equal straight steps with no html_instructions or polyline, unlike Google's
		// turn-by-turn steps.
		for (int i = 0; i < 4; i++) {
			steps.add(obj("distance", obj("text", distanceText(metres / 4), "value", Math.round(metres / 4)),
					"duration", duration(metres / 4), "start_location", location(a, b, i / 4.0),
					"end_location", location(a, b, (i + 1) / 4.0), "travel_mode", "DRIVING"));
		}
		Map<String, Object> leg = obj("distance", obj("text", distanceText(metres), "value", Math.round(metres)),
				"duration", duration(metres), "start_address", p(q, "origin"), "end_address", p(q, "destination"),
				"start_location", location(a, b, 0), "end_location", location(a, b, 1), "steps", steps);
		return obj("routes", List.of(obj("summary", "", "legs", List.of(leg))), "status", "OK");
	}

	/** The known place nearest to a point (the host's geocoder names a point after it). */
	public static Place nearest(double lat, double lng) {
		return PLACES.stream().min(Comparator.comparingDouble(pl -> haversine(new double[] {lat, lng}, new double[] {pl.lat(), pl.lon()})))
				.orElseThrow();
	}

	/** "lat,lng", or a known place whose name the text contains (the longest such name wins). */
	public static double[] point(String text) {
		Matcher m = LAT_LNG.matcher(text);
		if (m.matches()) {
			double lat = Double.parseDouble(m.group(1)), lng = Double.parseDouble(m.group(2));
			return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
		}
		String lower = text.toLowerCase(Locale.ROOT);
		Place best = null;
		for (Place pl : PLACES) {
			String name = pl.title().split(",")[0].toLowerCase(Locale.ROOT);
			if (!lower.isBlank() && (lower.contains(name) || pl.title().equalsIgnoreCase(text.trim()))
					&& (best == null || name.length() > best.title().split(",")[0].length())) {
				best = pl;
			}
		}
		return best == null ? null : new double[] {best.lat(), best.lon()};
	}

	private static Map<String, Object> location(double[] a, double[] b, double f) {
		return obj("lat", a[0] + (b[0] - a[0]) * f, "lng", a[1] + (b[1] - a[1]) * f);
	}

	private static Map<String, Object> duration(double metres) {
		// The value in seconds comes from a fixed speed, not from road speeds or traffic as
		// Google's durations do.
		return obj("text", durationText(metres), "value", Math.round(metres / (25000 / 3600.0)));
	}

	// ---- helpers ----

	private static String distanceText(double metres) {
		return metres >= 1000 ? String.format(Locale.US, "%.1f km", metres / 1000) : Math.round(metres) + " m";
	}

	/** At an average of 25 km/h in town. */
	private static String durationText(double metres) {
		long mins = Math.max(1, Math.round(metres / (25000 / 60.0)));
		return mins + (mins == 1 ? " min" : " mins");
	}

	private static double haversine(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private Account byEmail(String email) {
		for (Account a : accounts.values()) {
			if (!email.isEmpty() && a.email.equalsIgnoreCase(email)) return a;
		}
		return null;
	}

	private Account byMobile(String mobile) {
		for (Account a : accounts.values()) {
			if (!mobile.isEmpty() && a.mobile.equals(mobile)) return a;
		}
		return null;
	}

	private Account loggedIn(String uid) {
		Account a = accounts.get(uid);
		return a != null && a.token != null ? a : null;
	}

	private Account authed(Map<String, String> q) {
		Account a = loggedIn(p(q, "uid"));
		return a != null && a.token.equals(p(q, "token")) ? a : null;
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	private String newToken() {
		return String.format("%016x", random.nextLong());
	}

	private static Map<String, Object> status(String response) {
		return obj("response", response);
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String p(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null ? "" : v.trim();
	}

	private static String or(String v, String fallback) {
		return v == null || v.isEmpty() ? fallback : v;
	}

	private static double d(Map<String, String> q, String key) {
		return toDouble(p(q, key));
	}

	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			if (!pair.isEmpty()) {
				int i = pair.indexOf('=');
				q.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
			}
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof String s) {
			sb.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		} else if (v instanceof Map<?, ?> m) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : m.entrySet()) {
				sb.append(sep);
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof Collection<?> c) {
			sb.append('[');
			String sep = "";
			for (Object o : c) {
				sb.append(sep);
				write(sb, o);
				sep = ",";
			}
			sb.append(']');
		} else if (v instanceof Double dv && (dv.isNaN() || dv.isInfinite())) {
			sb.append("null");
		} else {
			sb.append(v);
		}
	}
}
