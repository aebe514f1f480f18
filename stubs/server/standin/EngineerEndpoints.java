/*
 * Stands in for the portal's engineer numbers (DlrAddEngg.aspx adds or, without a name, lists a dealer's engineers;
 * DlrDeleteEngg.aspx deletes one) and pack orders (DlrOrderPack.aspx).
 * Tables: engineers, engineer_deletions (the ids deleted), pack_orders, dealers.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EngineerEndpoints {

	static final String LOGIN_FAILED = "Invalid Dealer Code / Password";

	static void register() {
		// The app calls both DlrAddEngg.aspx and DlraddEngg.aspx; routes ignore case.
		StandInServer.route(DealerEndpoints.PORTAL, "/DlrAddEngg.aspx", r -> {
			Map<String, String> d = DealerEndpoints.login(r);
			if (d == null) {
				return "-$" + LOGIN_FAILED;
			}
			List<Map<String, String>> engineers = engineers(d.get("code"));
			if (r.param("dlrengg") == null) {
				StringBuilder sb = new StringBuilder("+");
				int n = 0;
				for (Map<String, String> e : engineers) {
					String name = e.get("name").replaceAll("[-$]", " ").trim();
					sb.append('$').append(++n).append('-').append(name.isEmpty() ? "&nbsp;" : name).append('-')
							.append(e.get("mobile")).append('-').append(e.get("id"));
				}
				return n == 0 ? "-$No Engineer Number Found" : sb.toString();
			}
			String name = r.text("dlrengg"), mobile = r.text("DlrEnggMOb");
			if (name.isEmpty()) {
				return "-$Engineer Name Is Compulsory";
			}
			if (!mobile.matches("\\d{10}")) {
				return "-$Invalid Mobile Number";
			}
			for (Map<String, String> e : engineers) {
				if (e.get("mobile").equals(mobile)) {
					return "+$Mobile Number Already Exists!";
				}
			}
			int id = 0;
			for (Map<String, String> e : Data.rows("engineers")) {
				id = Math.max(id, Integer.parseInt(e.get("id")));
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("id", String.valueOf(id + 1));
			row.put("dealer", d.get("code"));
			row.put("name", name);
			row.put("mobile", mobile);
			row.put("time", DealerEndpoints.now());
			Data.add("engineers", row);
			return "+$Mobile Number " + mobile + " of " + name + " Added Successfully";
		});
		StandInServer.route(DealerEndpoints.PORTAL, "/DlrDeleteEngg.aspx", r -> {
			Map<String, String> d = DealerEndpoints.login(r);
			if (d == null) {
				return LOGIN_FAILED;
			}
			for (Map<String, String> e : engineers(d.get("code"))) {
				if (e.get("id").equals(r.text("DlrEngId"))) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("id", e.get("id"));
					row.put("dealer", d.get("code"));
					row.put("time", DealerEndpoints.now());
					Data.add("engineer_deletions", row);
					return "Engineer Number " + e.get("mobile") + " Deleted Successfully";
				}
			}
			return "Engineer Not Found";
		});
		StandInServer.route(DealerEndpoints.PORTAL, "/DlrOrderPack.aspx", r -> {
			Map<String, String> d = DealerEndpoints.login(r);
			if (d == null) {
				return LOGIN_FAILED;
			}
			int count;
			try {
				count = Integer.parseInt(r.text("dlrpack"));
			} catch (NumberFormatException e) {
				count = 0;
			}
			if (count < 1 || count > 1000) {
				return "Invalid Number of Packs";
			}
			String order = String.valueOf(Data.rows("pack_orders").size() + 1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("order_no", order);
			row.put("dealer", d.get("code"));
			row.put("pack", r.text("dlrpackname"));
			row.put("count", String.valueOf(count));
			row.put("comments", r.text("dlrcmt"));
			row.put("time", DealerEndpoints.now());
			Data.add("pack_orders", row);
			return "Your order No. " + order + " for " + count + " " + r.text("dlrpackname") + " packs has been placed successfully.";
		});
	}

	/** The dealer's engineers that are not deleted. */
	static List<Map<String, String>> engineers(String dealer) {
		List<String> deleted = new ArrayList<String>();
		for (Map<String, String> row : Data.rows("engineer_deletions")) {
			deleted.add(row.get("id"));
		}
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> e : Data.rows("engineers")) {
			if (e.get("dealer").equalsIgnoreCase(dealer) && !deleted.contains(e.get("id"))) {
				found.add(e);
			}
		}
		return found;
	}
}
