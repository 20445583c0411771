// Stand-in for the app's backend, written from the app's callers: delivery addresses per user,
// at most one of them the default (use "1").
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonObject;

final class Addresses {

	static void register(BackendServer s) {
		s.route(APP + "Recaddr/recaddrList.html", r -> ok(list(s.where("addresses", "uid", r.p("uid")))));
		s.route(APP + "Recaddr/recaddrAdd.html", r -> {
			if (s.find("users", "id", r.p("uid")) == null)
				return fail("用户不存在");
			JsonObject a = row(r, "uid", "name", "tel", "addr", "use");
			a.addProperty("id", s.newId());
			s.table("addresses").add(a);
			single(s.where("addresses", "uid", str(a, "uid")), a, "use");
			return ok(null);
		});
		s.route(APP + "Recaddr/recaddrDel.html", r -> {
			JsonObject a = s.find("addresses", "id", r.p("id"));
			if (a == null)
				return fail("地址不存在");
			s.table("addresses").remove(a);
			return ok(null);
		});
		s.route(APP + "Recaddr/recaddrUpdate.html", r -> {
			JsonObject a = s.find("addresses", "id", r.p("id"));
			if (a == null)
				return fail("地址不存在");
			for (String k : new String[] { "name", "tel", "addr", "use" })
				a.addProperty(k, r.p(k));
			single(s.where("addresses", "uid", str(a, "uid")), a, "use");
			return ok(null);
		});
	}
}
