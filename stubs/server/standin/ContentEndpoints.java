/*
 * Stands in for the servers of the portal menu's content screens: price list and scheme (their facts and images),
 * the blog/template list and its template images, the owner's birthday, help tickets, feedback, the dealer profile,
 * and the app version file the main screen checks.
 * Tables: dealers, price_lists, schemes, blogs, dealer_birthdays, help_tickets, dealer_feedback, profile_updates,
 * app_versions.
 */
package standin;

import static standin.StandInServer.json;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContentEndpoints {

	static final String BLOGS = "api.dealer-blogs.example";
	static final String VENDOR = "portal.vendor.example";
	/** The key as the app's source names it: the token is compared to what the app builds, never decoded. */
	static final String BLOG_KEY = "<XOR_KEY>";

	static void register() {
		StandInServer.route(DealerEndpoints.PORTAL, "/fetchdlrpricelist.aspx", r -> {
			if (login(r) == null) {
				return "Invalid Dealer Code / Password";
			}
			Map<String, String> p = latest("price_lists", r, "changed");
			return p == null ? "default.png" : p.get("image") + "$" + p.get("changed");
		});
		StandInServer.route(DealerEndpoints.PORTAL, "/fetchscheme.aspx", r -> {
			if (login(r) == null) {
				return "Invalid Dealer Code / Password";
			}
			Map<String, String> s = latest("schemes", r, "end_date");
			// The app reads the end date as midnight starting that day; from then on no scheme runs.
			return s == null || !LocalDate.parse(s.get("end_date"), Data.DATE).isAfter(LocalDate.now()) ? "default.png" : s.get("image") + "$" + s.get("changed") + "$"
					+ LocalDate.parse(s.get("end_date"), Data.DATE).format(DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US))
					+ " 12:00:00 AM";
		});
		StandInServer.route(BLOGS, "/api/BlogsProducts/", r -> {
			String token = r.param("DlrCode") == null ? "" : r.param("DlrCode").replace(' ', '+').trim();
			Map<String, String> d = null;
			for (Map<String, String> dealer : Data.rows("dealers")) {
				for (int day = -1; day <= 1; day++) {
					if (blogToken(dealer.get("code"), LocalDate.now().plusDays(day)).equals(token)) {
						d = dealer;
					}
				}
			}
			if (d == null) {
				return "{\"Status\":\"false\",\"Message\":\"Invalid Dealer\",\"Data\":[]}";
			}
			List<String> items = new ArrayList<String>();
			for (Map<String, String> b : Data.rows("blogs")) {
				String file = b.get("gen_file");
				items.add("{\"DisplayName\":" + json(b.get("display_name")) + ",\"Url\":" + json(b.get("url"))
						+ ",\"TemplateName\":" + json(b.get("template_name")) + ",\"GenFile\":"
						+ json(file.equalsIgnoreCase("null") ? "null" : "https://" + BLOGS + "/templates/" + file) + "}");
			}
			return "{\"Status\":\"true\",\"Message\":" + json(items.size() + " templates for " + d.get("code"))
					+ ",\"Data\":[" + String.join(",", items) + "]}";
		});
		File[] images = Data.SEED.resolve("images").toFile().listFiles();
		for (File image : images == null ? new File[0] : images) {
			String name = image.getName();
			StandInServer.route(DealerEndpoints.PORTAL, "/dlrpricelist/" + name,
					r -> serve(image, name.equals("default.png") || Data.find("price_lists", "image", name) != null));
			StandInServer.route(DealerEndpoints.PORTAL, "/dlrscheme/" + name, r -> serve(image, Data.find("schemes", "image", name) != null));
			StandInServer.route(BLOGS, "/templates/" + name, r -> serve(image, Data.find("blogs", "gen_file", name) != null));
		}
		StandInServer.route("api.example", "/FFAPPTOSERV/api/dealerbirthday/addDealerdob", r -> {
			Map<String, String> d = Data.find("dealers", "code", r.field("DlrCode"));
			String message;
			boolean ok = false;
			if (d == null) {
				message = "Invalid Dealer Code";
			} else if (!r.field("OwnerBDay").matches("\\d{4}/\\d{1,2}/\\d{1,2}") || r.field("DlrOwnerName").isEmpty()) {
				message = "Owner Name and Birth Date are required";
			} else {
				Map<String, String> row = new LinkedHashMap<String, String>();
				String[][] fields = { { "firm", "DlrFirmName" }, { "owner", "DlrOwnerName" }, { "city", "City" },
						{ "mobile", "OwnersMobile" }, { "email", "DlrEmailId" }, { "birthday", "OwnerBDay" } };
				for (String[] f : fields) {
					row.put(f[0], r.field(f[1]));
				}
				row.put("dealer", d.get("code"));
				row.put("time", DealerEndpoints.now());
				Data.add("dealer_birthdays", row);
				message = "Birth date " + row.get("birthday") + " of " + row.get("owner") + " is saved for " + d.get("code") + ".";
				ok = true;
			}
			return "{\"DlrResposeStatus\":{\"Message\":" + json(message) + ",\"Status\":\"" + (ok ? "True" : "False") + "\"}}";
		});
		StandInServer.route("srv12.feedback-server.example", "/FFAPPTOSERV/api/DealerFeedback/SendFeedback", r -> {
			Map<String, String> d = Data.find("dealers", "code", r.field("DealerCode"));
			String message;
			boolean ok = false;
			if (d == null) {
				message = "Invalid Dealer Code";
			} else if (r.field("Message").isEmpty()) {
				message = "Message is empty";
			} else {
				Map<String, String> row = new LinkedHashMap<String, String>();
				String[][] fields = { { "mobile", "DealerMobile" }, { "type", "MessageType" }, { "message", "Message" },
						{ "priority", "Priority" }, { "partner", "Partner" }, { "district", "District" },
						{ "state", "State" }, { "team", "MessageTeam" } };
				for (String[] f : fields) {
					row.put(f[0], r.field(f[1]));
				}
				row.put("dealer", d.get("code"));
				row.put("time", DealerEndpoints.now());
				Data.add("help_tickets", row);
				message = "Ticket No. " + Data.rows("help_tickets").size() + " : your " + row.get("type") + " for "
						+ row.get("team") + " is received.";
				ok = true;
			}
			return "{\"ResposeStatus\":{\"Message\":" + json(message) + ",\"Status\":\"" + (ok ? "True" : "False") + "\"}}";
		});
		StandInServer.route(DealerEndpoints.PORTAL, "/dlrfeedback.aspx", r -> {
			Map<String, String> d = Data.find("dealers", "code", r.text("dlrcode"));
			if (d == null) {
				return "Invalid Dealer Code";
			}
			String[] types = { "NetProtector Antivirus", "This App" };
			if (!r.text("act").matches("[01]") || !r.text("dlrfeedback").startsWith("BYAPK,")) {
				return "Invalid Feedback";
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("dealer", d.get("code"));
			row.put("type", types[Integer.parseInt(r.text("act"))]);
			row.put("feedback", r.text("dlrfeedback").substring("BYAPK,".length()).trim());
			row.put("time", DealerEndpoints.now());
			Data.add("dealer_feedback", row);
			return "Feedback No. " + Data.rows("dealer_feedback").size() + " about " + row.get("type") + " received. Thank you.";
		});
		StandInServer.route(VENDOR, "/api/DealerProf/GetProfile", r -> {
			Map<String, String> d = profile(r.text("dlrCode"));
			if (d == null) {
				return "{\"Error\":\"Invalid Dealer Code\"}";
			}
			return "{\"dlrCode\":" + json(d.get("code")) + ",\"DlrCompany\":" + json(d.get("firm")) + ",\"DlrCity\":"
					+ json(d.get("city")) + ",\"DlrDistrict\":" + json(d.get("district")) + ",\"DlrState\":"
					+ json(d.get("state")) + ",\"DlrEmail\":" + json(d.get("email")) + ",\"DlrMobie\":" + json(d.get("mobile")) + "}";
		});
		StandInServer.route(VENDOR, "/api/DealerProfile/UpdateProfile", r -> {
			Map<String, String> d = Data.find("dealers", "code", r.text("DlrCode"));
			String message;
			if (d == null) {
				message = "Invalid Dealer Code";
			} else if (!r.text("DlrMobile").matches("\\d{10}") || !r.text("DlrEmail").contains("@") || r.text("DlrFirmName").isEmpty()) {
				message = "Invalid Mobile, Email or Firm Name";
			} else {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("dealer", d.get("code"));
				row.put("firm", r.text("DlrFirmName"));
				row.put("mobile", r.text("DlrMobile"));
				row.put("email", r.text("DlrEmail"));
				row.put("time", DealerEndpoints.now());
				Data.add("profile_updates", row);
				return "{\"Status\":\"true\",\"Message\":\"Profile of " + d.get("code") + " Updated Successfully\"}";
			}
			return "{\"Status\":\"false\",\"Message\":" + json(message) + "}";
		});
		StandInServer.route("www.vendor.example", "/appversion_np_act.bin", r -> {
			Map<String, String> v = null;
			for (Map<String, String> row : Data.rows("app_versions")) {
				if (v == null || Integer.parseInt(row.get("version_code")) > Integer.parseInt(v.get("version_code"))) {
					v = row;
				}
			}
			String[] features = v.get("features").split(";");
			StringBuilder sb = new StringBuilder("[VERSION]=1\r\nVERSION_CODE=" + v.get("version_code") + "\r\n");
			sb.append("[NEW FEATURE]=").append(features.length + 1).append("\r\nCOUNT=").append(features.length).append("\r\n");
			for (int i = 0; i < features.length; i++) {
				sb.append(i + 1).append('=').append(features[i].trim()).append("\r\n");
			}
			return sb.append("[URL]=1\r\nURL_APK=").append(v.get("url_apk")).append("\r\n").toString();
		});
	}

	/** The dealer whose code is dlrcode and whose password is dlrpassword, else null. */
	static Map<String, String> login(StandInServer.Req r) {
		Map<String, String> d = Data.find("dealers", "code", r.text("dlrcode"));
		return d != null && d.get("password").equals(r.text("dlrpassword")) ? d : null;
	}

	/** The row of the request's state and district whose date column is the latest, else null. */
	static Map<String, String> latest(String table, StandInServer.Req r, String dateColumn) {
		Map<String, String> found = null;
		for (Map<String, String> row : Data.rows(table)) {
			if (row.get("state").equalsIgnoreCase(r.text("state")) && row.get("district").equalsIgnoreCase(r.text("district"))
					&& (found == null || !LocalDate.parse(row.get(dateColumn), Data.DATE)
							.isBefore(LocalDate.parse(found.get(dateColumn), Data.DATE)))) {
				found = row;
			}
		}
		return found;
	}

	/** The dealer with the firm, mobile and e-mail of the last profile update. */
	static Map<String, String> profile(String code) {
		Map<String, String> d = Data.find("dealers", "code", code);
		if (d != null) {
			for (Map<String, String> u : Data.rows("profile_updates")) {
				if (u.get("dealer").equalsIgnoreCase(d.get("code"))) {
					d.put("firm", u.get("firm"));
					d.put("mobile", u.get("mobile"));
					d.put("email", u.get("email"));
				}
			}
		}
		return d;
	}

	/** The token the templates screen builds for the code on that day: dd + code padded with '#' to 8 + MM. */
	static String blogToken(String code, LocalDate day) {
		StringBuilder pre = new StringBuilder(code.toUpperCase());
		while (code.length() < 8 && pre.length() < 8) {
			pre.append('#');
		}
		byte[] text = (day.format(DateTimeFormatter.ofPattern("dd")) + pre + day.format(DateTimeFormatter.ofPattern("MM"))).getBytes();
		byte[] key = BLOG_KEY.getBytes();
		for (int i = 0; i < text.length; i++) {
			text[i] ^= key[i % key.length];
		}
		return Base64.getEncoder().encodeToString(text);
	}

	private static byte[] serve(File image, boolean listed) throws Exception {
		if (!listed) {
			throw new FileNotFoundException(image.getName());
		}
		return Files.readAllBytes(image.toPath());
	}

}
