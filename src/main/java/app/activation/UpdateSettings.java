/*
 * The constructor does all the work: it fetches the list for one kind over HTTP, reads each Item
 * element and stores one RemoteItem per entry in remoteItems. type indexes FOLDERS. A type outside
 * 0 to 4 therefore fails inside the try and leaves the list empty. Any failure is caught and
 * printed, and remoteItems keeps whatever was added before it.
 */
package app.activation;

import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The items the content server offers for one kind (0 helicopters, 1 airports, 2 scenes, 3 flights,
 * 4 utilities), read from http://www.sim-updates.example/&lt;folder&gt;/list.xml:
 * <code>&lt;List&gt;&lt;Item name="EC-135" file="EC-135"/&gt;...&lt;/List&gt;</code> (file defaults to the
 * last part of the name). An unreachable server gives an empty list.
 */
final class UpdateSettings {
	static final String[] FOLDERS = { "models", "airports", "scenes", "flights", "utils" };

	final int type;
	final Vector remoteItems = new Vector();

	UpdateSettings(int type) {
		this.type = type;
		try {
			SAXBuilder builder = new SAXBuilder();
			// Both external entity features are switched off before the build, so the parser does
			// not fetch entities that the downloaded list declares.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Iterator i = builder.build(new URL("http://www.sim-updates.example/" + FOLDERS[type] + "/list.xml"))
					.getRootElement().getChildren("Item").iterator();
			while (i.hasNext()) {
				Element item = (Element) i.next();
				String name = item.getAttributeValue("name");
				// Without a file attribute the last path part is used: the name "a/b/EC-135" gives
				// the file "EC-135". A name without '/' is used whole, because lastIndexOf returns
				// -1 and substring then starts at 0.
				remoteItems.add(new RemoteItem(name, item.getAttributeValue("file", name.substring(name.lastIndexOf('/') + 1))));
			}
		} catch (Exception e) {
			System.out.println("No update list: " + e);
		}
	}
}
