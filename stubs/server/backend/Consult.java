// Stand-in for the app's backend, written from the app's callers: hospitals, their doctors, and a
// patient's consultations with a doctor (status 1 open).
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonObject;

final class Consult {

	static void register(BackendServer s) {
		s.route(APP + "Hospital/hospitalList.html", r -> ok(page(s.table("hospitals"), r)));
		s.route(APP + "Doctor/mainDoctorList.html", r -> ok(page(s.where("doctors", "hid", r.p("hid")), r)));
		s.route(APP + "Consult/consultList.html", r -> ok(page(newestFirst(s.where("consults", "uid", r.p("uid"))), r)));
		s.route("/wit120-app-interface/Patient/PatientExtendeAdvice/addPatientExtendedAdvice.html", r -> {
			JsonObject h = s.find("hospitals", "id", r.p("hid"));
			JsonObject d = find(s.where("doctors", "hid", r.p("hid")), "id", r.p("did"));
			if (h == null || d == null)
				return fail("医院或医生不存在");
			JsonObject c = row(r, "hid", "did", "content");
			c.addProperty("id", s.newId());
			c.addProperty("uid", r.p("pid"));
			c.addProperty("result", r.p("content"));
			c.addProperty("create_time", now());
			c.addProperty("status", "1");
			c.add("hname", h.get("name"));
			c.add("dname", d.get("name"));
			s.table("consults").add(c);
			return ok(null);
		});
	}
}
