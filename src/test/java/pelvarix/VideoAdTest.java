package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Response;

// The in-read video ad's answer handling, click tracking and video cache.
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    final List<String> heard = new ArrayList<>();
    final InReadPresenter presenter = (InReadPresenter) Proxy.newProxyInstance(InReadPresenter.class.getClassLoader(),
            new Class<?>[]{InReadPresenter.class}, (proxy, method, args) -> {
                if (method.getName().equals("getContext")) {
                    return RuntimeEnvironment.getApplication();
                }
                heard.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                return null;
            });

    // A VAST answer with no creative and no wrapper left to follow is no fill.
    @Test
    public void answersVastWithoutCreativeAsNoFill() {
        ResponseBody vast = ResponseBody.create(MediaType.parse("text/xml"), "<VAST version=\"3.0\"/>");
        new SspAdCallback(presenter).onResponse(null, Response.success(vast));
        assertEquals(Arrays.asList("onAdFailed [NO_FILL]"), heard);
    }

    @Test
    public void sendsClickTrackingOnClick() {
        AdData adData = new AdData() {
            @Override
            public List<String> getClickTrackingUrls() {
                heard.add("getClickTrackingUrls");
                return super.getClickTrackingUrls();
            }
        };
        new VideoStateDispatcher(presenter, adData).onClickThrough();
        assertEquals(Arrays.asList("onAdClicked", "getClickTrackingUrls"), heard);
    }

    // The video lands in the cache and its temporary copy is gone.
    @Test
    public void removesTemporaryCopyOnceCached() {
        DiskLruCache cache = new DiskLruCache(RuntimeEnvironment.getApplication(), "video", 0);
        VideoDownloadTask task = new VideoDownloadTask(RuntimeEnvironment.getApplication(), cache) {
            @Override
            public InputStream openStream(Object... params) {
                return new ByteArrayInputStream(new byte[]{1, 2, 3});
            }
        };
        assertTrue(task.doInBackground("https://ads.example/video.mp4"));
        assertEquals(Arrays.asList(String.valueOf("https://ads.example/video.mp4".hashCode())), Arrays.asList(cache.getCacheDir().list()));
    }
}
