/*
 * Performs a blocking GET and returns the response body as a string, or null whenever it stops
 * early. serverUrl lets a system property redirect requests to another server by swapping scheme,
 * host and port. download applies serverUrl before building the request. Non-success responses are
 * only logged. Exceptions are logged and also reported to an optional Handler as a message.
 */
package xyz.obviren.taiwan_pharmacy.e;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.R;

public class HttpFetcher {
	/**
	 * With the system property taiwan_pharmacy.server set (for example http://127.0.0.1:8089),
	 * its scheme, host and port replace those of the url; path and query are kept.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("taiwan_pharmacy.server");
		if (server == null || server.trim().isEmpty()) {
			return url;
		}
		// HttpUrl.get throws IllegalArgumentException if the property or the url is not a valid
		// http or https url.
		HttpUrl to = HttpUrl.get(server.trim());
		return HttpUrl.get(url).newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
	}

	public String download(Activity activity, Handler handler, String url) {
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		// With no network, the user sees a dialog and null is returned; the handler gets no
		// message in this case.
		if (!AppUtils.isNetworkConnected(activity)) {
			new AppUtils().showMessageDialog(activity, activity.getString(R.string.no_internet_connection));
			return null;
		}

		if (url == null || url.trim().isEmpty()) {
			return null;
		}

		Request request;
		Response response;
		OkHttpClient client = new OkHttpClient();
		okhttp3.Request.Builder requestBuilder;

		requestBuilder = new okhttp3.Request.Builder().url(serverUrl(url));
		requestBuilder.method("GET", null);

		request = requestBuilder.build();
		try {
			// The call blocks until the response arrives, so download has to be called off the
			// main thread.
			response = FirebasePerfOkHttpClient.execute(client.newCall(request));
			if (!response.isSuccessful()) {
				String msg = response.code() + ":" + response.message();
				Log.e("Taiwan_Pharmacy", msg);
				response.close();
				return null;
			}

			// string() reads the whole body. An empty body falls through to the final return null,
			// the same result as a failure.
			String body = response.body().string();
			if (!body.equals("")) {
				return body;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Taiwan_Pharmacy", "" + e.getMessage());
			// Only exceptions reach the handler; a bad HTTP status is reported through the log
			// alone.
			if (handler != null) {
				Message m = new Message();
				m.what = 152043537;
				m.obj = "error: " + e.getLocalizedMessage();
				handler.sendMessage(m);
			}
		}
		return null;
	}
}
