/*
 * Stands in for the licence servers, which always refuse (no key is granted or checked as valid here):
 * UnlockCode.asp answers "Invalid License Code.", isMulPcsKey.asp "N" (not a multi-PC key),
 * keyInfo.asp a "#...#" key-not-found reply and iskeyvalid.asp "$<key>#N#N" (not a valid key).
 */
package standin;

public class LicenceEndpoints {

	static void register() {
		StandInServer.route("activation.example", "/UnlockCode.asp", r -> "<html><head><title>Unlock Code</title></head><body>\n"
				+ "<p align=\"center\"><font size=4>Invalid License Code.</font></p>\n</body></html>");
		StandInServer.Endpoint multiPc = r -> "N";
		StandInServer.route("activation.example", "/actN/isMulPcsKey.asp", multiPc);
		StandInServer.route("license-server.example", "/actN/isMulPcsKey.asp", multiPc);
		StandInServer.route("license-server.example", "/userinfo/keyInfo.asp", r -> "#Key Not Found#");
		StandInServer.route("activation.keyservice.example", "/actn/iskeyvalid.asp", r -> "$" + r.text("k") + "#N#N");
	}
}
