/*
 * Stand-in for the app's booking server, which can't be had here: a small working replacement that
 * runs on this machine on loopback (port 8095 unless told otherwise) and answers every method that
 * the app's requests name. The app POSTs a JSON body to /api/<Method> and reads the JSON object
 * {"<Method>Result": {...}}; every result holds "Info" with a Status and Messages. An unknown method
 * gets HTTP 404. State (users, login tokens, cards, accounts, promotions, offers, bookings, events,
 * car positions) is kept in memory; streets, places, taxis, vendors, fares, accounts, airports,
 * airlines, flights and promotions come from data.json beside this file (read as
 * stubs/bookingserver/data.json under the working directory). "DriverAdvance"
 * (bookingId, step) stands in for the driver and moves a booking on. A card listed in data.json's
 * threeDSecureCards makes its bookings ask for 3-D Secure, whose issuer pages are served under /3ds/.
 * Uses only the JDK and Gson.
 *
 * Start alone, from the project root: java -cp target/classes:<gson jar> bookingserver.BookingServer [port]
 * In a test: BookingServer server = BookingServer.start(port); ... server.stop();
 */
package bookingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class BookingServer
{
	public static final int DEFAULT_PORT = 8095;
	/** The timetable's times are local times at the data's airports. */
	private static final TimeZone UK = TimeZone.getTimeZone("Europe/London");

	/** One server method: reads the request and fills the result, or throws Failure. */
	private interface Method
	{
		void call(JsonObject req, JsonObject result) throws Failure;
	}

	/** A refused call: answered as Info Failure with this code, summary and details. */
	static class Failure extends Exception
	{
		final String code;
		final String details;

		Failure(String code, String summary, String details)
		{
			super(summary);
			this.code = code;
			this.details = details;
		}
	}

	static class User
	{
		String username, password, firstName, lastName, phone;
		final List<Card> cards = new ArrayList<>();
		final List<JsonObject> accounts = new ArrayList<>();
		final List<Integer> usedPromotions = new ArrayList<>();
		final List<JsonObject> events = new ArrayList<>();
		final List<String> pushIds = new ArrayList<>();
		int deliveredEvents;
	}

	static class Card
	{
		int id;
		String type, lastFour, description, judoToken;
		int month, year;
		boolean isDefault, threeDSecure;
	}

	/** An offer before confirmation and a booking after it (status set). */
	static class Ride
	{
		int offerId, bookingId;
		User user;
		String status, reference, jobNumber, vehicle, payment;
		String fromText, toText, cardNumber = "";
		double fromLat, fromLng, toLat, toLng;
		int passengers, etaSeconds;
		double price, discount;
		Calendar pickupTime, bookedAt;
		Integer cardId;
		JsonObject vendor, taxi, account, promotion, flight;
		String promotionReason = "";
		double carLat, carLng;
		long carMovedAt;
		boolean wheelchair;
		/** Set while the card's issuer waits for the 3-D Secure check of this booking. */
		String paReq;
	}

	private final Object lock = new Object();
	private final Map<String, Method> methods = new HashMap<>();
	private final JsonObject data;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<Integer, Ride> offers = new HashMap<>();
	private final Map<Integer, Ride> bookings = new LinkedHashMap<>();
	/** Emailed receipts, "bookingId to address", for a test or the console to check. */
	public final List<String> receipts = new ArrayList<>();
	private int nextId = 1000;
	private HttpServer http;

	public BookingServer()
	{
		data = loadData();
		register();
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("Booking server stand-in listening on http://127.0.0.1:" + port + "/api/");
	}

	public static BookingServer start() throws IOException
	{
		return start(DEFAULT_PORT);
	}

	public static BookingServer start(int port) throws IOException
	{
		BookingServer server = new BookingServer();
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.http.createContext("/api/", server::handle);
		server.http.createContext("/3ds/", server::threeDSecure);
		server.http.start();
		return server;
	}

	public void stop()
	{
		if (http != null)
		{
			http.stop(0);
			http = null;
		}
	}

	public int getPort()
	{
		return http.getAddress().getPort();
	}

	/**
	 * The driver's step for tests in the same process, as "DriverAdvance" does over HTTP: dispatched,
	 * arrived, onboard, completed or nofare. A step the booking can't take throws.
	 */
	public void driverAdvance(int bookingId, String step)
	{
		JsonObject req = new JsonObject(), res = new JsonObject();
		req.addProperty("bookingId", bookingId);
		req.addProperty("step", step);
		try
		{
			synchronized (lock)
			{
				methods.get("DriverAdvance").call(req, res);
			}
		}
		catch (Failure f)
		{
			throw new IllegalStateException(f.details);
		}
	}

	/** The push ids registered for the user, for a test or the console to check. */
	public List<String> pushIds(String username)
	{
		synchronized (lock)
		{
			return new ArrayList<>(users.get(username.toLowerCase(Locale.UK)).pushIds);
		}
	}

	private static JsonObject loadData()
	{
		try
		{
			return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/bookingserver/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) throws IOException
	{
		String name = ex.getRequestURI().getPath().substring("/api/".length());
		Method method = methods.get(name);
		int status = 200;
		JsonObject reply = new JsonObject();
		if (method == null || !"POST".equalsIgnoreCase(ex.getRequestMethod()))
		{
			status = method == null ? 404 : 405;
			reply.add("Info", info("Failure", "UNKNOWNMETHOD", "Unknown method", "The server has no method " + name + "."));
		}
		else
		{
			JsonObject result = new JsonObject();
			try (Reader reader = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
			{
				JsonElement body = JsonParser.parseReader(reader);
				synchronized (lock)
				{
					method.call(body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), result);
				}
				result.add("Info", info("Success", null, null, null));
			}
			catch (Failure f)
			{
				result = new JsonObject();
				result.add("Info", info("Failure", f.code, f.getMessage(), f.details));
			}
			catch (RuntimeException e)
			{
				result = new JsonObject();
				result.add("Info", info("Failure", "BADREQUEST", "The request could not be read", String.valueOf(e)));
			}
			reply.add(name + "Result", result);
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(bytes);
		}
	}

	/**
	 * The card issuer's 3-D Secure pages: "info" tells what comes, "post" takes the app's PaReq and
	 * AcsUrl and shows the issuer's password form, "acs" checks the user's password: right, it
	 * sends the browser on to ViewBooking; wrong, the booking is cancelled and it goes to termurl.
	 */
	private void threeDSecure(HttpExchange ex) throws IOException
	{
		String page = ex.getRequestURI().getPath().substring("/3ds/".length());
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String html = "<p>Your card issuer asks you to confirm this payment.</p>", next = null;
		if (page.equals("post"))
		{
			html = "<form method=\"post\" action=\"" + form.get("AcsUrl") + "\"><input type=\"hidden\" name=\"PaReq\" value=\""
					+ form.get("PaReq") + "\"><p>Password: <input type=\"password\" name=\"password\"></p><input type=\"submit\" value=\"Confirm\"></form>";
		}
		else if (page.equals("acs"))
		{
			synchronized (lock)
			{
				for (Ride r : bookings.values())
				{
					if (r.paReq != null && r.paReq.equals(form.get("PaReq")))
					{
						r.paReq = null;
						boolean right = r.user.password.equalsIgnoreCase(md5(String.valueOf(form.get("password"))));
						if (!right) r.status = "CANCELLED";
						next = right ? "ViewBooking?bookingId=" + r.bookingId : "termurl";
					}
				}
			}
			if (next == null) next = "termurl";
		}
		byte[] bytes = ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
		if (next != null) ex.getResponseHeaders().set("Location", "/3ds/" + next);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(next != null ? 303 : 200, bytes.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static JsonObject info(String status, String code, String summary, String details)
	{
		JsonObject info = new JsonObject();
		info.addProperty("Status", status);
		JsonArray messages = new JsonArray();
		if (summary != null)
		{
			JsonObject m = new JsonObject();
			m.addProperty("Code", code);
			m.addProperty("Summary", summary);
			m.addProperty("Details", details);
			messages.add(m);
		}
		info.add("Messages", messages);
		return info;
	}

	// ---------------------------------------------------------------- request reading

	private static JsonElement get(JsonObject o, String name)
	{
		JsonElement e = o == null ? null : o.get(name);
		return e == null || e.isJsonNull() ? null : e;
	}

	private static String str(JsonObject o, String name)
	{
		JsonElement e = get(o, name);
		return e == null ? null : e.getAsString();
	}

	private static boolean empty(String s)
	{
		return s == null || s.trim().isEmpty();
	}

	private static double num(JsonObject o, String name)
	{
		JsonElement e = get(o, name);
		return e == null || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
	}

	/** Dates in DateSerializer's form, "yyyy-MM-dd HH:mm:ss.SSSZ" (written in UTC, "+0000"). */
	private static SimpleDateFormat dateFormat()
	{
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.UK);
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		return fmt;
	}

	private static Calendar date(JsonObject o, String name)
	{
		String s = str(o, name);
		if (empty(s))
		{
			return null;
		}
		try
		{
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTime(dateFormat().parse(s));
			return cal;
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	private static String date(Calendar cal)
	{
		return dateFormat().format(cal.getTime());
	}

	/** The plain form FlightsResponseData parses from its string dates. */
	private static String plainDate(Calendar cal)
	{
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
		fmt.setTimeZone(cal.getTimeZone());
		return fmt.format(cal.getTime());
	}

	private User user(JsonObject req) throws Failure
	{
		User u = tokens.get(String.valueOf(str(req, "token")));
		if (u == null)
		{
			throw new Failure("NOTLOGGEDIN", "Not logged in", "Please log in again: your session has ended.");
		}
		return u;
	}

	private Ride booking(JsonObject req, User u) throws Failure
	{
		Ride r = bookings.get((int) num(req, "bookingId"));
		if (r == null || r.user != u)
		{
			throw new Failure("UNKNOWNBOOKING", "Booking not found", "There is no booking " + str(req, "bookingId") + " for this user.");
		}
		return r;
	}

	private static String md5(String s)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			{
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- geography

	private static double km(double lat1, double lng1, double lat2, double lng2)
	{
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double lat(JsonObject o)
	{
		return o.get("lat").getAsDouble();
	}

	private static double lng(JsonObject o)
	{
		return o.get("lng").getAsDouble();
	}

	private Iterable<JsonObject> list(String name)
	{
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(name))
		{
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private JsonObject find(String list, String key, String value)
	{
		for (JsonObject o : list(list))
		{
			if (o.get(key).getAsString().equalsIgnoreCase(String.valueOf(value)))
			{
				return o;
			}
		}
		return null;
	}

	/** The fare table row for a vehicle type, "Any" for unknown types. */
	private JsonObject fare(String vehicle)
	{
		JsonObject fares = data.getAsJsonObject("fares");
		return fares.has(vehicle) ? fares.getAsJsonObject(vehicle) : fares.getAsJsonObject("Any");
	}

	/** The nearest free taxi of the type ("Any" takes any) within its vendor's coverage of the point. */
	private JsonObject nearestTaxi(double lat, double lng, String vehicle, boolean wheelchair)
	{
		JsonObject best = null;
		for (JsonObject t : list("taxis"))
		{
			boolean fits = (vehicle.equals("Any") || t.get("type").getAsString().equals(vehicle)) && (!wheelchair || t.has("wheelchair"));
			if (fits && !busy(t) && covered(vendor(t), lat, lng) && (best == null || km(lat, lng, lat(t), lng(t)) < km(lat, lng, lat(best), lng(best))))
			{
				best = t;
			}
		}
		return best;
	}

	private boolean busy(JsonObject taxi)
	{
		for (Ride r : bookings.values())
		{
			if (r.taxi == taxi && onJob(r))
			{
				return true;
			}
		}
		return false;
	}

	/** A booking's car is on the job from its dispatch until the journey ends. */
	private static boolean onJob(Ride r)
	{
		return r.status.equals("DISPATCHED") || r.status.equals("VEHICLEARRIVED") || r.status.equals("PASSENGERONBOARD");
	}

	private JsonObject vendor(JsonObject taxi)
	{
		return find("vendors", "id", taxi.get("vendor").getAsString());
	}

	private static boolean covered(JsonObject vendor, double lat, double lng)
	{
		return km(lat, lng, lat(vendor), lng(vendor)) * 1000 <= vendor.get("radius").getAsDouble();
	}

	/** Road distance taken as 1.3 times the straight line. */
	private static double roadKm(double lat1, double lng1, double lat2, double lng2)
	{
		return km(lat1, lng1, lat2, lng2) * 1.3;
	}

	/** Seconds to drive between the points at the vehicle type's speed. */
	private int driveSeconds(double lat1, double lng1, double lat2, double lng2, String vehicle)
	{
		return (int) Math.round(roadKm(lat1, lng1, lat2, lng2) / fare(vehicle).get("speedKmh").getAsDouble() * 3600);
	}

	private int etaSeconds(JsonObject taxi, double lat, double lng, String vehicle)
	{
		return 60 + driveSeconds(lat(taxi), lng(taxi), lat, lng, vehicle);
	}

	/** The street address nearest the point: the house number is interpolated along the street. */
	private JsonObject nearestAddress(double lat, double lng)
	{
		JsonObject best = null;
		double bestKm = Double.MAX_VALUE, bestT = 0;
		for (JsonObject s : list("streets"))
		{
			JsonArray a = s.getAsJsonArray("from"), b = s.getAsJsonArray("to");
			double ax = a.get(1).getAsDouble(), ay = a.get(0).getAsDouble(), bx = b.get(1).getAsDouble(), by = b.get(0).getAsDouble();
			double dx = bx - ax, dy = by - ay;
			double t = Math.max(0, Math.min(1, ((lng - ax) * dx + (lat - ay) * dy) / (dx * dx + dy * dy)));
			double d = km(lat, lng, ay + t * dy, ax + t * dx);
			if (d < bestKm)
			{
				bestKm = d;
				best = s;
				bestT = t;
			}
		}
		if (best == null || bestKm > 5)
		{
			return null;
		}
		JsonArray houses = best.getAsJsonArray("houses");
		int house = houses.get(0).getAsInt() + (int) Math.round(bestT * (houses.get(1).getAsInt() - houses.get(0).getAsInt()));
		String street = best.get("name").getAsString(), town = best.get("town").getAsString();
		return address("S" + Math.abs(street.hashCode()) + "-" + house, String.valueOf(house), street, town, lat, lng);
	}

	// ---------------------------------------------------------------- reply shapes

	private JsonObject address(String id, String house, String street, String town, double lat, double lng)
	{
		JsonObject a = new JsonObject();
		String streetText = street.isEmpty() || town.isEmpty() ? street + town : street + ", " + town;
		a.addProperty("AddressId", id);
		a.addProperty("HouseNumberOrBusinessName", house);
		a.addProperty("StreetName", street);
		a.addProperty("StreetText", streetText);
		a.addProperty("FullStreetName", streetText);
		a.addProperty("AddressText", empty(house) ? streetText : house + (house.matches("\\d+[A-Za-z]?") ? " " : ", ") + streetText);
		a.addProperty("Country", data.get("country").getAsString());
		a.addProperty("ValidAddress", !empty(house));
		a.addProperty("Latitude", lat);
		a.addProperty("Longitude", lng);
		return a;
	}

	private JsonObject place(JsonObject p)
	{
		String[] parts = p.get("text").getAsString().split(",", 3);
		JsonObject a = address(p.get("id").getAsString(), parts[0].trim(), parts.length > 1 ? parts[1].trim() : "",
				parts.length > 2 ? parts[2].trim() : "", lat(p), lng(p));
		a.addProperty("PointOfInterestId", p.get("id").getAsString());
		a.addProperty("Title", p.get("title").getAsString());
		a.addProperty("Text", p.get("text").getAsString());
		a.addProperty("Type", p.get("type").getAsString());
		a.addProperty("ListIcon", p.get("icon").getAsString());
		a.addProperty("DetailsIcon", p.get("icon").getAsString());
		a.addProperty("MapIcon", p.get("icon").getAsString());
		// a popular place counts within a mile of it
		a.addProperty("Radius", 1);
		JsonObject taxi = nearestTaxi(lat(p), lng(p), "Any", false);
		a.addProperty("AverageEta", taxi == null ? 0 : etaSeconds(taxi, lat(p), lng(p), "Any"));
		return a;
	}

	private JsonObject taxiMarker(JsonObject t, double lat, double lng)
	{
		JsonObject a = address(t.get("id").getAsString(), "", "", "", lat(t), lng(t));
		a.addProperty("PointOfInterestId", t.get("id").getAsString());
		a.addProperty("Title", vendor(t).get("name").getAsString());
		a.addProperty("Text", t.get("car").getAsString());
		a.addProperty("Type", "POI_TAXIS");
		a.addProperty("Heading", t.get("heading").getAsFloat());
		int eta = etaSeconds(t, lat, lng, t.get("type").getAsString());
		a.addProperty("AverageEta", eta);
		a.addProperty("EtaSeconds", eta);
		return a;
	}

	private static JsonObject profile(User u)
	{
		JsonObject p = new JsonObject();
		p.addProperty("Username", u.username);
		p.addProperty("FirstName", u.firstName);
		p.addProperty("LastName", u.lastName);
		p.addProperty("Phone", u.phone);
		p.addProperty("CanPayCash", true);
		p.addProperty("CanPayCreditCard", true);
		p.addProperty("ForceDestinationForCreditCard", false);
		return p;
	}

	private static JsonObject card(Card c)
	{
		JsonObject o = new JsonObject();
		o.addProperty("CreditCardId", c.id);
		o.addProperty("CreditCardType", c.type);
		o.addProperty("Number", "************" + c.lastFour);
		o.addProperty("Description", c.description);
		o.addProperty("ForIPhone", c.isDefault);
		return o;
	}

	private JsonObject promotion(JsonObject p, String code, String reason, double amount)
	{
		JsonObject o = new JsonObject();
		o.addProperty("PromotionId", p.get("id").getAsInt());
		o.addProperty("PromotionDetails", code != null ? code : p.get("description").getAsString());
		o.addProperty("Description", p.get("description").getAsString());
		o.addProperty("Reason", reason);
		o.addProperty("AmountToDeduct", (float) amount);
		o.addProperty("ForAccountBookings", true);
		o.addProperty("ForCashBookings", true);
		o.addProperty("ForCreditCardBookings", true);
		return o;
	}

	private static String label(String status)
	{
		switch (status)
		{
			case "BOOKEDACTIVE": return "Booked";
			case "CONFIRMED": return "Booked for later";
			case "DISPATCHED": return "Driver on the way";
			case "VEHICLEARRIVED": return "Driver outside";
			case "PASSENGERONBOARD": return "On board";
			case "COMPLETED": return "Completed";
			case "CANCELLED": return "Cancelled";
			case "NOFARE": return "No fare";
			default: return status;
		}
	}

	private static double round(double v)
	{
		return Math.round(v * 100) / 100.0;
	}

	private JsonObject bookingOffer(Ride r)
	{
		JsonObject o = new JsonObject();
		o.addProperty("OfferId", r.offerId);
		o.addProperty("BookingId", r.bookingId);
		o.addProperty("BookingReference", r.reference);
		o.addProperty("Available", r.vendor != null);
		o.addProperty("FailureReason", r.vendor != null ? "" : "No " + ("Any".equals(r.vehicle) ? "taxi" : r.vehicle) + (r.wheelchair ? " with wheelchair access" : "") + " is free near the pickup.");
		if (r.vendor != null)
		{
			o.addProperty("CabExchangeVendorId", r.vendor.get("cabExchangeId").getAsInt());
			o.addProperty("VendorName", r.vendor.get("name").getAsString());
			o.addProperty("VendorPhone", r.vendor.get("phone").getAsString());
		}
		o.addProperty("EtaSeconds", r.etaSeconds);
		o.addProperty("Price", (float) round(r.price));
		o.addProperty("PreAuthPrice", String.format(Locale.UK, "%.2f", round((r.price - r.discount) * 1.2)));
		o.addProperty("Currency", data.get("currency").getAsString());
		o.addProperty("PricingMethod", r.toText == null ? "estimated" : "fixed");
		o.addProperty("Surcharge", 0f);
		if (r.paReq != null)
		{
			String pages = "http://127.0.0.1:" + getPort() + "/3ds/";
			JsonObject auth = new JsonObject();
			auth.addProperty("AcsUrl", pages + "acs");
			auth.addProperty("PaReq", r.paReq);
			auth.addProperty("ThreeDSecurePostPage", pages + "post");
			o.add("SagePay3DAuth", auth);
		}
		return o;
	}

	private JsonObject offerWithPromotions(Ride r)
	{
		JsonObject o = new JsonObject();
		o.add("Offer", bookingOffer(r));
		JsonArray promos = new JsonArray();
		if (r.promotion != null)
		{
			promos.add(promotion(r.promotion, r.promotion.get("code").getAsString(), r.promotionReason, r.discount));
		}
		o.add("Promotions", promos);
		o.addProperty("PickupMessage", pickupMessage(r));
		return o;
	}

	private JsonObject description(Ride r)
	{
		JsonObject o = new JsonObject();
		o.addProperty("BookingId", r.bookingId);
		o.addProperty("BookingReference", r.reference);
		o.addProperty("JobNumber", r.jobNumber);
		o.addProperty("Status", r.status);
		o.addProperty("StatusLabel", label(r.status));
		o.addProperty("FromAddress", r.fromText);
		o.addProperty("FromLatitude", r.fromLat);
		o.addProperty("FromLongitude", r.fromLng);
		o.addProperty("ToAddress", r.toText == null ? "" : r.toText);
		o.addProperty("ToLatitude", r.toLat);
		o.addProperty("ToLongitude", r.toLng);
		o.addProperty("Passengers", String.valueOf(r.passengers));
		o.addProperty("Price", (float) round(r.price));
		o.addProperty("Currency", data.get("currency").getAsString());
		o.addProperty("PricingMethod", r.toText == null ? "estimated" : "fixed");
		o.addProperty("TotalPromotionsAmount", (float) round(r.discount));
		if ("COMPLETED".equals(r.status))
		{
			o.addProperty("ConfirmedPrice", (float) round(r.price));
			o.addProperty("confirmedCurrency", data.get("currency").getAsString());
		}
		o.addProperty("Surcharge", 0f);
		o.addProperty("VehicleType", r.vehicle);
		o.addProperty("EtaSeconds", r.etaSeconds);
		o.addProperty("CabExchangeVendorId", r.vendor.get("cabExchangeId").getAsString());
		o.addProperty("VendorName", r.vendor.get("name").getAsString());
		o.addProperty("VendorPhone", r.vendor.get("phone").getAsString());
		if (r.account != null)
		{
			o.addProperty("accountId", r.account.get("AccountId").getAsString());
			o.addProperty("accountName", r.account.get("Name").getAsString());
		}
		o.addProperty("PaidWithCreditCard", r.cardId != null);
		o.addProperty("CreditCardNo", r.cardNumber);
		o.addProperty("PickupMessage", pickupMessage(r));
		o.addProperty("utcBookingDate", date(r.bookedAt));
		o.addProperty("utcPickUpTime", date(r.pickupTime));
		return o;
	}

	/** Set for a booking that waits for a flight: the app shows it and treats the booking as one. */
	private static String pickupMessage(Ride r)
	{
		if (r.flight == null || empty(str(r.flight, "flightNumber")))
		{
			return "";
		}
		return "Your driver meets flight " + str(r.flight, "flightNumber")
				+ (empty(str(r.flight, "arrivalAirportName")) ? "" : " at " + str(r.flight, "arrivalAirportName")) + " in the arrivals hall.";
	}

	private JsonObject carDetails(Ride r)
	{
		JsonObject o = carLocation(r);
		o.addProperty("DriverName", r.taxi.get("driver").getAsString());
		o.addProperty("VehicleRegistration", r.taxi.get("registration").getAsString());
		o.addProperty("VehicleDescription", r.taxi.get("car").getAsString());
		return o;
	}

	/** The car's position, distance and, only while it is on the way, seconds to the pickup. */
	private JsonObject carLocation(Ride r)
	{
		JsonObject o = new JsonObject();
		o.addProperty("LocationLatitude", r.carLat);
		o.addProperty("LocationLongitude", r.carLng);
		o.addProperty("Distance", (float) round(roadKm(r.carLat, r.carLng, r.fromLat, r.fromLng)));
		o.addProperty("EtaSeconds", "DISPATCHED".equals(r.status) ? driveSeconds(r.carLat, r.carLng, r.fromLat, r.fromLng, r.vehicle) : 0);
		return o;
	}

	/** Records a booking event for the booking's user; the app fetches it with the events call. */
	private void event(Ride r, String type, String message)
	{
		JsonObject e = new JsonObject();
		e.addProperty("EventId", r.user.events.size() + 1);
		e.addProperty("EventType", type);
		e.addProperty("BookingId", r.bookingId);
		e.addProperty("BookingReference", r.reference);
		e.addProperty("JobNumber", r.jobNumber);
		e.addProperty("Status", r.status);
		e.addProperty("StatusLabel", label(r.status));
		e.addProperty("EventMessage", message);
		if ("COMPLETED".equals(r.status))
		{
			e.addProperty("ConfirmedPrice", (float) round(r.price));
		}
		e.addProperty("PaidWithCreditCard", r.cardId != null);
		r.user.events.add(e);
	}

	// ---------------------------------------------------------------- methods

	private void register()
	{
		// Users, login, profile

		methods.put("Register", (req, res) -> {
			// The e-mail is the user name; the app logs in once this succeeds.
			String username = str(req, "userName");
			String password = str(req, "password");
			if (empty(username) || empty(password))
			{
				throw new Failure("MISSINGDETAILS", "Details missing", "A user name and a password are needed.");
			}
			if (users.containsKey(username.toLowerCase(Locale.UK)))
			{
				throw new Failure("USERNAMETAKEN", "User name taken", "The user name " + username + " is already registered.");
			}
			User u = new User();
			u.username = username;
			u.password = password;
			u.firstName = str(req, "firstName") == null ? "" : str(req, "firstName");
			u.lastName = str(req, "lastName") == null ? "" : str(req, "lastName");
			u.phone = str(req, "telephone");
			users.put(username.toLowerCase(Locale.UK), u);
			for (JsonObject a : list("accounts"))
			{
				if (a.get("everyUser").getAsBoolean()) u.accounts.add(account(a));
			}
		});

		methods.put("Login", (req, res) -> {
			String username = String.valueOf(str(req, "username"));
			User u = users.get(username.toLowerCase(Locale.UK));
			if (u == null)
			{
				throw new Failure("UNKNOWNUSER", "Unknown user", "No account is registered under " + username + ".");
			}
			if (!u.password.equalsIgnoreCase(String.valueOf(str(req, "password"))))
			{
				throw new Failure("WRONGPASSWORD", "Wrong password", "The password does not match the one for " + username + ".");
			}
			login(u, res);
		});

		methods.put("Logout", (req, res) -> {
			user(req);
			tokens.remove(str(req, "token"));
		});

		methods.put("SaveProfile", (req, res) -> {
			User u = user(req);
			String username = str(req, "userName");
			if (!empty(username) && !username.equalsIgnoreCase(u.username))
			{
				if (users.containsKey(username.toLowerCase(Locale.UK)))
				{
					throw new Failure("USERNAMETAKEN", "User name taken", "The user name " + username + " is already registered.");
				}
				users.remove(u.username.toLowerCase(Locale.UK));
				u.username = username;
				users.put(username.toLowerCase(Locale.UK), u);
			}
			String fullName = str(req, "fullName");
			if (!empty(fullName))
			{
				int space = fullName.trim().indexOf(' ');
				u.firstName = space < 0 ? fullName.trim() : fullName.trim().substring(0, space);
				u.lastName = space < 0 ? "" : fullName.trim().substring(space + 1).trim();
			}
			if (!empty(str(req, "telephone"))) u.phone = str(req, "telephone");
			if (!empty(str(req, "password"))) u.password = str(req, "password");
		});

		methods.put("RegisterDeviceForNotifications", (req, res) -> {
			User u = user(req);
			String id = str(req, "registrationId");
			if (empty(id))
			{
				throw new Failure("MISSINGDETAILS", "No device id", "The device sent no registration id.");
			}
			if (!u.pushIds.contains(id)) u.pushIds.add(id);
		});

		methods.put("UnRegisterDeviceForNotifications", (req, res) -> {
			// An id that isn't registered has nothing to remove: that succeeds too.
			user(req).pushIds.remove(String.valueOf(str(req, "deviceToken")));
		});

		// Booking accounts

		methods.put("GetBookingAccounts", (req, res) -> {
			JsonArray list = new JsonArray();
			for (JsonObject a : user(req).accounts) list.add(a);
			res.add("Accounts", list);
		});

		methods.put("AddBookingAccount", (req, res) -> {
			User u = user(req);
			JsonObject a = find("accounts", "reference", str(req, "referenceId"));
			if (a == null)
			{
				throw new Failure("UNKNOWNACCOUNT", "Account not found", "No account has the reference " + str(req, "referenceId") + ".");
			}
			if (!a.get("pin").getAsString().equals(str(req, "password")))
			{
				throw new Failure("WRONGPASSWORD", "Wrong account password", "The password for account " + a.get("reference").getAsString() + " is not correct.");
			}
			JsonObject account = account(a);
			if (u.accounts.contains(account))
			{
				throw new Failure("ACCOUNTEXISTS", "Account already added", "The account " + a.get("name").getAsString() + " is already in your list.");
			}
			u.accounts.add(account);
			res.add("Account", account);
		});

		methods.put("DeleteBookingAccount", (req, res) -> {
			User u = user(req);
			int id = (int) num(req, "bookingAccountId");
			if (!u.accounts.removeIf(a -> a.get("BookingAccountId").getAsInt() == id))
			{
				throw new Failure("UNKNOWNACCOUNT", "Account not found", "There is no booking account " + id + ".");
			}
		});

		// Cards

		methods.put("AddCreditCard", (req, res) -> {
			User u = user(req);
			String number = String.valueOf(str(req, "creditCardNumber")).replaceAll("[ -]", "");
			int month = (int) num(req, "expirationMonth"), year = (int) num(req, "expirationYear");
			String cvc = String.valueOf(str(req, "cvcCode"));
			checkCard(number, month, year, cvc, String.valueOf(str(req, "creditCardType")));
			Card c = new Card();
			c.id = nextId++;
			c.type = str(req, "creditCardType");
			c.lastFour = number.substring(number.length() - 4);
			c.description = empty(str(req, "description")) ? c.type + " " + c.lastFour : str(req, "description");
			c.month = month;
			c.year = year;
			for (JsonElement e : data.getAsJsonArray("threeDSecureCards")) c.threeDSecure |= e.getAsString().equals(number);
			addCard(u, c, res);
		});

		methods.put("SaveJudoPayCreditCardUsingToken", (req, res) -> {
			User u = user(req);
			if (empty(str(req, "creditCardToken")) || empty(str(req, "consumerToken")))
			{
				throw new Failure("CARDDECLINED", "Card not registered", "The payment service gave no card token.");
			}
			int month = (int) num(req, "expirationMonth"), year = (int) num(req, "expirationYear");
			checkExpiry(month, year);
			Card c = new Card();
			c.id = nextId++;
			c.type = str(req, "judoType");
			c.lastFour = str(req, "creditCardNumber");
			c.description = empty(str(req, "description")) ? "Card " + c.lastFour : str(req, "description");
			c.month = month;
			c.year = year;
			c.judoToken = str(req, "creditCardToken");
			addCard(u, c, res);
		});

		methods.put("GetCreditCards", (req, res) -> {
			JsonArray list = new JsonArray();
			for (Card c : user(req).cards) list.add(card(c));
			res.add("CreditCards", list);
		});

		methods.put("GetDefaultCreditCard", (req, res) -> {
			for (Card c : user(req).cards)
			{
				if (c.isDefault) res.add("CreditCard", card(c));
			}
		});

		methods.put("SetDefaultCreditCard", (req, res) -> {
			User u = user(req);
			Card card = card(u, (int) num(req, "creditCardId"));
			for (Card c : u.cards) c.isDefault = c == card;
		});

		methods.put("DeleteCreditCard", (req, res) -> {
			User u = user(req);
			Card card = card(u, (int) num(req, "creditCardId"));
			u.cards.remove(card);
			if (card.isDefault && !u.cards.isEmpty()) u.cards.get(0).isDefault = true;
		});

		methods.put("TestJudoShield", (req, res) -> {
			if (get(req.getAsJsonObject("deviceDNA"), "clientDetails") == null)
			{
				throw new Failure("NODEVICEDATA", "No device details", "The request carried no device details to check.");
			}
			res.addProperty("IpAddress", "127.0.0.1"); // the server only listens on loopback
		});

		// Promotions

		methods.put("GetUserPromotions", (req, res) -> {
			User u = user(req);
			JsonArray list = new JsonArray();
			for (JsonObject p : list("promotions"))
			{
				if (!u.usedPromotions.contains(p.get("id").getAsInt())) list.add(promotion(p, null, "", 0));
			}
			res.add("Promotions", list);
		});

		methods.put("ValidateUserPromotions", (req, res) -> {
			User u = user(req);
			JsonArray sent = req.getAsJsonArray("promotions");
			JsonArray valid = new JsonArray();
			String code = null;
			for (JsonElement e : sent == null ? new JsonArray() : sent)
			{
				code = str(e.getAsJsonObject(), "PromotionDetails");
				JsonObject p = find("promotions", "code", code);
				if (p != null && p.get("id").getAsInt() == (int) num(e.getAsJsonObject(), "PromotionId") && !u.usedPromotions.contains(p.get("id").getAsInt()))
				{
					// A fixed amount is known before the fare; a percentage only with it.
					valid.add(promotion(p, p.get("code").getAsString(), "", p.has("amount") ? p.get("amount").getAsDouble() : 0));
				}
			}
			if (valid.size() == 0)
			{
				throw new Failure("INVALIDPROMOTION", "Invalid promotion code", "The code " + code + " is not a promotion you can use.");
			}
			res.add("Promotions", valid);
		});

		// Places and taxis

		methods.put("GetNearestAddress", (req, res) -> {
			JsonObject a = nearestAddress(num(req, "latitude"), num(req, "longitude"));
			if (a == null)
			{
				throw new Failure("NOADDRESS", "No address here", "No street is known near this point.");
			}
			res.add("Address", a);
		});

		methods.put("GetNearestMapMarkers", (req, res) -> {
			double lat = num(req, "latitude"), lng = num(req, "longitude");
			int max = (int) num(req, "maximum");
			List<JsonObject> places = new ArrayList<>();
			for (JsonObject p : list("places")) places.add(p);
			places.sort((a, b) -> Double.compare(km(lat, lng, lat(a), lng(a)), km(lat, lng, lat(b), lng(b))));
			JsonArray list = new JsonArray();
			for (JsonObject p : places)
			{
				if (list.size() < max && km(lat, lng, lat(p), lng(p)) < 5) list.add(place(p));
			}
			// includeGoogle adds the street addresses in reach: the address at each street's middle.
			for (JsonObject st : list("streets"))
			{
				JsonArray a = st.getAsJsonArray("from"), b = st.getAsJsonArray("to");
				JsonObject addr = nearestAddress((a.get(0).getAsDouble() + b.get(0).getAsDouble()) / 2, (a.get(1).getAsDouble() + b.get(1).getAsDouble()) / 2);
				if (req.get("includeGoogle").getAsBoolean() && list.size() < max
						&& addr != null && km(lat, lng, num(addr, "Latitude"), num(addr, "Longitude")) < 5) list.add(addr);
			}
			res.add("MapMarkers", list);
		});

		methods.put("GetMapMarkers", (req, res) -> {
			double lat = num(req, "latitude"), lng = num(req, "longitude");
			String types = req.getAsJsonArray("types").toString();
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject t : list("taxis"))
			{
				if (types.contains("POI_TAXIS") && !busy(t) && km(lat, lng, lat(t), lng(t)) < 5 && covered(vendor(t), lat, lng))
				{
					found.add(taxiMarker(t, lat, lng));
				}
			}
			for (JsonObject p : list("places"))
			{
				if (types.contains(p.get("type").getAsString()) && km(lat, lng, lat(p), lng(p)) < 5) found.add(place(p));
			}
			found.sort((a, b) -> Double.compare(km(lat, lng, num(a, "Latitude"), num(a, "Longitude")), km(lat, lng, num(b, "Latitude"), num(b, "Longitude"))));
			JsonArray list = new JsonArray();
			found.forEach(list::add);
			res.add("MapMarkers", list);
		});

		methods.put("GetPOICache", (req, res) -> {
			JsonArray list = new JsonArray();
			for (JsonObject p : list("places")) list.add(place(p));
			res.add("PointsOfInterest", list);
		});

		methods.put("GetRecents", (req, res) -> {
			User u = user(req);
			JsonArray list = new JsonArray();
			List<String> seen = new ArrayList<>();
			List<Ride> rides = new ArrayList<>(bookings.values());
			java.util.Collections.reverse(rides);
			for (Ride r : rides)
			{
				if (r.user != u) continue;
				recent(list, seen, r.fromText, r.fromLat, r.fromLng);
				if (r.toText != null) recent(list, seen, r.toText, r.toLat, r.toLng);
			}
			res.add("MapMarkers", list);
		});

		methods.put("GetCabXVendorCoverage", (req, res) -> {
			JsonArray list = new JsonArray();
			for (JsonObject v : list("vendors"))
			{
				JsonObject o = new JsonObject();
				JsonObject centre = new JsonObject();
				centre.addProperty("Latitude", lat(v));
				centre.addProperty("Longitude", lng(v));
				o.addProperty("Id", v.get("id").getAsInt());
				o.add("Centre", centre);
				o.addProperty("Radius", v.get("radius").getAsDouble());
				list.add(o);
			}
			res.add("CoverageList", list);
		});

		methods.put("GetRoute", (req, res) -> res.add("Routes", route(req.getAsJsonArray("points"))));

		// Flights

		methods.put("GetAirlines", (req, res) -> {
			// The airlines with a flight on the requested day, at the airport or (search type 0) by airline name.
			String text = empty(str(req, "searchText")) ? "" : str(req, "searchText").toLowerCase(Locale.UK);
			int type = (int) num(req, "searchType"), direction = (int) num(req, "direction");
			JsonArray list = new JsonArray();
			List<String> seen = new ArrayList<>();
			for (JsonObject f : list("flights"))
			{
				JsonObject airline = find("airlines", "code", f.get("airline").getAsString());
				boolean matches = false;
				for (String end : direction == 1 ? new String[] {"from"} : direction == 2 ? new String[] {"to"} : new String[] {"from", "to"})
				{
					JsonObject airport = find("airports", "code", f.get(end).getAsString());
					matches |= type == 2 ? airport.get("code").getAsString().equalsIgnoreCase(text)
							: type == 3 ? airport.get("name").getAsString().toLowerCase(Locale.UK).contains(text)
							: airline.get("name").getAsString().toLowerCase(Locale.UK).contains(text) || airport.get("code").getAsString().equalsIgnoreCase(text);
				}
				if (matches && date(req, "dateTime") != null && !seen.contains(airline.get("code").getAsString()))
				{
					seen.add(airline.get("code").getAsString());
					list.add(airline(airline));
				}
			}
			res.add("Content", list);
		});

		methods.put("GetFlightsByAirportAndAirline", (req, res) -> {
			Calendar day = date(req, "dateTime");
			JsonArray list = new JsonArray();
			for (JsonObject f : list("flights"))
			{
				if (day != null && f.get(num(req, "direction") == 1 ? "from" : "to").getAsString().equalsIgnoreCase(String.valueOf(str(req, "airportCode")))
						&& f.get("airline").getAsString().equalsIgnoreCase(String.valueOf(str(req, "airlineCode"))))
				{
					list.add(flight(f, day));
				}
			}
			res.add("Content", list);
		});

		// Offers and bookings

		methods.put("SearchBestOffer", (req, res) -> {
			User u = user(req);
			Ride r = new Ride();
			r.offerId = nextId++;
			r.user = u;
			r.vehicle = str(req, "vehicleType") == null ? "Any" : str(req, "vehicleType");
			r.payment = str(req, "paymentType");
			r.wheelchair = "YES".equals(str(req, "wheelChair"));
			r.passengers = Math.max(1, (int) num(req, "numberOfPax"));
			r.fromLat = num(req, "pickUpLatitude");
			r.fromLng = num(req, "pickUpLongitude");
			r.fromText = !empty(str(req, "pickUpAddress")) ? str(req, "pickUpAddress")
					: (empty(str(req, "pickUpHouseOrBusiness")) ? "" : str(req, "pickUpHouseOrBusiness") + " ") + String.valueOf(str(req, "pickUpStreetName"));
			if (r.fromLat == 0 && r.fromLng == 0)
			{
				throw new Failure("NOPICKUP", "No pickup", "Choose a pickup address first.");
			}
			if (!empty(str(req, "destinationAddress")) && num(req, "destinationLatitude") != 0)
			{
				r.toText = str(req, "destinationAddress");
				r.toLat = num(req, "destinationLatitude");
				r.toLng = num(req, "destinationLongitude");
			}
			r.pickupTime = date(req, "pickUpDate") != null ? date(req, "pickUpDate") : Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			r.cardId = "Account".equals(r.payment) && get(req, "creditCardId") != null ? (int) num(req, "creditCardId") : null;
			if (r.cardId != null) card(u, r.cardId);
			for (JsonObject a : u.accounts)
			{
				// a purse account is sent by its account id, any other by its booking account id
				boolean chosen = a.get("IsPurseAccount").getAsBoolean() ? a.get("AccountId").getAsString().equals(str(req, "accountId"))
						: a.get("BookingAccountId").getAsString().equals(str(req, "bookingAccountId"));
				if ("InvoicedAccount".equals(r.payment) && chosen) r.account = a;
			}
			if ("InvoicedAccount".equals(r.payment) && r.account == null)
			{
				throw new Failure("UNKNOWNACCOUNT", "Account not found", "Choose one of your booking accounts to pay with.");
			}
			JsonObject taxi = nearestTaxi(r.fromLat, r.fromLng, r.vehicle, r.wheelchair);
			if (taxi != null)
			{
				r.taxi = taxi;
				r.vendor = vendor(taxi);
				r.etaSeconds = etaSeconds(taxi, r.fromLat, r.fromLng, r.vehicle);
			}
			JsonObject fare = fare(r.vehicle);
			double km = r.toText == null ? 0 : roadKm(r.fromLat, r.fromLng, r.toLat, r.toLng);
			r.price = round(fare.get("base").getAsDouble() + fare.get("perKm").getAsDouble() * km);
			applyPromotion(r, req.getAsJsonArray("promotionsDetails"));
			offers.put(r.offerId, r);
			res.add("BestOffer", offerWithPromotions(r));
		});

		methods.put("ConfirmOffer", (req, res) -> {
			User u = user(req);
			Ride r = offers.get((int) num(req, "offerId"));
			if (r == null || r.user != u)
			{
				throw new Failure("UNKNOWNOFFER", "Offer not found", "The offer has expired: search again.");
			}
			if (r.vendor == null)
			{
				throw new Failure("NOTAVAILABLE", "No taxi available", bookingOffer(r).get("FailureReason").getAsString());
			}
			if ("Account".equals(r.payment))
			{
				Integer cardId = get(req, "creditCardId") != null ? (int) num(req, "creditCardId") : r.cardId;
				if (cardId == null)
				{
					throw new Failure("NOCARD", "No card chosen", "Choose a card to pay with.");
				}
				Card c = card(u, cardId);
				// with the password security check the app sends the user's hashed password instead of a CV2
				if (c.judoToken == null && !empty(str(req, "cv2")) && !u.password.equalsIgnoreCase(str(req, "cv2")))
				{
					checkCvc(str(req, "cv2"), c.type);
				}
				r.cardId = cardId;
				r.cardNumber = "************" + c.lastFour;
				r.paReq = c.threeDSecure ? UUID.randomUUID().toString() : null;
			}
			r.flight = req.getAsJsonObject("flightDetails");
			offers.remove(r.offerId);
			r.bookingId = nextId++;
			r.reference = "TP" + r.bookingId;
			r.jobNumber = String.valueOf(50000 + r.bookingId);
			r.bookedAt = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			long minutesAhead = (r.pickupTime.getTimeInMillis() - r.bookedAt.getTimeInMillis()) / 60000;
			r.status = minutesAhead > 30 ? "CONFIRMED" : "BOOKEDACTIVE";
			if (r.promotion != null && r.promotionReason.isEmpty()) u.usedPromotions.add(r.promotion.get("id").getAsInt());
			bookings.put(r.bookingId, r);
			res.add("Offer", offerWithPromotions(r));
		});

		methods.put("GetBookingList", (req, res) -> {
			User u = user(req);
			int option = (int) num(req, "retrieveOptions");
			int page = Math.max(1, (int) num(req, "page"));
			int size = num(req, "pageSize") > 0 ? (int) num(req, "pageSize") : 10;
			List<Ride> rides = new ArrayList<>();
			for (Ride r : bookings.values())
			{
				boolean previous = r.status.equals("COMPLETED") || r.status.equals("CANCELLED") || r.status.equals("NOFARE");
				if (r.user == u && (option == 0 || (option == 1) != previous)) rides.add(r);
			}
			rides.sort((a, b) -> option == 1 ? a.pickupTime.compareTo(b.pickupTime) : b.pickupTime.compareTo(a.pickupTime));
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(rides.size(), page * size); i++) list.add(description(rides.get(i)));
			res.add("Bookings", list);
		});

		methods.put("GetBooking", (req, res) -> res.add("Booking", description(booking(req, user(req)))));

		methods.put("CancelBooking", (req, res) -> {
			Ride r = booking(req, user(req));
			if (!(r.status.equals("CONFIRMED") || r.status.equals("BOOKEDACTIVE") || r.status.equals("DISPATCHED") || r.status.equals("VEHICLEARRIVED")))
			{
				throw new Failure("CANNOTCANCEL", "Booking can't be cancelled",
						"Booking " + r.reference + " (" + label(r.status).toLowerCase(Locale.UK) + ") can no longer be cancelled: call " + r.vendor.get("phone").getAsString() + ".");
			}
			r.status = "CANCELLED";
			event(r, "BookingCancelled", "Your booking " + r.reference + " has been cancelled.");
		});

		methods.put("ReleaseBooking", (req, res) -> {
			Ride r = booking(req, user(req));
			if (!r.status.equals("CONFIRMED"))
			{
				throw new Failure("CANNOTRELEASE", "Booking can't be released",
						"Booking " + r.reference + " (" + label(r.status).toLowerCase(Locale.UK) + ") is not waiting: only a booking for later can be released now.");
			}
			r.status = "BOOKEDACTIVE";
			r.pickupTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		});

		methods.put("SendEmailReceipt", (req, res) -> {
			Ride r = booking(req, user(req));
			if (!r.status.equals("COMPLETED"))
			{
				throw new Failure("NORECEIPT", "No receipt yet", "A receipt is sent once the journey is completed.");
			}
			receipts.add(r.bookingId + " to " + r.user.username);
		});

		// Tracking and events

		methods.put("GetCarDetails", (req, res) -> res.add("CarDetails", carDetails(tracked(booking(req, user(req))))));

		methods.put("GetCarLocation", (req, res) -> res.add("CarLocation", carLocation(tracked(booking(req, user(req))))));

		methods.put("GetBookingEvents", (req, res) -> {
			// The events not fetched before, oldest first.
			User u = user(req);
			JsonArray list = new JsonArray();
			for (int i = u.deliveredEvents; i < u.events.size(); i++) list.add(u.events.get(i));
			u.deliveredEvents = u.events.size();
			res.add("Events", list);
		});

		methods.put("DriverAdvance", (req, res) -> {
			Ride r = bookings.get((int) num(req, "bookingId"));
			if (r == null)
			{
				throw new Failure("UNKNOWNBOOKING", "Booking not found", "There is no booking " + str(req, "bookingId") + ".");
			}
			advance(r, String.valueOf(str(req, "step")).toLowerCase(Locale.UK));
			res.add("Booking", description(r));
		});
	}

	private void login(User u, JsonObject res)
	{
		String token = UUID.randomUUID().toString();
		tokens.put(token, u);
		JsonObject login = new JsonObject();
		login.addProperty("Token", token);
		login.add("Profile", profile(u));
		res.add("Login", login);
	}

	/** A booking account of data.json as the app reads it. */
	private JsonObject account(JsonObject a)
	{
		JsonObject o = new JsonObject();
		o.addProperty("AccountId", a.get("id").getAsInt());
		o.addProperty("BookingAccountId", a.get("id").getAsInt() + 9000);
		o.addProperty("Name", a.get("name").getAsString());
		o.addProperty("IsPurseAccount", a.get("purse").getAsBoolean());
		return o;
	}

	private static void checkExpiry(int month, int year) throws Failure
	{
		Calendar now = Calendar.getInstance();
		if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1)
		{
			throw new Failure("CARDEXPIRED", "Card expired", "The expiry date " + month + "/" + year + " has passed or is not a date.");
		}
	}

	/** The card checks: number length and Luhn sum, expiry, security code. */
	private static void checkCard(String number, int month, int year, String cvc, String type) throws Failure
	{
		int sum = 0;
		for (int i = 0; i < number.length(); i++)
		{
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (d < 0 || d > 9)
			{
				sum = 1;
				break;
			}
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		if (number.length() < 12 || number.length() > 19 || sum % 10 != 0)
		{
			throw new Failure("CARDINVALID", "Card number not valid", "The card number fails its check: look at the digits again.");
		}
		checkExpiry(month, year);
		checkCvc(cvc, type);
	}

	private static void checkCvc(String cvc, String type) throws Failure
	{
		boolean amex = "AMEX".equalsIgnoreCase(type);
		if (!cvc.matches(amex ? "\\d{4}" : "\\d{3}"))
		{
			throw new Failure("CARDCVCINVALID", "Security code not valid", "The security code of this card must be " + (amex ? 4 : 3) + " digits.");
		}
	}

	private void addCard(User u, Card c, JsonObject res) throws Failure
	{
		for (Card other : u.cards)
		{
			if (other.lastFour.equals(c.lastFour) && other.month == c.month && other.year == c.year)
			{
				throw new Failure("CARDEXISTS", "Card already added", "This card is already saved as " + other.description + ".");
			}
		}
		c.isDefault = u.cards.isEmpty();
		u.cards.add(c);
		res.addProperty("CreditCardId", c.id);
	}

	private static Card card(User u, int id) throws Failure
	{
		for (Card c : u.cards)
		{
			if (c.id == id) return c;
		}
		throw new Failure("UNKNOWNCARD", "Card not found", "There is no saved card " + id + ".");
	}

	/** Applies the first sent promotion that matches a known code; its reason tells why not. */
	private void applyPromotion(Ride r, JsonArray sent)
	{
		for (JsonElement e : sent == null ? new JsonArray() : sent)
		{
			JsonObject p = find("promotions", "code", str(e.getAsJsonObject(), "PromotionDetails"));
			if (p == null) p = find("promotions", "id", String.valueOf((int) num(e.getAsJsonObject(), "PromotionId")));
			if (p == null) continue;
			r.promotion = p;
			if (r.user.usedPromotions.contains(p.get("id").getAsInt()))
			{
				r.promotionReason = "the promotion has already been used.";
			}
			else if (p.has("minimum") && r.price < p.get("minimum").getAsDouble())
			{
				r.promotionReason = String.format(Locale.UK, "the fare is below the %.2f minimum.", p.get("minimum").getAsDouble());
			}
			else
			{
				r.discount = round(p.has("percent") ? r.price * p.get("percent").getAsDouble() / 100 : Math.min(r.price, p.get("amount").getAsDouble()));
			}
			return;
		}
	}

	/** A booking with a car on it; while dispatched the car has driven towards the pickup since last asked. */
	private Ride tracked(Ride r) throws Failure
	{
		if (r.taxi == null || r.carLat == 0 || !onJob(r))
		{
			throw new Failure("NOTDISPATCHED", "No car yet", "No car has been dispatched for booking " + r.reference + ".");
		}
		long now = System.currentTimeMillis();
		if (r.status.equals("DISPATCHED"))
		{
			double driven = fare(r.vehicle).get("speedKmh").getAsDouble() * (now - r.carMovedAt) / 3600000 / 1.3;
			double left = km(r.carLat, r.carLng, r.fromLat, r.fromLng);
			double part = left <= driven ? 1 : driven / left;
			r.carLat += (r.fromLat - r.carLat) * part;
			r.carLng += (r.fromLng - r.carLng) * part;
		}
		r.carMovedAt = now;
		return r;
	}

	/** The driver's steps: each is allowed only from the states that can lead to it. */
	private void advance(Ride r, String step) throws Failure
	{
		switch (step)
		{
			case "dispatched":
				need(r, step, "BOOKEDACTIVE", "CONFIRMED");
				r.taxi = nearestTaxi(r.fromLat, r.fromLng, r.vehicle, r.wheelchair);
				if (r.taxi == null)
				{
					throw new Failure("NOTAXI", "No taxi free", "Every " + r.vehicle + " near the pickup is on another journey.");
				}
				r.carLat = lat(r.taxi);
				r.carLng = lng(r.taxi);
				r.carMovedAt = System.currentTimeMillis();
				r.status = "DISPATCHED";
				r.etaSeconds = etaSeconds(r.taxi, r.fromLat, r.fromLng, r.vehicle);
				event(r, "BookingDispatched", r.taxi.get("car").getAsString() + " (" + r.taxi.get("registration").getAsString() + ") is on the way.");
				break;
			case "arrived":
				need(r, step, "DISPATCHED");
				r.carLat = r.fromLat;
				r.carLng = r.fromLng;
				r.status = "VEHICLEARRIVED";
				event(r, "VehicleArrived", "Your taxi is outside.");
				break;
			case "onboard":
				need(r, step, "VEHICLEARRIVED", "DISPATCHED");
				r.carLat = r.fromLat;
				r.carLng = r.fromLng;
				r.status = "PASSENGERONBOARD";
				event(r, "PassengerOnBoard", "Enjoy your journey.");
				break;
			case "completed":
				need(r, step, "PASSENGERONBOARD");
				if (r.toText != null)
				{
					r.carLat = r.toLat;
					r.carLng = r.toLng;
				}
				r.status = "COMPLETED";
				event(r, "BookingCompleted", String.format(Locale.UK, "Journey complete: %.2f %s.", round(r.price - r.discount), data.get("currency").getAsString()));
				break;
			case "nofare":
				need(r, step, "DISPATCHED", "VEHICLEARRIVED");
				r.status = "NOFARE";
				event(r, "NoFare", "The driver could not find you at the pickup.");
				break;
			default:
				throw new Failure("UNKNOWNSTEP", "Unknown step", "The step must be dispatched, arrived, onboard, completed or nofare.");
		}
	}

	private static void need(Ride r, String step, String... states) throws Failure
	{
		for (String s : states)
		{
			if (s.equals(r.status)) return;
		}
		throw new Failure("WRONGSTATE", "Step not possible", "Booking " + r.reference + " (" + label(r.status).toLowerCase(Locale.UK) + ") can't move to " + step + ".");
	}

	/** Adds a place of an earlier booking, once, as a recent. */
	private void recent(JsonArray list, List<String> seen, String text, double lat, double lng)
	{
		if (empty(text) || seen.contains(text)) return;
		seen.add(text);
		String[] parts = text.split(",", 2);
		String first = parts[0].trim();
		String house = first.matches("\\d+[A-Za-z]? .*") ? first.substring(0, first.indexOf(' ')) : "";
		JsonObject a = address("R" + seen.size(), house, house.isEmpty() ? first : first.substring(house.length()).trim(),
				parts.length > 1 ? parts[1].trim() : "", lat, lng);
		a.addProperty("PointOfInterestId", "R" + seen.size());
		a.addProperty("Title", first);
		a.addProperty("Text", text);
		a.addProperty("Type", "POI_RECENT");
		a.addProperty("ListIcon", "Previous Bookings.png");
		a.addProperty("DetailsIcon", "Previous Bookings.png");
		a.addProperty("Index", seen.size());
		list.add(a);
	}

	private static JsonObject airline(JsonObject a)
	{
		JsonObject o = new JsonObject();
		o.addProperty("AirlineCode", a.get("code").getAsString());
		o.addProperty("AirlineName", a.get("name").getAsString());
		return o;
	}

	private JsonObject airport(String code)
	{
		JsonObject a = find("airports", "code", code);
		JsonObject o = new JsonObject();
		o.addProperty("Code", code);
		o.addProperty("Name", a.get("name").getAsString());
		o.addProperty("CityName", a.get("city").getAsString());
		o.addProperty("CountryName", a.get("country").getAsString());
		o.addProperty("Latitude", lat(a));
		o.addProperty("Longitude", lng(a));
		return o;
	}

	/** A flight of the timetable on the given day (times are local UK times). */
	private JsonObject flight(JsonObject f, Calendar day)
	{
		Calendar departs = at(day, f.get("departs").getAsString(), UK), arrives = at(day, f.get("arrives").getAsString(), UK);
		JsonObject o = new JsonObject();
		// The number without the carrier code, which the app puts in front of it.
		o.addProperty("FlightNumber", f.get("number").getAsString().substring(f.get("airline").getAsString().length()));
		o.add("Airline", airline(find("airlines", "code", f.get("airline").getAsString())));
		o.addProperty("DepartureAirportCode", f.get("from").getAsString());
		o.add("DepartureAirport", airport(f.get("from").getAsString()));
		o.addProperty("ArrivalAirportCode", f.get("to").getAsString());
		o.add("ArrivalAirport", airport(f.get("to").getAsString()));
		o.addProperty("DepartureDate", plainDate(departs));
		o.addProperty("ArrivalDate", plainDate(arrives));
		o.addProperty("DepartureDateLocal", date(departs));
		o.addProperty("ArrivalDateLocal", date(arrives));
		o.addProperty("DepartureTerminal", "1");
		o.addProperty("ArrivalTerminal", f.get("terminal").getAsString());
		o.addProperty("Status", Calendar.getInstance().after(departs) ? "In the air" : "Scheduled");
		return o;
	}

	private static Calendar at(Calendar day, String time, TimeZone zone)
	{
		Calendar local = Calendar.getInstance(zone);
		local.setTimeInMillis(day.getTimeInMillis());
		Calendar c = Calendar.getInstance(zone);
		c.clear();
		c.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH),
				Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3, 5)));
		return c;
	}

	/** A route through the points: straight legs, with distances and durations worked out. */
	private JsonArray route(JsonArray points) throws Failure
	{
		if (points == null || points.size() < 2)
		{
			throw new Failure("NOROUTE", "No route", "A route needs two points.");
		}
		JsonArray path = new JsonArray(), legs = new JsonArray();
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (int i = 0; i < points.size(); i++)
		{
			JsonObject p = points.get(i).getAsJsonObject();
			double lat = num(p, "latitude"), lng = num(p, "longitude");
			minLat = Math.min(minLat, lat);
			maxLat = Math.max(maxLat, lat);
			minLng = Math.min(minLng, lng);
			maxLng = Math.max(maxLng, lng);
			if (i > 0)
			{
				JsonObject prev = points.get(i - 1).getAsJsonObject();
				double km = roadKm(num(prev, "latitude"), num(prev, "longitude"), lat, lng);
				int seconds = (int) Math.round(km / 24 * 3600);
				JsonObject leg = new JsonObject();
				leg.add("Distance", valueText((int) Math.round(km * 1000), String.format(Locale.UK, "%.1f km", km)));
				leg.add("Duration", valueText(seconds, Math.max(1, (seconds + 59) / 60) + " mins"));
				legs.add(leg);
				// intermediate points along the leg, so the line has shape on the map
				for (int k = 1; k < 4; k++)
				{
					path.add(latLng(num(prev, "latitude") + (lat - num(prev, "latitude")) * k / 4, num(prev, "longitude") + (lng - num(prev, "longitude")) * k / 4));
				}
			}
			path.add(latLng(lat, lng));
		}
		JsonObject bounds = new JsonObject();
		bounds.add("Northeast", latLng(maxLat, maxLng));
		bounds.add("Southwest", latLng(minLat, minLng));
		JsonObject overview = new JsonObject();
		overview.add("Points", path);
		JsonObject route = new JsonObject();
		route.add("Bounds", bounds);
		route.add("Legs", legs);
		route.add("OverviewPolyLine", overview);
		JsonArray routes = new JsonArray();
		routes.add(route);
		return routes;
	}

	private static JsonObject latLng(double lat, double lng)
	{
		JsonObject o = new JsonObject();
		o.addProperty("Latitude", lat);
		o.addProperty("Longitude", lng);
		return o;
	}

	private static JsonObject valueText(int value, String text)
	{
		JsonObject o = new JsonObject();
		o.addProperty("Value", value);
		o.addProperty("Text", text);
		return o;
	}
}
