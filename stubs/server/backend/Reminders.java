// Stand-in for the app's backend, written from the app's callers: medication reminders per user
// (status 1 active) and the medication diary made from them, one entry per reminder time per day
// of the reminder's range up to today, status 0 until answered (1 taken, 2 forgotten).
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Reminders {

	private static final String[] FIELDS = { "uid", "drugs", "dose", "rate", "create_time", "end_time", "slot",
			"status" };

	static void register(BackendServer s) {
		s.route(APP + "Dosecare/dosecareList.html", r -> ok(page(s.where("reminders", "uid", r.p("uid")), r)));
		s.route(APP + "Dosecare/dosecareAdd.html", r -> {
			if (s.find("users", "id", r.p("uid")) == null)
				return fail("用户不存在");
			JsonObject m = row(r, FIELDS);
			m.addProperty("id", s.newId());
			s.table("reminders").add(m);
			return ok(m.get("id"));
		});
		s.route(APP + "Dosecare/dosecareDel.html", r -> {
			JsonObject m = s.find("reminders", "id", r.p("id"));
			if (m == null)
				return fail("提醒不存在");
			s.table("reminders").remove(m);
			return ok(null);
		});
		s.route(APP + "Dosecare/dosecareUpdate.html", r -> {
			JsonObject m = s.find("reminders", "id", r.p("id"));
			if (m == null)
				return fail("提醒不存在");
			for (String k : FIELDS)
				m.addProperty(k, r.p(k));
			return ok(null);
		});
		s.route(APP + "Dosediary/dosecareList.html", r -> ok(page(diary(s, r.p("uid")), r)));
		s.route(APP + "Dosediary/dosecareStatus.html", r -> {
			if (s.find("reminders", "id", r.p("id").split("_")[0]) == null)
				return fail("记录不存在");
			JsonObject d = s.find("diary", "id", r.p("id"));
			if (d == null) {
				d = new JsonObject();
				d.addProperty("id", r.p("id"));
				s.table("diary").add(d);
			}
			d.addProperty("status", r.p("status"));
			return ok(null);
		});
	}

	/** The user's diary, newest first; entry ids are reminder id, day and time ("1000_20240501_0800"). */
	private static JsonArray diary(BackendServer s, String uid) {
		List<JsonObject> entries = new ArrayList<>();
		LocalDate today = LocalDate.now();
		for (JsonElement e : s.where("reminders", "uid", uid)) {
			JsonObject m = e.getAsJsonObject();
			if (!"1".equals(str(m, "status")))
				continue;
			LocalDate end = LocalDate.parse(str(m, "end_time").substring(0, 10));
			for (LocalDate d = LocalDate.parse(str(m, "create_time").substring(0, 10)); !d.isAfter(end)
					&& !d.isAfter(today); d = d.plusDays(1))
				for (String t : str(m, "slot").split("-")) {
					LocalTime time = LocalTime.parse(t, DateTimeFormatter.ofPattern("H:mm"));
					String id = str(m, "id") + "_" + d.format(DateTimeFormatter.BASIC_ISO_DATE) + "_"
							+ time.format(DateTimeFormatter.ofPattern("HHmm"));
					JsonObject answered = s.find("diary", "id", id);
					JsonObject o = new JsonObject();
					o.addProperty("id", id);
					o.addProperty("time", d + " " + time.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
					o.add("num", m.get("dose"));
					o.addProperty("status", answered == null ? "0" : str(answered, "status"));
					entries.add(o);
				}
		}
		entries.sort(Comparator.comparing((JsonObject o) -> str(o, "time")).reversed());
		JsonArray out = new JsonArray();
		entries.forEach(out::add);
		return out;
	}
}
