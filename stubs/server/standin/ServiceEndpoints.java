/*
 * Stands in for the dealer service's key jobs: key reactivation (validatekey, Reactivate) and its history
 * (ReactivateHistory), the customer search (SearchKey), the emergency loan key payment check (GetPayment, which
 * always answers unpaid), the batch check (batchvalidate) and the inward-stock invoice list.
 * Tables: dealers, activations (the dealer's activated keys), reactivations, batches, batch_statuses, invoices.
 */
package standin;

import static standin.StandInServer.json;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceEndpoints {

	static final String SERVICE = "portal.dealer-service.example";
	/** Reactivations a key may have had before it is refused. */
	static final int REACTIVATION_LIMIT = 3;

	static void register() {
		StandInServer.route(SERVICE, "/api/validatekey", r -> {
			Map<String, String> body = r.fields();
			Map<String, String> key = dealerKey(body.get("dlrCode"), body.get("LicNo"));
			if (key == null) {
				return reply("false", "Key " + body.get("LicNo") + " is not activated by dealer " + body.get("dlrCode"), "null");
			}
			int count = reactivations(key.get("key_no")).size();
			return reply("true", count >= REACTIVATION_LIMIT ? "Reactivation Limit Exceeds"
					: "Key " + key.get("key_no") + " can be reactivated", "{\"data\":" + json(String.valueOf(count)) + "}");
		});
		StandInServer.route(SERVICE, "/api/Reactivate", r -> {
			Map<String, String> body = r.fields();
			Map<String, String> key = dealerKey(body.get("dlrcode"), body.get("LicNo"));
			if (key == null) {
				return reply("false", "Key " + body.get("LicNo") + " is not activated by dealer " + body.get("dlrcode"), "null");
			}
			if (text(body, "CustName").isEmpty() || text(body, "CustMobile").length() < 10 || text(body, "ReasonforChange").isEmpty()) {
				return reply("false", "Customer Name, Mobile Number and Reason are required", "null");
			}
			if (reactivations(key.get("key_no")).size() >= REACTIVATION_LIMIT) {
				return reply("false", "Reactivation Limit Exceeds", "null");
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("dealer", key.get("dealer"));
			row.put("lic_key", key.get("key_no"));
			row.put("cust_name", text(body, "CustName"));
			row.put("mobile", text(body, "CustMobile"));
			row.put("reason", text(body, "ReasonforChange"));
			row.put("request_from", text(body, "Requestfrom"));
			row.put("date", LocalDate.now().format(Data.DATE));
			Data.add("reactivations", row);
			return reply("true", "Reactivation request of " + key.get("key_no") + " is received",
					json(String.valueOf(Data.rows("reactivations").size())));
		});
		StandInServer.route(SERVICE, "/api/ReactivateHistory", r -> {
			Map<String, String> d = Data.find("dealers", "code", r.fields().get("dlrCode"));
			if (d == null) {
				return reply("false", "Invalid Dealer Code", "null");
			}
			List<String> rows = new ArrayList<String>();
			for (Map<String, String> row : Data.rows("reactivations")) {
				if (row.get("dealer").equalsIgnoreCase(d.get("code"))) {
					rows.add("{\"CustName\":" + json(row.get("cust_name")) + ",\"LicNo\":" + json(row.get("lic_key"))
							+ ",\"CustMobile\":" + json(row.get("mobile")) + ",\"ReqDate\":" + json(row.get("date")) + "}");
				}
			}
			return rows.isEmpty() ? reply("false", "No Reactivation Request Found", "[]")
					: reply("true", rows.size() + " Reactivation Requests", "[" + String.join(",", rows) + "]");
		});
		StandInServer.route("portal.dealer-portal.example", "/api/SearchKey", r -> {
			Map<String, String> body = r.fields();
			Map<String, String> d = Data.find("dealers", "code", body.get("DlrCode"));
			if (d == null) {
				return reply("false", "Invalid Dealer Code", "null");
			}
			String field = text(body, "SearchByField").toLowerCase();
			String column = field.equals("key") ? "key_no" : field.equals("mobile") ? "mobile" : field.equals("name") ? "cust_name" : null;
			String search = text(body, "SearchText").toLowerCase();
			if (column == null || search.isEmpty()) {
				return reply("false", "Invalid Search Input", "null");
			}
			List<String> rows = new ArrayList<String>();
			for (Map<String, String> row : Data.rows("activations")) {
				if (row.get("dealer").equalsIgnoreCase(d.get("code")) && row.get(column).toLowerCase().contains(search)) {
					rows.add("{\"SerialNo\":" + json(row.get("key_no")) + ",\"contactPerson\":" + json(row.get("cust_name"))
							+ ",\"demoDate\":" + json(row.get("act_time")) + ",\"CustMobile\":" + json(row.get("mobile"))
							+ ",\"ExpiryDate\":" + json(row.get("exp_date")) + "}");
				}
			}
			return rows.isEmpty() ? reply("true", "No Record Found", "null")
					: reply("true", rows.size() + " Records Found", "[" + String.join(",", rows) + "]");
		});
		StandInServer.route("srv11.keyloan-host.example", "/keyloan/api/KeyPayment/GetPayment", r -> {
			Map<String, String> body = r.fields();
			String[] login = text(body, "Dlrcode").split("\\$", 2);
			Map<String, String> d = Data.find("dealers", "code", login[0]);
			if (d == null || login.length < 2 || !d.get("password").equals(login[1])) {
				return reply("false", "Invalid Dealer Code / Password", "null");
			}
			// The payment check answers unpaid: no loan key is ever marked paid here.
			return reply("false", "Payment Not Received", "{\"SerialNumber\":" + json(text(body, "SerialInitial").toUpperCase()) + "}");
		});
		StandInServer.route(DealerEndpoints.PORTAL, "/api/srvdealer/batchvalidate", r -> {
			Map<String, String> body = r.fields();
			Map<String, String> d = Data.find("dealers", "code", body.get("DlrCode"));
			if (d == null) {
				return "{\"Status\":\"false\",\"Message\":\"Invalid Dealer Code\",\"Description\":\"\"}";
			}
			Map<String, String> batch = Data.find("batches", "batch_no", body.get("BatchNo"));
			String code;
			if (batch == null) {
				code = "5";
			} else if (batch.get("blocked").equalsIgnoreCase("Y")) {
				code = "4";
			} else if (batch.get("dealer").equalsIgnoreCase(d.get("code"))) {
				code = "0";
			} else if (!batch.get("state").equalsIgnoreCase(text(body, "State"))) {
				code = "3";
			} else if (!batch.get("district").equalsIgnoreCase(text(body, "District"))) {
				code = "2";
			} else {
				code = "1";
			}
			return "{\"Status\":\"true\",\"Message\":" + json(code) + ",\"Description\":"
					+ json(Data.find("batch_statuses", "code", code).get("description")) + "}";
		});
		StandInServer.route(DealerEndpoints.PORTAL, "/android/dealer/invoicelist", r -> {
			// dlrcode: Base64 of (dd + dealer code padded with '#' to 8 + MM) XOR "n6a0pi", not URL-encoded.
			String plain = "";
			try {
				byte[] bytes = Base64.getMimeDecoder().decode(r.text("dlrcode").replace(' ', '+'));
				byte[] key = "n6a0pi".getBytes(StandardCharsets.US_ASCII);
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = (byte) (bytes[i] ^ key[i % key.length]);
				}
				plain = new String(bytes, StandardCharsets.US_ASCII);
			} catch (IllegalArgumentException e) {
				// not Base64: no dealer
			}
			Map<String, String> d = plain.length() < 4 ? null
					: Data.find("dealers", "code", plain.substring(2, plain.length() - 2).replace("#", ""));
			if (d == null) {
				return "<html><body><p>Invalid Request</p></body></html>";
			}
			StringBuilder sb = new StringBuilder("<html><head><title>Inward Stock</title></head><body><h3>Inward Stock of ")
					.append(d.get("code")).append("</h3><table border=1><tr><th>Invoice</th><th>Date</th><th>Batch</th><th>Packs</th></tr>");
			int n = 0;
			for (Map<String, String> row : Data.rows("invoices")) {
				if (row.get("dealer").equalsIgnoreCase(d.get("code"))) {
					n++;
					sb.append("<tr><td>").append(row.get("invoice_no")).append("</td><td>").append(row.get("date"))
							.append("</td><td>").append(row.get("batch_no")).append("</td><td>").append(row.get("packs")).append("</td></tr>");
				}
			}
			return sb.append("</table>").append(n == 0 ? "<p>No Invoice Found</p>" : "").append("</body></html>").toString();
		});
	}

	/** The activated key of the dealer (dealer code and key as sent), else null. */
	static Map<String, String> dealerKey(String dealer, String key) {
		Map<String, String> d = Data.find("dealers", "code", dealer);
		for (Map<String, String> row : Data.rows("activations")) {
			if (d != null && key != null && row.get("dealer").equalsIgnoreCase(d.get("code"))
					&& row.get("key_no").equalsIgnoreCase(key.trim())) {
				return row;
			}
		}
		return null;
	}

	static List<Map<String, String>> reactivations(String key) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : Data.rows("reactivations")) {
			if (row.get("lic_key").equalsIgnoreCase(key)) {
				found.add(row);
			}
		}
		return found;
	}

	/** The dealer service's reply: Status, Message and Data (data is JSON text). */
	static String reply(String status, String message, String data) {
		return "{\"Status\":" + json(status) + ",\"Message\":" + json(message) + ",\"Data\":" + data + "}";
	}

	static String text(Map<String, String> body, String name) {
		String value = body.get(name);
		return value == null ? "" : value.trim();
	}

}
