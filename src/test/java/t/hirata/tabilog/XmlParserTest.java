package t.hirata.tabilog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The parsers of the web service's answers: what they take from an item, what they pass over,
// and that a broken item ends the list there (the items before it are kept).
@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

	@Test
	public void titleList() {
		ArrayList<TitleTbInfo> list = TitleTbListXmlParser.parser("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<TitleTbInfoList count=\"3\">\n  <note>ignored</note>\n"
				+ "  <TitleTbInfo>\n    <author>taro</author>\n    <id>42</id>\n    <title>京都 &amp; 奈良</title>\n"
				+ "    <date>1700000000000</date>\n    <type>2</type>\n    <area><![CDATA[<Kyoto>]]></area>\n"
				+ "    <extra>x</extra>\n    <thumbnail>1700000060000.jpg</thumbnail>\n  </TitleTbInfo>\n"
				+ "  <TitleTbInfo><id>7</id><title/><date>5</date><type>0</type><area></area><thumbnail/>"
				+ "<author>hanako</author></TitleTbInfo>\n"
				+ "  <TitleTbInfo><id>8</id><title>bad</title><date>yesterday</date><type>1</type></TitleTbInfo>\n"
				+ "  <TitleTbInfo><id>9</id><title>after</title><date>6</date><type>1</type></TitleTbInfo>\n"
				+ "</TitleTbInfoList>");
		assertEquals(2, list.size());
		TitleTbInfo first = list.get(0);
		assertEquals(42, first.getId());
		assertEquals(42, first.getServer_id());
		assertEquals(0, first.getOpenflag());
		assertEquals("京都 & 奈良", first.getTitle());
		assertEquals(1700000000000L, first.getDate());
		assertEquals(2, first.getType());
		assertEquals("<Kyoto>", first.getArea());
		assertEquals("1700000060000.jpg", first.getThumbnail());
		assertEquals("taro", first.getAuthorName());
		assertEquals("", list.get(1).getTitle());
		assertEquals("", list.get(1).getThumbnail());
		assertEquals("hanako", list.get(1).getAuthorName());
		assertTrue(TitleTbListXmlParser.parser("0").isEmpty());
	}

	@Test
	public void contributedComments() {
		ArrayList<ContributedCommentInfo> list = ContributedCommentListXmlParser.parser(
				"<ContributedCommentInfoList>\n<ContributedCommentInfo>\n <id>3</id>\n <date>1700000000000</date>\n"
						+ " <name>hanako</name>\n <comment>line1\nline2 &lt;3</comment>\n</ContributedCommentInfo>\n"
						+ "<ContributedCommentInfo><comment>first</comment><id>4</id><name>jiro</name><date>2</date>"
						+ "<unknown>u</unknown></ContributedCommentInfo>\n"
						+ "<ContributedCommentInfo><id>x</id><date>3</date><name>a</name><comment>b</comment></ContributedCommentInfo>\n"
						+ "<ContributedCommentInfo><id>6</id><date>4</date><name>c</name><comment>d</comment></ContributedCommentInfo>\n"
						+ "</ContributedCommentInfoList>");
		assertEquals(2, list.size());
		assertEquals(3, list.get(0).getId());
		assertEquals(1700000000000L, list.get(0).getDate());
		assertEquals("hanako", list.get(0).getName());
		assertEquals("line1\nline2 <3", list.get(0).getComment());
		assertEquals(4, list.get(1).getId());
		assertEquals("first", list.get(1).getComment());
		assertTrue(ContributedCommentListXmlParser.parser("0").isEmpty());
	}

	// The photos' GPX as UploadService writes it: the metadata's name and time are not a photo's.
	@Test
	public void photoPoints() {
		ArrayList<CommentInfo> list = CommentListXmlParser.parser("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\"><metadata><name>京都の旅</name><time>1700000000000</time>"
				+ "<author><name>taro</name></author></metadata>"
				+ "<wpt lat=\"35.0\" lon=\"135.5\"><time>1700000060000</time><name>photo1</name><cmt>a &amp; b</cmt>"
				+ "<src>1700000060000.jpg</src></wpt>"
				+ "<trk><name>not a photo</name></trk>"
				+ "<wpt lat=\"35.1\" lon=\"135.6\"><time>1700000120000</time><name>photo2</name><src>a1700000120000.jpg</src></wpt>"
				+ "<wpt lat=\"x\" lon=\"1\"><time>3</time><name>bad</name><cmt/><src>c.jpg</src></wpt>"
				+ "<wpt lat=\"1\" lon=\"1\"><time>4</time><name>after</name><cmt/><src>d.jpg</src></wpt></gpx>", 42);
		assertEquals(2, list.size());
		CommentInfo first = list.get(0);
		assertEquals(42, first.getTitle_ID());
		assertEquals(1700000060000L, first.getDate());
		assertEquals(35.0, first.getLat(), 0);
		assertEquals(135.5, first.getLng(), 0);
		assertEquals("photo1", first.getComment_title());
		assertEquals("a & b", first.getComment());
		assertEquals("1700000060000.jpg", first.getPic_name());
		assertEquals("photo2", list.get(1).getComment_title());
		assertNull(list.get(1).getComment());
		assertEquals("a1700000120000.jpg", list.get(1).getPic_name());
	}

	// The track's GPX: only trkpt points count, in order, with or without children.
	@Test
	public void trackPoints() {
		ArrayList<LatLng> list = GeoListXmlParser.parser("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\"><metadata><name>t</name></metadata>"
				+ "<wpt lat=\"1\" lon=\"1\"/><trk><trkseg>\n<trkpt lat=\"35.0\" lon=\"135.0\"/>\n"
				+ "<trkpt lat=\"-35.5\" lon=\"-135.25\"><ele>12</ele></trkpt><trkpt lat=\"36\" lon=\"136\"/>"
				+ "<trkpt lat=\"north\" lon=\"137\"/><trkpt lat=\"38\" lon=\"138\"/></trkseg></trk></gpx>");
		assertEquals(3, list.size());
		assertEquals(35.0, list.get(0).latitude, 0);
		assertEquals(135.0, list.get(0).longitude, 0);
		assertEquals(-35.5, list.get(1).latitude, 0);
		assertEquals(-135.25, list.get(1).longitude, 0);
		assertEquals(36.0, list.get(2).latitude, 0);
		assertTrue(GeoListXmlParser.parser("0").isEmpty());
	}
}
