/*
 * Static helpers that talk to a web server over HTTP. A GET and a POST return the response body as
 * text, and a multipart upload of one local file reports success as a boolean. All three set
 * 60-second connect and read timeouts, read a 200 response through readIt, and disconnect in a
 * finally block. Failures are caught and printed rather than thrown, so callers get an empty
 * string or false instead.
 */
package t.hirata.tabilog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {
	protected static final String DOMEIN = "tripmap.example";
	protected static final String HTTPS_DOMEIN = "";

	/**
	 * Endpoint paths below each begin with a slash and name a script on the server.
	 */
	protected static final String READ_XML = "/sp_app/readxml.php";
	protected static final String CONTRIBUTED_COMMENT = "/sp_app/get_contributedcomment.php";
	protected static final String GET_COMMENT_COUNT = "/sp_app/get_comment_count.php";
	protected static final String GET_IMAGE = "/sp_app/get_image.php";
	protected static final String EMBED_URL = "/embed.php";
	protected static final String MAP_URL = "/map.php";
	protected static final String UPFILE = "/sp_app/upfile.php";
	protected static final String GET_TITLETBLIST = "/sp_app/get_titletbinfo.php";
	protected static final String INSERT_TITLE = "/sp_app/insert_title.php";
	protected static final String INSERT_AUTHOR = "/sp_app/insert_author.php";
	protected static final String DELETE_TITLE = "/sp_app/delete_title.php";
	protected static final String DELETE_AUTHOR = "/sp_app/delete_author.php";
	protected static final String SETFLAG_TITLE = "/sp_app/setflag_title.php";
	protected static final String SAVE_AUTHOR = "/sp_app/save_author.php";
	protected static final String INSERT_COMMENT = "/sp_app/insert_comment.php";
	protected static final String EDIT_AUTHOR = "/sp_app/edit_author.php";
	protected static final String DELETE_COMMENT = "/sp_app/delete_comment.php";

	/**
	 * Returns the body of a 200 response to a GET of url. It returns an empty string when the URL
	 * is malformed, the connection fails, or the status is anything else (a 404 and a 302 both
	 * give "").
	 */
	protected static String getStringFromNetWork(final String url) {
		final String data = "";
		URL urlObj = null;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return data;
		}
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) urlObj.openConnection();
			con.setRequestMethod("GET");
			con.setDoOutput(true);
			// タイムアウトを設定（60秒）
			con.setConnectTimeout(60000);
			// レスポンスデータ読み取りタイムアウト（60秒）
			con.setReadTimeout(60000);
			con.connect();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return readIt(con.getInputStream());
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				// Runs even after the return inside the try, so the connection is released on
				// every path.
				con.disconnect();
			}
		}
		return data;
	}

	/**
	 * Reads the whole stream as UTF-8 text line by line and rejoins the lines with \n, so CRLF or
	 * CR endings come back as \n; bytes "ok\r\n" give "ok", and an empty stream gives an empty
	 * string.
	 */
	private static String readIt(final InputStream is)
			throws IOException, UnsupportedEncodingException {
		final StringBuffer sb = new StringBuffer();

		final BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

		String str;
		while ((str = br.readLine()) != null) {
			sb.append(str + "\n");
		}
		try {
			is.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		str = sb.toString();
		// 末尾の改行を取り除く
		if (str.length() > 0) {
			// Each line got a trailing \n above, so dropping the last character removes only the
			// one added after the final line.
			str = str.substring(0, str.length() - 1);
		}

		return str;
	}

	/**
	 * Same contract as the GET helper, but sends postData as the request body; the connection is
	 * cast to HttpsURLConnection, so url must be an https address.
	 */
	protected static String getStringFromNetWorkPost(final String url, final String postData) {
		final String data = "";
		URL urlObj = null;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return data;
		}
		HttpsURLConnection con = null;
		try {
			con = (HttpsURLConnection) urlObj.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			// タイムアウトを設定（60秒）
			con.setConnectTimeout(60000);
			// レスポンスデータ読み取りタイムアウト（60秒）
			con.setReadTimeout(60000);
			con.connect();

			final PrintStream ps = new PrintStream(con.getOutputStream());
			ps.print(postData);
			// Closing the stream completes the request body before the response code is requested
			// below.
			ps.close();

			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return readIt(con.getInputStream());
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return data;
	}

	/**
	 * Posts the file at filename as a single multipart/form-data part named f1. It returns true
	 * only for a 200 response whose body is exactly "1"; a malformed URL, an I/O error, any other
	 * status or any other body all yield false.
	 */
	protected static boolean fileUpload(final String filename, final String url_str) {
		final String attachmentName = "f1";
		final String crlf = "\r\n";
		final String twoHyphens = "--";
		// A fresh random boundary for each call, wrapped in asterisks; the same string marks the
		// start of the part and, with a trailing --, the end of the body.
		final String boundary = "*****" + UUID.randomUUID().toString() + "*****";
		boolean back = false;

		URL url = null;
		try {
			url = new URL(url_str);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}

		final File file = new File(filename);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			// データを読み取る
			conn.setDoInput(true);
			// データを書き込む
			conn.setDoOutput(true);
			// キャッシュを使用しない
			conn.setUseCaches(false);
			// タイムアウトを設定（60秒）
			conn.setConnectTimeout(60000);
			// レスポンスデータ読み取りタイムアウト（60秒）
			conn.setReadTimeout(60000);

			// リクエストメソッド
			conn.setRequestMethod("POST");
			// 接続維持
			conn.setRequestProperty("Connection", "Keep-Alive");
			// Content-Type
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			// リクエストボディ
			final DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + crlf);
			// The filename attribute carries filename exactly as passed, including any directory
			// path.
			dos.writeBytes(
					"Content-Disposition: form-data; name=\"" + attachmentName + "\"; filename=\""
							+ filename + "\"" + crlf);
			// Matches anywhere in the name, so "a.jpg" is sent as image/jpeg and "route.xml" or
			// any other name as text/xml.
			if (filename.contains(".jpg")) {
				dos.writeBytes("Content-Type: image/jpeg" + crlf);
			} else {
				dos.writeBytes("Content-Type: text/xml" + crlf);
			}
			dos.writeBytes("Content-Transfer-Encoding: binary" + crlf);
			dos.writeBytes(crlf);
			final FileInputStream fis = new FileInputStream(filename);

			// Copies the file in chunks of at most 3 * 1024 * 1024 = 3145728 bytes, sized by what
			// available() reports; a 5 MiB file goes as 3 MiB then 2 MiB, and an empty file gives
			// a first read of 0, so no bytes are written.
			final int maxSize = 3 * 1024 * 1024;
			int bufSize = Math.min(fis.available(), maxSize);
			final byte[] buffer = new byte[bufSize];
			int read = fis.read(buffer, 0, bufSize);

			while (read > 0) {
				dos.write(buffer, 0, read);
				bufSize = Math.min(fis.available(), maxSize);
				read = fis.read(buffer, 0, bufSize);
			}
			fis.close();
			// The CRLF ends the file data, then the boundary with a trailing -- closes the
			// multipart body.
			dos.writeBytes(crlf);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

			// リクエスト開始
			conn.connect();

			// Sends the buffered body and waits for the status.
			final int status = conn.getResponseCode();

			if (status == HttpURLConnection.HTTP_OK) {
				final String data = readIt(conn.getInputStream());
				if (data.equals("1")) {
					back = true;
				}
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return back;
	}
}
