// Stand-in for the app's backend, written from the app's callers: the carousel banners, and the
// pictures that the URLs in the data name, each a solid colour made from its name.
package backend;

import static backend.BackendServer.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

final class Banners {

	static void register(BackendServer s) {
		s.route(APP + "System/bannerList.html", r -> ok(s.table("banners")));
		s.route("/images/", r -> {
			int rgb = r.path.substring("/images/".length()).hashCode() & 0xffffff;
			BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < img.getHeight(); y++)
				for (int x = 0; x < img.getWidth(); x++)
					img.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return new Reply("image/png", out.toByteArray());
		});
	}
}
