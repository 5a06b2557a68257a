/*
 * Extracts track points from a GPX-style XML string: each trkpt start tag becomes one LatLng,
 * added in document order.
 */
package t.hirata.tabilog;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GeoListXmlParser {

	public static ArrayList<LatLng> parser(String str) {

		ArrayList<LatLng> result = new ArrayList<LatLng>();

		// ***** GPXファイルのパース ******
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new ByteArrayInputStream(str.getBytes()), "UTF-8");
			String name;
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = xpp.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					// 座標の取得（緯度、経度）
					if ("trkpt".equals(name)) {
						// 緯度
						String lat = xpp.getAttributeValue(0);

						// Coordinates are read by attribute position, not by name, so attribute 0
						// must hold latitude and attribute 1 longitude.
						double ldata_lat = Double.parseDouble(lat);

						// 経度
						String lng = xpp.getAttributeValue(1);

						double ldata_lng = Double.parseDouble(lng);

						result.add(new LatLng(ldata_lat, ldata_lng));

						xpp.next();

					} else {

						xpp.next();
					}
					break;
				case XmlPullParser.END_TAG:
					xpp.next();
					break;
				default:
					xpp.next();
				}
				// Every branch calls next() before this reread, so each pass advances at least one
				// event.
				eventType = xpp.getEventType();
			}

		} catch (Exception e) {
			// Malformed XML or an unparsable coordinate stops reading, and the points gathered so
			// far are still returned.
			e.printStackTrace();
		}

		return result;
	}
}
