/*
 * Turns an XML list of waypoints into CommentInfo objects tagged with the caller's id. A pull
 * parser walks the events once. Each wpt start tag opens a fresh map, its child text fills that
 * map, and the matching end tag turns the map into a CommentInfo appended to the result. On any
 * exception the stack trace is printed and the entries built so far are returned.
 */
package t.hirata.tabilog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CommentListXmlParser{
	
	static public ArrayList<CommentInfo> parser(String xml, int id){
		ArrayList<CommentInfo> CommentList = new ArrayList<CommentInfo>();
		
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			
			parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");

			int eventType = parser.getEventType();
			String tagName = null;
			HashMap<String, String> map = null;
			// Set while inside a wpt element, so time, name, cmt and src tags found elsewhere are
			// ignored.
			boolean skip_flag = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("wpt".equals(tagName)) {
						map = new HashMap<String, String>();
						// Coordinates are taken by attribute position, not by name: the first
						// attribute is latitude and the second is longitude.
						map.put("lat", parser.getAttributeValue(0));
						map.put("lng", parser.getAttributeValue(1));
						eventType=parser.next();
						skip_flag = true;
					}else if("time".equals(tagName) && skip_flag == true){
						// nextText leaves the parser on the child's end tag, so the following next
						// call steps past it and that end tag never reaches the END_TAG case.
						map.put("date",parser.nextText());
						eventType=parser.next();
					}else if("name".equals(tagName) && skip_flag == true){
						map.put("comment_title",parser.nextText());
						eventType=parser.next();
					}else if ("cmt".equals(tagName) && skip_flag == true){
						map.put("comment",parser.nextText());
						eventType=parser.next();
					}else if("src".equals(tagName) && skip_flag == true){
						map.put("pic_name",parser.nextText());
						eventType=parser.next();
					}else{
						eventType=parser.next();
					}
				break;
				case XmlPullParser.END_TAG:
					if("wpt".equals(tagName)){
						// A missing or non-numeric date or coordinate throws here and ends the
						// loop, while a missing title, comment or picture name simply stays null.
						long date = Long.parseLong(map.get("date"));
						double latitude = Double.parseDouble(map.get("lat"));
						double longitude = Double.parseDouble(map.get("lng"));
						String commenttitle = map.get("comment_title");
						String comment = map.get("comment");
						String picname = map.get("pic_name");
						CommentInfo cinfo = new CommentInfo(0, id, 
								date, latitude, longitude, commenttitle, comment, picname);
						CommentList.add(cinfo);	//mapに詰めた情報をArrayListに1つずつ詰めていく。
						skip_flag = false;
					}
					eventType=parser.next();
				break;
				default:
					eventType=parser.next();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return CommentList;
	}
}
