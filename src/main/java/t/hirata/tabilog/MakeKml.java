/*
 * Builds a KML map file for one trip from two server downloads and writes it to external storage.
 * makeKlmFile first fetches the trip's track file and comment file over HTTPS through HttpClient.
 * It parses them with GeoListXmlParser and CommentListXmlParser, and returns false if either
 * response is "0" or empty, before anything is written. It then assembles a DOM tree with one icon
 * Style per comment, a line style, a route Placemark holding the sampled track, and one point
 * Placemark per comment. A Transformer serializes that tree into a kml folder, returning true, or
 * false on parser, transform or I/O exceptions.
 */
package t.hirata.tabilog;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MakeKml {
	/**
	 * step thins the route: only points whose index is a multiple of step are kept, so it must be
	 * positive, since zero makes i % step throw ArithmeticException whenever the track is
	 * non-empty. filename gets ".kml" appended and is placed in the kml subfolder of the first
	 * storage path.
	 */
	protected static boolean makeKlmFile(final String filename, final int id,
			final String title, final String user, final String tags, final Activity activity, final int step) {
		// The requested server file name is the trip id followed by a fixed suffix, so id 12 asks
		// for "12GeoList.gpx"; the id is also sent as its own query parameter.
		final String readfile = Integer.toString(id) + "GeoList.gpx";
		final Uri.Builder builder = new Uri.Builder();
		builder.scheme("https")
			   .encodedAuthority(HttpClient.DOMEIN)
			   .path(HttpClient.READ_XML)
			   .appendQueryParameter("id", Integer.toString(id))
			   .appendQueryParameter("file", readfile);
		final String xml_data = HttpClient.getStringFromNetWork(builder.build().toString());
		List<LatLng> geo_list;
		// A body of "0" or an empty string counts as no track, and the method stops here without
		// fetching comments or writing a file.
		if (xml_data.equals("0")) {
			geo_list = new ArrayList<>();
			return false;
		} else if (xml_data.equals("")){
			geo_list = new ArrayList<>();
			return false;
		} else {
			geo_list = GeoListXmlParser.parser(xml_data);
		}

		final String readfile_comment = Integer.toString(id) + "CommentList.gpx";
		final Uri.Builder builder2 = new Uri.Builder();
		builder2.scheme("https")
				.encodedAuthority(HttpClient.DOMEIN)
				.path(HttpClient.READ_XML)
				.appendQueryParameter("id", Integer.toString(id))
				.appendQueryParameter("file", readfile_comment);
		// The comment file is fetched the same way and must also be neither "0" nor empty, so both
		// downloads have to succeed for any KML to be produced.
		final String xml_data2 = HttpClient.getStringFromNetWork(builder2.build().toString());
		List<CommentInfo> comment_list;
		if (xml_data2.equals("0")) {
			comment_list = new ArrayList<>();
			return false;
		} else if (xml_data2.equals("")){
			comment_list = new ArrayList<>();
			return false;
		} else {
			comment_list = CommentListXmlParser.parser(xml_data2, id);
		}
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			final DocumentBuilder builder3 = factory.newDocumentBuilder();
			final Document document = builder3.newDocument();
			// root要素の設定
			Element eltRoot = document.createElement("kml");
			// The root kml element carries the KML 2.2 namespace, and every later element hangs
			// under the single Document element appended beneath it.
			eltRoot.setAttribute("xmlns", "http://earth.google.com/kml/2.2");
			document.appendChild(eltRoot);
			eltRoot = document.createElement("Document");
			document.getDocumentElement().appendChild(eltRoot);
			Element eltName = document.createElement("name");
			eltName.appendChild(document.createTextNode(title));
			eltRoot.appendChild(eltName);
			Element eltDescription = document.createElement("description");
			// The description joins title, user, tags, a localized string and a store link, each
			// separated by a newline.
			eltDescription.appendChild(document.createTextNode("\ufffd^\ufffdC\ufffdg\ufffd\ufffd:" + title
							+ "\n\ufffd\ufffd\u0781F" + user
							+ "\n\ufffdn\ufffd\ufffdF" + tags + "\n"
							+ activity.getString(R.string.makeklm_poketra)
							+ "\n\ufffd|\ufffdP\ufffdb\ufffdg\ufffd\ufffd\ufffds\ufffdL\ufffd_\ufffdE\ufffd\ufffd\ufffd\ufffd\ufffd[\ufffdhURL\ufffdFhttps://play.google.com/store/apps/details?id=t.hirata.tabilog"
			));
			eltRoot.appendChild(eltDescription);
			// Each comment gets a Style whose id is its picture name, so the comment placemarks
			// further down can refer to it as "#" plus that name.
			for (int i = 0; i < comment_list.size(); i++) {
				Element eltStyle = document.createElement("Style");
				eltStyle.setAttribute("id", comment_list.get(i).getPic_name());
				eltRoot.appendChild(eltStyle);
				Element eltIconStyle = document.createElement("IconStyle");
				eltStyle.appendChild(eltIconStyle);
				Element eltIcon = document.createElement("Icon");
				eltIconStyle.appendChild(eltIcon);
				Element eltIcon_Href = document.createElement("href");
				// The icon href names the image script with the trip id and picture name as query
				// values, so viewers load each icon from the server rather than from the KML file.
				eltIcon_Href.appendChild(document.createTextNode("http://tripmap.example/sp_app/get_image.php?id=" + Integer.toString(id) + "&file=" + comment_list.get(i).getPic_name()));
				eltIcon.appendChild(eltIcon_Href);
			}
			Element eltStyle2 = document.createElement("Style");
			eltStyle2.setAttribute("id", "line");
			eltRoot.appendChild(eltStyle2);
			Element eltLine = document.createElement("LineStyle");
			eltStyle2.appendChild(eltLine);
			Element eltColor = document.createElement("color");
			// KML colors are aabbggrr hex, so "73FF0000" is alpha 0x73 with full blue; width 5
			// sets the line thickness in pixels.
			eltColor.appendChild(document.createTextNode("73FF0000"));
			eltLine.appendChild(eltColor);
			Element eltWidth = document.createElement("width");
			eltWidth.appendChild(document.createTextNode("5"));
			eltLine.appendChild(eltWidth);
			Element eltPplacemark = document.createElement("Placemark");
			eltRoot.appendChild(eltPplacemark);
			Element eltName2 = document.createElement("name");
			eltName2.appendChild(document.createTextNode(activity.getString(R.string.makeklm_route)));
			eltPplacemark.appendChild(eltName2);
			Element eltDescription2 = document.createElement("description");
			eltDescription2.appendChild(document.createTextNode(""));
			eltPplacemark.appendChild(eltDescription2);
			Element eltStyleUrl2 = document.createElement("styleUrl");
			// "#line" ties the route placemark to the Style with id "line" defined just above.
			eltStyleUrl2.appendChild(document.createTextNode("#line"));
			eltPplacemark.appendChild(eltStyleUrl2);
			Element eltCoordinates2 = document.createElement("LineString");
			eltPplacemark.appendChild(eltCoordinates2);
			// A tessellate value of 1 lets the route line follow the terrain instead of being
			// drawn straight through it.
			Element eltT= document.createElement("tessellate");
			eltT.appendChild(document.createTextNode("1"));
			eltCoordinates2.appendChild(eltT);
			String points = "";
			// Kept points are written in KML's longitude-first order as "lon,lat,0.000000", one
			// per line; with step 3 and 10 points, indexes 0, 3, 6 and 9 are kept.
			for (int i = 0; i < geo_list.size(); i++) {
				if (i % step == 0) {
					points = points + Double.toString(geo_list.get(i).longitude) + "," + Double.toString(geo_list.get(i).latitude) + "," + "0.000000" + "\n";
				}
			}
			Element eltPoints = document.createElement("coordinates");
			eltPoints.appendChild(document.createTextNode(points));
			eltCoordinates2.appendChild(eltPoints);
			for (int i = 0; i < comment_list.size(); i++) {
				Element eltPplacemark2 = document.createElement("Placemark");
				eltRoot.appendChild(eltPplacemark2);
				final Element eltName3 = document.createElement("name");
				eltName3.appendChild(document.createTextNode(comment_list.get(i).getComment_title()));
				eltPplacemark2.appendChild(eltName3);
				final Element eltDescription3 = document.createElement("description");
				// Newlines become "<br />" inside a text node, so the serializer writes them
				// escaped. The anchor appended after this text becomes a real child element of
				// description.
				eltDescription3.appendChild(document.createTextNode(comment_list.get(i).getComment().replaceAll("\n", "<br />")+"<br /><br />"));
				eltPplacemark2.appendChild(eltDescription3);
				final Element eltLink = document.createElement("a");
				// The album link carries the trip id and the comment's position i in comment_list
				// as its index.
				eltLink.setAttribute("href","https://tripmap.example/album.php?id="+id+"&index="+Integer.toString(i));
				eltLink.appendChild(document.createTextNode(activity.getString(R.string.makekml_linkstring)));
				eltDescription3.appendChild(eltLink);
				final Element eltStyleUrl3 = document.createElement("styleUrl");
				eltStyleUrl3.appendChild(document.createTextNode("#" + comment_list.get(i).getPic_name()));
				eltPplacemark2.appendChild(eltStyleUrl3);
				Element eltPoint = document.createElement("Point");
				eltPplacemark2.appendChild(eltPoint);
				// Point coordinates use the same longitude, latitude, zero-altitude order as the
				// route.
				final String point = Double.toString((comment_list.get(i).getLng()))+","+Double.toString(comment_list.get(i).getLat())+","+"0.000000";
				final Element eltPoint2 = document.createElement("coordinates");
				eltPoint2.appendChild(document.createTextNode(point));
				eltPoint.appendChild(eltPoint2);
			}
			// transformer の作成
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// 出力するフォルダがなければ作成
			final String foldername = StorageCheck.getStoragePaths(activity).get(0)
					+ "/" + activity.getString(R.string.folder_name) + "/kml/";
			// mkdir creates only the final kml directory, so the app folder above it must already
			// exist. Otherwise createNewFile throws IOException and the method returns false.
			final File folder = new File(foldername);
			if (!folder.exists()) {
				folder.mkdir();
			}
			// ファイルを出力
			final File file = new File(foldername + filename + ".kml");
			// createNewFile leaves an existing file in place, and the StreamResult then overwrites
			// its contents, so exporting again under the same filename replaces the old KML.
			file.createNewFile();
			final DOMSource domsource = new DOMSource(document);
			transformer.transform(domsource, new StreamResult(file));
			return true;
		} catch (ParserConfigurationException | TransformerException | IOException e) {
			return false;
		}
	}
}
