// Stand-in for the app's backend, written from the app's callers: drug search and the users'
// drug orders (status 1 unpaid, 2 paid, 4 received).
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Pharmacy {

	static void register(BackendServer s) {
		s.route(APP + "Drug/drugList.html", r -> {
			JsonArray found = new JsonArray();
			for (JsonElement e : s.table("drugs"))
				if (str(e.getAsJsonObject(), "name").contains(r.p("name")))
					found.add(e);
			return ok(page(found, r));
		});
		s.route(APP + "Order/orderList.html", r -> ok(page(newestFirst(s.where("orders", "uid", r.p("uid"))), r)));
		s.route(APP + "Order/orderAdd.html", r -> {
			JsonObject drug = s.find("drugs", "id", r.p("pid"));
			if (drug == null || s.find("users", "id", r.p("uid")) == null)
				return fail("用户或药品不存在");
			JsonObject o = row(r, "uid", "pid", "orderid", "product", "num", "count", "price", "receive", "tel",
					"addr", "source", "unit");
			o.addProperty("id", s.newId());
			o.addProperty("create_time", now());
			o.addProperty("status", "1");
			o.add("plogo", drug.get("plogo"));
			s.table("orders").add(o);
			return ok(o.get("id"));
		});
		s.route(APP + "Order/orderStatus.html", r -> {
			JsonObject o = s.find("orders", "id", r.p("id"));
			if (o == null)
				return fail("订单不存在");
			o.addProperty("status", r.p("status"));
			return ok(null);
		});
	}
}
