// Stand-in for the app's backend, written from the app's callers: accounts (login, register,
// new password, profile), the latest app version and its APK.
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

final class Accounts {

	/** The profile properties by pname 1..4 (sex: 1 female, 2 male, 3 not given). */
	private static final String[] PROFILE = { "name", "age", "sex", "address" };

	static void register(BackendServer s) {
		s.route(APP + "User/login.html", r -> {
			JsonObject u = s.find("users", "phone", r.p("username"));
			if (u == null)
				return fail("用户不存在");
			if (!str(u, "password").equals(r.p("userpass")))
				return fail("密码错误");
			JsonArray property = new JsonArray();
			for (int i = 0; i < PROFILE.length; i++) {
				JsonObject p = new JsonObject();
				p.addProperty("pname", String.valueOf(i + 1));
				p.addProperty("content", str(u, PROFILE[i]));
				property.add(p);
			}
			JsonObject d = new JsonObject();
			d.addProperty("id", str(u, "id"));
			d.add("property", property);
			return ok(d);
		});
		s.route(APP + "User/reg.html", r -> {
			if (s.find("users", "phone", r.p("username")) != null)
				return fail("该手机号已注册");
			JsonObject u = new JsonObject();
			u.addProperty("id", s.newId());
			u.addProperty("phone", r.p("username"));
			u.addProperty("password", r.p("userpass"));
			u.addProperty("cuid", s.newId());
			for (String k : PROFILE)
				u.addProperty(k, k.equals("sex") ? "3" : "");
			s.table("users").add(u);
			JsonObject d = new JsonObject();
			d.add("id", u.get("id"));
			return ok(d);
		});
		s.route(APP + "User/rePass.html", r -> {
			JsonObject u = s.find("users", "phone", r.p("username"));
			if (u == null)
				return fail("用户不存在");
			u.addProperty("password", r.p("userpass"));
			return ok(null);
		});
		s.route(APP + "User/upInfo.html", r -> {
			JsonObject u = s.find("users", "id", r.p("uid"));
			if (u == null)
				return fail("用户不存在");
			for (int i = 0; i < PROFILE.length; i++)
				if (r.params.containsKey((i + 1) + "p"))
					u.addProperty(PROFILE[i], r.p((i + 1) + "p"));
			return ok(null);
		});
		s.route("/wit120-happ-interface/System/Version/getHappVersion.html", r -> ok(s.db.get("app")));
		s.route("/download/", r -> {
			// Returns 16 KiB of one repeated filler byte after the two ZIP signature bytes "PK".
			// The reply looks like an APK only by its content type and first bytes, whereas the
			// real download delivers a package that Android can install.
			byte[] apk = new byte[16 * 1024];
			Arrays.fill(apk, (byte) 0x5a);
			apk[0] = 'P';
			apk[1] = 'K';
			return new Reply("application/vnd.android.package-archive", apk);
		});
	}
}
