package t.hirata.tabilog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetImage {

	// 公開された旅行記の写真を取得する（mode 1:サムネイル、0:元の大きさ）
	protected static Bitmap getImage(final int id, final String picName, final int mode) {
		HttpURLConnection con = null;
		try {
			URL url = new URL("https://" + HttpClient.DOMEIN + HttpClient.GET_IMAGE + "?id=" + id
					+ "&file=" + picName + "&mode=" + mode);
			con = (HttpURLConnection) url.openConnection();
			// タイムアウトを設定（60秒）
			con.setConnectTimeout(60000);
			con.setReadTimeout(60000);
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = con.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				return bitmap;
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}
}
