// Stand-in for the app's backend, written from the app's callers: the carer service (its own user
// id per phone, carers with their categories and reviews, care orders per carer-service user:
// status 1 new, 5 rated) and the carers' certificate pages.
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonObject;

final class Carers {

	static void register(BackendServer s) {
		s.route(HS + "User/User/validateUser.html", r -> {
			JsonObject u = s.find("users", "phone", r.p("phone"));
			return u == null ? fail("用户不存在") : ok(u.get("cuid"));
		});
		s.route(HS + "Staff/Staff/staffList.html", r -> topPage(s.table("staff"), r));
		s.route(HS + "Staff/Staff/staffCategory.html", r -> {
			JsonObject c = s.find("staff", "id", r.p("sid"));
			return c == null ? fail("护工不存在") : ok(c.get("category_list"));
		});
		s.route(HS + "Staff/Staff/staffEvaluate", r -> {
			JsonObject e = s.find("reviews", "sid", r.p("sid"));
			return e == null ? fail("护工不存在") : ok(e);
		});
		s.route(HS + "Category/Category/categoryList.html", r -> ok(s.table("categories")));
		s.route(HS + "Order/Order/orderList.html", r -> topPage(newestFirst(s.where("careOrders", "uid", r.p("uid"))), r));
		s.route(HS + "Order/Order/rightOrder.html", r -> order(s, r, true));
		s.route(HS + "Order/Order/fastOrder.html", r -> order(s, r, false));
		s.route(HS + "Order/Order/evaluate.html", r -> {
			JsonObject o = s.find("careOrders", "id", r.p("oid"));
			if (o == null)
				return fail("订单不存在");
			o.addProperty("eavl", r.p("eavl"));
			o.addProperty("content", r.p("content"));
			o.addProperty("status", "5");
			return ok(null);
		});
		s.route("/hs-web/Staff/Staff/staffCertificate", r -> {
			JsonObject c = s.find("staff", "id", r.p("id"));
			if (c == null)
				return html("护工不存在", "");
			return html(str(c, "name") + "的证书", "<p>健康证、护理员资格证</p><img src=\"" + HOST + "/images/cert"
					+ str(c, "id") + ".png\" width=\"100%\">");
		});
	}

	/** A care order of a carer-service user; chosen: for the carer sid, else an open request. */
	private static Reply order(BackendServer s, Req r, boolean chosen) {
		JsonObject carer = s.find("staff", "id", r.p("sid"));
		if (s.find("users", "cuid", r.p("uid")) == null || s.find("categories", "id", r.p("type")) == null
				|| chosen && carer == null)
			return fail("下单失败");
		JsonObject o = row(r, "uid", "name", "phone", "addr", "type", "time", "price", "remark", "cid", "sid");
		o.addProperty("id", s.newId());
		o.addProperty("create_time", now());
		o.addProperty("orderid", now().replaceAll("\\D", "") + str(o, "id"));
		o.addProperty("staff_name", chosen ? str(carer, "name") : "");
		o.addProperty("status", "1");
		s.table("careOrders").add(o);
		return ok(null);
	}
}
