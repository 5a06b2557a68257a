/*
 * Turns an XML string of TitleTbInfo elements into a list of TitleTbInfo objects with a pull
 * parser. Each START_TAG of TitleTbInfo opens a fresh map, the known child tags store their text
 * in it, and the matching END_TAG builds one object from the map; any exception stops parsing and
 * returns what was built so far.
 */
package t.hirata.tabilog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TitleTbListXmlParser {
	
	/**
	 * Returns an empty list for input with no TitleTbInfo elements; a bad number or missing field
	 * ends parsing at that record, keeping the earlier records.
	 */
	public static ArrayList<TitleTbInfo> parser(String xmlStr) {
	  	ArrayList<TitleTbInfo> resultArray = new ArrayList<TitleTbInfo>();
	  	HashMap<String, String> tempMap = null;
		try {
		    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(true);
		    XmlPullParser xmlPullParser = factory.newPullParser();
		    xmlPullParser.setInput(new ByteArrayInputStream(xmlStr.getBytes()), "UTF-8");
	    	int eventType = xmlPullParser.getEventType();
	    	while (true) {
	    		if ( eventType == XmlPullParser.END_DOCUMENT ) break;
	    		String tagName = xmlPullParser.getName();
	    		switch ( eventType ) {
	      			case XmlPullParser.START_TAG:
		      			if ( "TitleTbInfo".equals( tagName ) ) {
		      				tempMap = new HashMap<String, String>();
		  		      		xmlPullParser.next();
		      			} else if ( "id".equals( tagName ) ) {
		      				// nextText leaves the parser on the element's END_TAG, and next()
		      				// steps past it so that end tag is not seen by the loop.
		      				tempMap.put( "id", xmlPullParser.nextText() );
		  		      		xmlPullParser.next();
		      			} else if ( "title".equals( tagName ) ) {
		      				tempMap.put( "title", xmlPullParser.nextText() );
		  		      		xmlPullParser.next();
		      			} else if ( "date".equals( tagName ) ) {
		      				tempMap.put( "date", xmlPullParser.nextText() );
		  		      		xmlPullParser.next();
		      			} else if ( "type".equals( tagName ) ) {
		      				tempMap.put( "type", xmlPullParser.nextText() );
		  		      		xmlPullParser.next();
		      			} else if ( "area".equals( tagName ) ) {
		      				tempMap.put( "area", xmlPullParser.nextText() );
		  		      		xmlPullParser.next();
		      			} else if ( "thumbnail".equals( tagName ) ) {
		      				tempMap.put( "thumbnail", xmlPullParser.nextText() );
		  		      		xmlPullParser.next();
		      			} else if ( "author".equals( tagName ) ) {
		      				tempMap.put( "author", xmlPullParser.nextText() );
		  		      		xmlPullParser.next();
		      			} else {
		      		      	xmlPullParser.next();
		      			}
		      			break;
	      			case XmlPullParser.END_TAG:
		       			if ( "TitleTbInfo".equals( tagName ) ) {
		       				// id, date and type must be present and numeric, or parseInt/parseLong
		       				// throws and the catch below ends parsing.
		       				int idTemp = Integer.parseInt( tempMap.get( "id" ) );
		       				String titleTemp = tempMap.get( "title" );
		       				long dateTemp = Long.parseLong( tempMap.get( "date" ) );
		       				int typeTemp = Integer.parseInt( tempMap.get( "type" ) );
		       				String areaTemp = tempMap.get( "area" );
		       				String thumbTemp = tempMap.get( "thumbnail" );
		       				String authorTemp = tempMap.get( "author" );
		       				// Records read from this XML use their id as the server id and get
		       				// open flag 0.
		       				int serverIdTemp = idTemp;
		       				int openFlagTemp = 0;
		       				TitleTbInfo titleTbInfo = new TitleTbInfo(idTemp, titleTemp, dateTemp, typeTemp, areaTemp, thumbTemp, serverIdTemp, openFlagTemp, authorTemp);
		           			resultArray.add( titleTbInfo );
		      			 }
		       			xmlPullParser.next();
		       			break;
	      			default:
	      				xmlPullParser.next();
	    		}
	    		// Each branch has already advanced the parser, so the loop only rereads the
	    		// current event here.
	    		eventType = xmlPullParser.getEventType();
			}
		} catch(Exception e)  {
	    	e.printStackTrace();
		}
		return resultArray;
	}
	
	
}
