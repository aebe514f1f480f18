/*
 * Stands in for the dealer servers: dealer lookup, new dealer code requests, portal login and password mail,
 * dealer score, FCM registration, reward keys, app usage, offers and offer images.
 * Tables: dealers, renewals, reward_keys, new_dealer_requests, fcm_registrations, app_usage, offer_views, offers.
 */
package standin;

import static standin.StandInServer.json;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DealerEndpoints {

	static final String PORTAL = "portal.example";
	static final String LOGIN_FAILED = "-$Invalid Dlrcode / PassWord";

	static void register() {
		StandInServer.route("activation.dealer.example", "/AndroidDealerActionAPP/dlrcode.aspx", r -> {
			if (r.text("password").isEmpty()) {
				return "-#x#Invalid Request";
			}
			Map<String, String> d = Data.find("dealers", "code", r.text("dlrcode"));
			return d == null ? "-#x#Invalid Dealer Code"
					: "+#" + d.get("code") + "#" + d.get("firm") + "#" + place(d);
		});
		StandInServer.route("activation.dealer.example", "/AndroidDealerActionAPP/dlrmob.aspx", r -> {
			if (r.text("password").isEmpty()) {
				return "-#x#Invalid Request";
			}
			Map<String, String> d = Data.find("dealers", "mobile", r.text("DlrMobile"));
			return d == null ? "-#x#Mobile Number Not Registered" : "+#" + place(d);
		});
		StandInServer.route("www.dealer-codes.example", "/dlrcode/dbRqst.asp", r -> {
			if (r.text("txtComp").isEmpty() || r.text("txtMobile").isEmpty()) {
				return "Request Not Saved : Company Name and Mobile Number are required.";
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			String[][] fields = { { "company", "txtComp" }, { "owner", "txtCP" }, { "mobile", "txtMobile" },
					{ "email", "txtEmailId" }, { "state", "cmbState" }, { "district", "txtDistrict" },
					{ "city", "txtCity" }, { "monthly_qty", "txtMNp" }, { "other_state", "txtState" } };
			for (String[] f : fields) {
				row.put(f[0], r.text(f[1]));
			}
			row.put("time", now());
			Data.add("new_dealer_requests", row);
			return "Request No. " + Data.rows("new_dealer_requests").size() + " received for " + r.text("txtComp")
					+ ". We will contact you on " + r.text("txtMobile") + ".";
		});
		StandInServer.route(PORTAL, "/DlrRenewal.aspx", r -> {
			Map<String, String> d = login(r);
			if (d == null) {
				return LOGIN_FAILED;
			}
			StringBuilder sb = new StringBuilder("+");
			for (int i = -1; i <= 1; i++) {
				YearMonth month = YearMonth.now().plusMonths(i);
				int[] halves = halves(d.get("code"), month);
				sb.append('$').append(month.getMonth().name(), 0, 3).append(' ').append(month.getYear())
						.append(" : ").append(halves[0] + halves[1]);
			}
			return sb.toString();
		});
		StandInServer.route(PORTAL, "/DlrLoginDetails.aspx", r -> {
			Map<String, String> d = Data.find("dealers", "code", r.text("dlrcode"));
			if (d == null) {
				return "Invalid Dealer Code. Please check your Dealer Code.";
			}
			String email = d.get("email");
			return "Your Password has been sent to your registered Mobile No. " + mask(d.get("mobile"), d.get("mobile").length() - 3)
					+ (email.isEmpty() ? "" : " and Email-ID " + mask(email, email.indexOf('@'))) + ".";
		});
		StandInServer.Endpoint score = r -> {
			Map<String, String> d = Data.find("dealers", "code", r.text("dlrcode"));
			if (d == null || r.text("password").isEmpty() || d.get("score").isEmpty()) {
				return "-#Data Not Available";
			}
			return "+#" + d.get("score");
		};
		StandInServer.route("activation.dealer-portal.example", "/AndroidDealerActionAPP/dlrscore.aspx", score);
		StandInServer.route("score.dealer-portal.example", "/AndroidDealerActionAPP/dlrscore.aspx", score);
		StandInServer.Endpoint fcm = r -> {
			Map<String, String> d = Data.find("dealers", "code", r.text("d"));
			if (d == null) {
				return "N";
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("dealer", d.get("code"));
			row.put("token", r.text("f"));
			row.put("time", now());
			Data.add("fcm_registrations", row);
			return "Y#" + d.get("code");
		};
		StandInServer.route(PORTAL, "/dlrfcmreg.aspx", fcm);
		StandInServer.route("portalinfo.dealer-portal.example", "/dlrfcmreg.aspx", fcm);
		StandInServer.route(PORTAL, "/DlrRewardInfo.aspx", r -> {
			Map<String, String> d = login(r);
			if (d == null) {
				return LOGIN_FAILED;
			}
			StringBuilder sb = new StringBuilder("+");
			int n = 0;
			for (Map<String, String> key : Data.rows("reward_keys")) {
				if (key.get("dealer").equalsIgnoreCase(d.get("code")) && key.get("activated").equalsIgnoreCase("N")) {
					sb.append('$').append(++n).append('#').append(key.get("reward_key")).append('#').append(key.get("date"));
				}
			}
			return n == 0 ? "-$Reward Key Not Available for Activation" : sb.toString();
		});
		StandInServer.route(PORTAL, "/DlrRewardCount.aspx", r -> {
			Map<String, String> d = login(r);
			if (d == null) {
				return LOGIN_FAILED;
			}
			int n = 0;
			for (Map<String, String> key : Data.rows("reward_keys")) {
				n += key.get("dealer").equalsIgnoreCase(d.get("code")) ? 1 : 0;
			}
			return String.valueOf(n);
		});
		StandInServer.route(PORTAL, "/dlrapplogin.ashx", r -> {
			Map<String, String> d = Data.find("dealers", "code", r.text("dlrcode"));
			if (d == null) {
				return "Invalid Dlrcode";
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("dealer", d.get("code"));
			row.put("count", r.text("count"));
			row.put("time", now());
			Data.add("app_usage", row);
			return "OK";
		});
		StandInServer.route(PORTAL, "/dlrofferview.ashx", r -> {
			Map<String, String> d = Data.find("dealers", "code", r.text("dlrcode"));
			if (d == null) {
				return "Invalid Dlrcode";
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("dealer", d.get("code"));
			row.put("time", now());
			Data.add("offer_views", row);
			return "OK";
		});
		StandInServer.route("offers.example", "/GetOffer.aspx", r -> {
			List<String> offers = new ArrayList<String>();
			for (Map<String, String> o : Data.rows("offers")) {
				if (o.get("state").equalsIgnoreCase(r.text("State")) && o.get("district").equalsIgnoreCase(r.text("Dist"))) {
					offers.add("{\"ID\":" + json(o.get("id")) + ",\"Title\":" + json(o.get("title"))
							+ ",\"StartDate\":" + json(o.get("start_date")) + ",\"ExpiryDate\":" + json(o.get("expiry_date"))
							+ ",\"Info\":" + json(o.get("info")) + ",\"ImgURL1\":"
							+ json("http://" + PORTAL + "/dlroffer/images/" + o.get("image")) + ",\"Type\":"
							+ json(o.get("type")) + ",\"KnowMore\":" + json(o.get("know_more")) + "}");
				}
			}
			return offers.isEmpty() ? "{\"Error\":[{\"Details\":\"No Offer\"}]}"
					: "{\"Dealer Offer\":[" + String.join(",", offers) + "]}";
		});
		File[] images = Data.SEED.resolve("images").toFile().listFiles();
		for (File image : images == null ? new File[0] : images) {
			StandInServer.route(PORTAL, "/dlroffer/images/" + image.getName(), r -> Files.readAllBytes(image.toPath()));
		}
	}

	/** The dealer whose code is dlrcode and whose password is dlrpwd, else null. */
	static Map<String, String> login(StandInServer.Req r) {
		Map<String, String> d = Data.find("dealers", "code", r.text("dlrcode"));
		return d != null && d.get("password").equals(r.text("dlrpwd")) ? d : null;
	}

	/** The dealer's renewals in the month: group 1 days 1-15, group 2 day 16 to the end. */
	static List<Map<String, String>> renewals(String dealer, YearMonth month, int group) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : Data.rows("renewals")) {
			LocalDate date = LocalDate.parse(row.get("renewal_date"), Data.DATE);
			if (row.get("dealer").equalsIgnoreCase(dealer) && YearMonth.from(date).equals(month)
					&& (date.getDayOfMonth() <= 15 ? 1 : 2) == group) {
				found.add(row);
			}
		}
		return found;
	}

	static int[] halves(String dealer, YearMonth month) {
		return new int[] { renewals(dealer, month, 1).size(), renewals(dealer, month, 2).size() };
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** s with the characters from index 2 up to end shown as X. */
	private static String mask(String s, int end) {
		StringBuilder sb = new StringBuilder(s);
		for (int i = 2; i < end; i++) {
			sb.setCharAt(i, 'X');
		}
		return sb.toString();
	}

	private static String place(Map<String, String> d) {
		return d.get("state") + "#" + d.get("district") + "#" + d.get("city");
	}
}
