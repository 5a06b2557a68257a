/*
 * Handles the ad server's Retrofit response for an in-read ad. It detects whether the body is JSON
 * or VAST, parses it into the adData field, and then does one of three things: follows a VAST
 * wrapper URL, reports a loaded ad, or reports an error to the InReadPresenter. fetchVast passes
 * this same object as the next callback, so each wrapper hop re-enters onResponse and keeps
 * filling the same AdData. The wrapper chain is cut off at depth 5.
 */
package pelvarix;

import com.evrerio.ads.VponAdRequest;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SspAdCallback implements InReadPresenter.Listener, Callback<ResponseBody> {
    /**
     * This object builds up across wrapper hops, because both parsers hand it to
     * ResponseParser.parse and store the result back.
     */
    public AdData adData = new AdData();
    public InReadPresenter requester;

    public SspAdCallback(final InReadPresenter requester) {
        this.requester = requester;
    }

    public void notifyAdLoaded(AdData result) {
        requester.onAdLoaded(result);
    }

    public void fetchVast(AdData vastAdData) {
        adData.setVastUrl(vastAdData.getVastUrl());
        // The URL is recorded on the shared data before the request is made, and this callback
        // receives the VAST response.
        requester.requestVast(vastAdData.getVastUrl(), this);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        AdLog.error(TAG, "onFailure(" + t.getMessage() + ")");
        reportError(VponAdRequest.VponErrorCode.NETWORK_ERROR);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        final ResponseBody responseBody = response.body();
        if (responseBody != null) {
            try {
                final String responseStr = responseBody.string();
                AdLog.debug(TAG, "responseStr : " + responseStr);
                AdData result = null;
                final int format = SdkUtils.detectFormat(responseStr);
                AdLog.debug(TAG, "docType : " + format);

                // 1 goes to the JSON parser and 2 to the VAST parser. -99 reports an internal
                // error, and any other value leaves result null, which ends as NO_FILL.
                if (format == 1) {
                    result = parseJsonResponse(responseStr);
                } else if (format == 2) {
                    result = parseVastResponse(responseStr);
                } else if (format == -99) {
                    reportError(VponAdRequest.VponErrorCode.INTERNAL_ERROR);
                    return;
                }

                if (result == null) {
                    reportError(VponAdRequest.VponErrorCode.NO_FILL);
                    return;
                }

                final String vastUrl = result.getVastUrl();

                // A depth-4 result with an unvisited URL fetches once more. At depth 5 it drops to
                // the limit check below. An already visited URL skips fetching and goes to the
                // creative check.
                if (vastUrl != null && !result.isVastUrlVisited(vastUrl) &&   result.getWrapperDepth() < 5) {
                    // then fetch vast xml content after processed vast format decision
                    fetchVast(result);
                    return;
                }

                if (result.getWrapperDepth() >= 5) {
                    requester.onWrapperLimitExceeded(result);
                    reportError(VponAdRequest.VponErrorCode.NO_FILL);
                    return;
                }

                if (result.getCreative() != null) {
                    notifyAdLoaded(result);
                } else {
                    reportError(VponAdRequest.VponErrorCode.NO_FILL);
                }
            } catch (IOException | JSONException ex) {
                reportError(VponAdRequest.VponErrorCode.INTERNAL_ERROR);
            } finally {
                // The body is closed on every path after reading, including returns and parse
                // errors.
                responseBody.close();
            }
        } else {
            // Retrofit gives a null body for unsuccessful HTTP responses, so these are reported as
            // network errors.
            reportError(VponAdRequest.VponErrorCode.NETWORK_ERROR);
        }
    }

    public void reportError(final VponAdRequest.VponErrorCode errorCode) {
        requester.onAdFailed(errorCode);
    }

    public final AdData parseJsonResponse(final String responseStr)
            throws JSONException, IOException {
        JSONObject rootJson = new JSONObject(responseStr);
        // getString throws JSONException when a key is absent, so both "status" and "errorMessage"
        // must be present. Otherwise the result is INTERNAL_ERROR.
        String status = rootJson.getString("status");
        rootJson.getString("errorMessage");
        if ("ok".equals(status)) {
            JSONArray ads = rootJson.getJSONArray("ads");

            // Only the first ad is parsed. An empty array returns adData unchanged, which ends as
            // NO_FILL unless it already holds a creative.
            if (ads.length() > 0) {
                JSONObject adJson = ads.getJSONObject(0);
                String content = adJson.getString("content");
                adData = new ResponseParser(content).parse(adData);
            }
        } else {
            // Any status other than "ok" returns null, which onResponse reports as NO_FILL.
            return null;
        }

        return adData;
    }

    public final AdData parseVastResponse(final String responseStr) throws IOException {
        ResponseParser responseParser = new ResponseParser(responseStr);
        adData = responseParser.parse(adData);
        return adData;
    }

    private static final String TAG = "SspAdCallback";
}
