// Stand-in for the app's backend, written from the app's callers: news by type (1 hot, 2 health
// knowledge, 3 offers), paged, and the article pages their "url" names.
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonObject;

final class News {

	static void register(BackendServer s) {
		s.route(APP + "News/newsList.html", r -> ok(page(s.where("news", "type", r.p("type")), r)));
		s.route("/news/", r -> {
			JsonObject n = s.find("news", "url", HOST + r.path);
			if (n == null)
				return html("文章不存在", "");
			return html(str(n, "title"), "<p>" + str(n, "source") + "</p><img src=\"" + str(n, "head")
					+ "\" width=\"100%\"><p>" + str(n, "content") + "</p>");
		});
	}
}
