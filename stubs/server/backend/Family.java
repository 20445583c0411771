// Stand-in for the app's backend, written from the app's callers: family members linked to a
// user by their phone, one of them in use (use "1").
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Family {

	static void register(BackendServer s) {
		s.route(APP + "Family/relationFamilyList.html", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : s.where("family", "uid", r.p("uid"))) {
				JsonObject link = e.getAsJsonObject();
				JsonObject m = s.find("users", "id", str(link, "fid"));
				JsonObject o = new JsonObject();
				o.add("fid", link.get("fid"));
				o.addProperty("fname", str(m, "name").isEmpty() ? str(m, "phone") : str(m, "name"));
				o.add("use", link.get("use"));
				out.add(o);
			}
			return ok(out);
		});
		s.route(APP + "Family/relationFamily.html", r -> {
			JsonObject m = s.find("users", "phone", r.p("tel"));
			if (s.find("users", "id", r.p("uid")) == null || m == null)
				return fail("该手机号未注册");
			JsonArray links = s.where("family", "uid", r.p("uid"));
			JsonObject link = find(links, "fid", str(m, "id"));
			if (link == null) {
				link = new JsonObject();
				link.addProperty("uid", r.p("uid"));
				link.add("fid", m.get("id"));
				s.table("family").add(link);
				links.add(link);
			}
			link.addProperty("use", r.p("use"));
			single(links, link, "use");
			return ok(null);
		});
		s.route(APP + "Family/useFamily.html", r -> {
			JsonArray links = s.where("family", "uid", r.p("uid"));
			JsonObject link = find(links, "fid", r.p("fid"));
			if (link == null)
				return fail("家属不存在");
			link.addProperty("use", "1");
			single(links, link, "use");
			return ok(null);
		});
		s.route(APP + "Family/relationFamilyDel.html", r -> {
			JsonObject link = find(s.where("family", "uid", r.p("uid")), "fid", r.p("fid"));
			if (link == null)
				return fail("家属不存在");
			s.table("family").remove(link);
			return ok(null);
		});
	}
}
