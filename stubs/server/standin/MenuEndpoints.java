/*
 * Stands in for the dealer menu's servers: customer key top-up requests and their status, and the renewal
 * counts and customer lists of a month (DlrRenewal_group.aspx). Tables: topups, renewals, dealers.
 */
package standin;

import java.time.YearMonth;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MenuEndpoints {

	static void register() {
		StandInServer.route("renewal-server.example", "/dlrrenewal/Android/AppTopUp.aspx", r -> {
			Map<String, String> d = Data.find("dealers", "code", r.text("DlrCode"));
			if (d == null) {
				return "#Error#Invalid Dealer Code";
			}
			if (r.text("OldKey").length() != 12 || r.text("NewKey").length() != 12) {
				return "#Error#Invalid Licence Key";
			}
			if (Data.find("topups", "new_key", r.text("NewKey")) != null) {
				return "#Error#TopUp already requested for " + r.text("NewKey");
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			String[][] fields = { { "old_key", "OldKey" }, { "new_key", "NewKey" }, { "cust_name", "CustName" },
					{ "cust_mob", "CustMob" }, { "cust_email", "CustEmail" } };
			for (String[] f : fields) {
				row.put(f[0], r.text(f[1]));
			}
			row.put("dealer", d.get("code"));
			row.put("date", java.time.LocalDate.now().format(Data.DATE));
			row.put("status", "TopUp Pending");
			Data.add("topups", row);
			return "#NPAV#TopUp request of " + r.text("NewKey") + " for " + r.text("CustName") + " is received.";
		});
		StandInServer.route("srv10.dealer-portal.example", "/dlrrenewal/Android/AapKeyStatus.aspx", r -> {
			StringBuilder sb = new StringBuilder();
			for (String pair : r.text("Param").split("\\$")) {
				String[] keys = pair.split(",");
				if (keys.length == 2) {
					Map<String, String> topup = Data.find("topups", "new_key", keys[1]);
					boolean same = topup != null && topup.get("old_key").equalsIgnoreCase(keys[0].trim());
					sb.append(sb.length() == 0 ? "#NPAV#" : "$").append(pair).append(',')
							.append(same ? topup.get("status") : "Not Found");
				}
			}
			return sb.length() == 0 ? "No Key Available" : sb.toString();
		});
		StandInServer.route(DealerEndpoints.PORTAL, "/DlrRenewal_group.aspx", r -> {
			Map<String, String> d = DealerEndpoints.login(r);
			if (d == null) {
				return "-$Invalid Dealer Code / Password";
			}
			YearMonth month = month(r.text("dlrmonth"));
			if (month == null) {
				return "-$Invalid Month";
			}
			if (r.param("dlrgroup") == null) {
				int[] halves = DealerEndpoints.halves(d.get("code"), month);
				return "+$01-15:" + halves[0] + "$16-" + month.lengthOfMonth() + ":" + halves[1];
			}
			if (!r.text("dlrgroup").matches("[12]")) {
				return "-$Invalid Group";
			}
			List<Map<String, String>> rows = DealerEndpoints.renewals(d.get("code"), month, Integer.parseInt(r.text("dlrgroup")));
			StringBuilder sb = new StringBuilder("+");
			for (Map<String, String> row : rows) {
				sb.append('$').append(row.get("cust_name")).append('#').append(row.get("mobile")).append('#')
						.append(row.get("city")).append('#').append(row.get("lic_key"));
			}
			return rows.isEmpty() ? "-$No Renewals Found" : sb.toString();
		});
	}

	/** The month numbered mm ("01".."12") nearest today: last, this or next month, else this year's. */
	static YearMonth month(String mm) {
		int m;
		try {
			m = Integer.parseInt(mm);
		} catch (NumberFormatException e) {
			return null;
		}
		if (m < 1 || m > 12) {
			return null;
		}
		for (int i = -1; i <= 1; i++) {
			if (YearMonth.now().plusMonths(i).getMonthValue() == m) {
				return YearMonth.now().plusMonths(i);
			}
		}
		return YearMonth.now().withMonth(m);
	}
}
