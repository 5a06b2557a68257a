/*
 * Turns an XML list of ContributedCommentInfo elements into objects in document order. Each
 * opening element starts a new map, and its id, date, name and comment children fill it. The
 * closing element parses the numbers and appends the result. On any exception the stack trace is
 * printed and the records already built are returned.
 */
package t.hirata.tabilog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContributedCommentListXmlParser {
	
	static public ArrayList<ContributedCommentInfo> parser(String xml){
		ArrayList<ContributedCommentInfo> CIList = new ArrayList<ContributedCommentInfo>();
		try{
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		
		parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");

		int eventType = parser.getEventType();
		String tagName = null;
		HashMap<String, String> map = null;
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			tagName = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("ContributedCommentInfo".equals(tagName)) { // インスタンス作成
					map = new HashMap<String, String>();
					eventType=parser.next();
				}else if("id".equals(tagName)){
					map.put("id",parser.nextText());
					eventType=parser.next();
				}else if ("date"
						.equals(tagName)) {
					map.put("date",parser.nextText());
					eventType=parser.next();
				} else if ("name"
						.equals(tagName)) {
					map.put("name",parser.nextText());
					eventType=parser.next();
				} else if ("comment"
						.equals(tagName)) {
					map.put("comment",parser.nextText());
					eventType=parser.next();
				}else{
					eventType=parser.next();
				}
				break;
			case XmlPullParser.END_TAG:
				if("ContributedCommentInfo".equals(tagName)){
					// Absent or non-numeric id or date text throws here, which drops this record
					// and every later one.
					int id = Integer.parseInt(map.get("id"));
					long date = Long.parseLong(map.get("date"));
					String name = map.get("name");
					String comment = map.get("comment");
					ContributedCommentInfo cinfo = new ContributedCommentInfo(id, date, name, comment);
					CIList.add(cinfo);	//mapに詰めた情報をArrayListに1つずつ詰めていく。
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
		return CIList;
	}
	
}
