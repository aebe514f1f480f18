/*
 * Stands in for the servers of the dealer's activated keys: the last activated keys (DlrActiveKeys.aspx), one key's
 * activation details (GetDlrKeyActDetails) and the reward point history (keypiostatus). Tables: activations, dealers.
 */
package standin;

import static standin.StandInServer.json;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class KeyEndpoints {

	static final DateTimeFormatter ACT_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
	/** The key the app XORs the dealer code with before Base64 (RewardPointHistoryActivity.jsonObj). */
	static final byte[] POINTS_KEY = "n6a0pi".getBytes();

	static void register() {
		StandInServer.route(DealerEndpoints.PORTAL, "/DlrActiveKeys.aspx", r -> {
			Map<String, String> d = DealerEndpoints.login(r);
			if (d == null) {
				return DealerEndpoints.LOGIN_FAILED;
			}
			StringBuilder sb = new StringBuilder("+");
			for (Map<String, String> a : activations(d.get("code"))) {
				sb.append('$').append(a.get("key_no")).append('#').append(a.get("act_time")).append('#')
						.append(a.get("cust_name")).append('#').append(a.get("mobile")).append('#').append(a.get("exp_date"));
			}
			return sb.length() == 1 ? "-$No Key Activated Yet" : sb.toString();
		});
		StandInServer.route(DealerEndpoints.PORTAL, "/api/srvAnonymous/GetDlrKeyActDetails", r -> {
			Map<String, String> a = Data.find("activations", "key_no", r.field("KeyNo"));
			if (a == null) {
				return "{\"Status\":\"false\",\"Message\":\"Key Not Activated\",\"Data\":null}";
			}
			Map<String, String> d = Data.find("dealers", "code", a.get("dealer"));
			return "{\"Status\":\"true\",\"Message\":\"Key Details\",\"Data\":[{\"KeyNo\":" + json(a.get("key_no"))
					+ ",\"BatchNo\":" + json(a.get("batch_no")) + ",\"ActDate\":" + json(a.get("act_time"))
					+ ",\"ActivatedDlrCode\":" + json(a.get("dealer")) + ",\"ActivatedDistrict\":" + json(d.get("district"))
					+ ",\"ActivatedState\":" + json(d.get("state")) + ",\"IsBenifitGiven\":" + json(a.get("benefit_given"))
					+ ",\"BenefitGivenDate\":" + json(a.get("benefit_date")) + ",\"BenefitGivenReason\":"
					+ json(a.get("benefit_reason")) + ",\"PointsGiven\":" + json(a.get("points")) + "}]}";
		});
		StandInServer.route("api.dealer-portal.example", "/api/keypiostatus", r -> {
			Map<String, String> d = Data.find("dealers", "code", dealerCode(r.field("DlrCode")));
			if (d == null) {
				return "{\"Status\":\"false\",\"Message\":\"Invalid Dealer Code\"}";
			}
			List<String> rows = new ArrayList<String>();
			for (Map<String, String> a : activations(d.get("code"))) {
				if (a.get("benefit_given").equals("true") && !a.get("points").matches("0*")) {
					rows.add("{\"DlrCode\":" + json(d.get("code")) + ",\"KeyNo\":" + json(a.get("key_no")) + ",\"Score\":"
							+ json(a.get("points")) + ",\"ActDate\":" + json(a.get("act_time").substring(0, 10))
							+ ",\"CustName\":" + json(a.get("cust_name")) + "}");
				}
			}
			return "{\"Status\":\"true\",\"Message\":\"Reward Point History\",\"Data\":[" + String.join(",", rows) + "]}";
		});
	}

	/** The dealer's activations, latest first. */
	static List<Map<String, String>> activations(String dealer) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : Data.rows("activations")) {
			if (a.get("dealer").equalsIgnoreCase(dealer)) {
				found.add(a);
			}
		}
		found.sort(Comparator.comparing((Map<String, String> a) -> LocalDateTime.parse(a.get("act_time"), ACT_TIME)).reversed());
		return found;
	}

	/** The protocol's encoding of the dealer code: Base64 of (dd + code padded with '#' to 8 + MM) XOR the key. */
	static String dealerCode(String encoded) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(encoded);
		} catch (IllegalArgumentException e) {
			return null;
		}
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= POINTS_KEY[i % POINTS_KEY.length];
		}
		String plain = new String(bytes);
		return plain.length() < 5 ? null : plain.substring(2, plain.length() - 2).replace("#", "");
	}
}
