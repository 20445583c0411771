// Stand-in for the app's backend, written from the app's callers: a patient's hospital stays with
// their doctor's orders, costs, cost trend and checks, all from the seed.
package backend;

import static backend.BackendServer.*;

final class Records {

	static void register(BackendServer s) {
		s.route(APP + "Hospitalization/hospitalizationList.html", r -> ok(page(s.where("stays", "uid", r.p("uid")), r)));
		s.route(APP + "Hospitalization/advice.html", r -> ok(page(s.where("advice", "relation_id", r.p("relation_id")), r)));
		s.route(APP + "Hospitalization/cost.html", r -> ok(page(s.where("costs", "relation_id", r.p("relation_id")), r)));
		s.route(APP + "Hospitalization/check.html", r -> ok(page(s.where("checks", "relation_id", r.p("relation_id")), r)));
		s.route("/wit120-app-interface/Patient/PatientCost/costByMonth.html",
				r -> ok(s.where("costByMonth", "inid", r.p("inid"))));
	}
}
