/*
 * Builds a news search RSS url from a query and the default locale, then loads it with RSSReader
 * in the background. The handler and mode are passed to the reader, so the reader can report
 * results. doInBackground skips mode 0 unless the device language is Chinese. When the task
 * returns false, onPostExecute sends a finished message 7340801 with the mode as arg1. When
 * loading throws, loadFeed itself posts an error message and the same finished message. The reader
 * is kept in a field so that onPostExecute can close it.
 */
package xyz.obviren.taiwan_pharmacy.e.d;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Locale;

import org.mcsoxford.rss.RSSReader;

public class GoogleNewsRssTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Sent as the num parameter, the number of items requested from the feed.
	 */
	private static int pageSize = 30;
	private Handler handler = null;
	private String query = "";
	private String url = null;
	private RSSReader reader = null;
	private int mode = 0;

	public GoogleNewsRssTask(Handler handler, String query, int mode) {
		this.handler = handler;
		this.query = query;
		this.mode = mode;
	}

	private static String buildSearchUrl(String query, String countryCode) {
		String searchUrl = null;
		if (query == null) {
			return null;
		}
		String q = query.trim();
		if (q.isEmpty()) {
			return null;
		}
		// Only spaces are replaced; the query text is otherwise inserted into the url as given.
		q = q.replaceAll(" ", "+");
		// Domain suffix from the default locale; US uses the bare domain.
		String countrySuffix = "." + Locale.getDefault().getCountry().toLowerCase();
		// For the US the suffix is dropped, so the host becomes the bare news.google.com.
		if (countrySuffix.equals(".us")) {
			countrySuffix = "";
		}

		// The host is built as "co" plus suffix for the listed countries, and "com" plus suffix
		// otherwise. Country jp gives news.google.co.jp, tw gives news.google.com.tw, and us gives
		// news.google.com. The query fills two path segments.
		searchUrl = "https://news.google"
				+ ((countrySuffix != null && !countrySuffix.isEmpty() && countrySuffix.equalsIgnoreCase(".jp"))
				|| countrySuffix.equalsIgnoreCase(".kr")
				|| countrySuffix.equalsIgnoreCase(".nz")
				|| countrySuffix.equalsIgnoreCase(".uz")
				|| countrySuffix.equalsIgnoreCase(".id")
				|| countrySuffix.equalsIgnoreCase(".uk")
				|| countrySuffix.equalsIgnoreCase(".th")
				|| countrySuffix.equalsIgnoreCase(".in")
				|| countrySuffix.equalsIgnoreCase(".za")
				|| countrySuffix.equalsIgnoreCase(".il")
				|| countrySuffix.equalsIgnoreCase(".cr")
				? ".co" : ".com")
				+ countrySuffix
				+ "/news/rss/explore/section/q/" + q + "/" + q;
		searchUrl += "?";
		searchUrl += "pz=1&cf=all";
		if (countryCode != null && !countryCode.isEmpty()) {
			searchUrl += "&ned=" + countryCode;
		}

		// Locale.toString gives language and country joined by an underscore, for example zh_TW.
		searchUrl += "&hl=" + Locale.getDefault().toString();

		searchUrl += "&sort=newest";
		searchUrl += "&output=rss&num=" + pageSize;

		searchUrl += "&as_maxm=2";

        return searchUrl;
	}

	private void loadFeed(String query, String countryCode, int mode) {
		url = buildSearchUrl(query, countryCode);
		if (url == null) {
            return;
        }

		try {
			reader = new RSSReader();
			// A false return stops quietly; no finished message is sent from here in that case.
			if (!reader.load(handler, url, mode)) {
				return;
			}
		} catch (Exception e) {
			if (handler != null) {
				Message m = new Message();
				m.what = 152043537;
				// For example, query "mask" with the exception message " timeout " gives
				// "(mask)timeout". When the exception has no message, its toString is used
				// instead.
				m.obj = "(" + query + ")" + (e.getLocalizedMessage() == null ? e.toString() : e.getLocalizedMessage().trim());
				handler.sendMessage(m);
				// The failed feed still counts as finished, so the others are listed.
				handler.sendMessage(handler.obtainMessage(7340801, mode, 0));
			}
			// Clearing the field keeps onPostExecute from closing the same reader a second time.
			if (reader != null) {
				reader.close();
				reader = null;
			}
			e.printStackTrace();
		}
	}

	// Runs in background thread.
	@Override
	protected Boolean doInBackground(Void... voids) {
		if (query == null || query.trim().isEmpty()) {
			return false;
		}

		String language = Locale.getDefault().getLanguage();
		// Mode 0 runs only for a Chinese device language, while every other mode runs regardless
		// of language.
		if (mode == 0 && !language.equalsIgnoreCase("zh")) {
			Log.d("Taiwan_Pharmacy", "bypass: " + mode + " not zh." );
		    return false;
		}

		String countryCode = Locale.getDefault().getCountry().toLowerCase();
		loadFeed(query, countryCode, mode);

		return true;
	}

	// Runs in UI thread.
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// False covers an empty query and the language bypass. On true, this method sends nothing
		// and only closes the reader.
		if (!result) {
			Message m = new Message();
			m.what = 7340801;
			m.arg1 = mode;
			handler.sendMessage(m);
		}
		// The reader is closed here, on the UI thread, after the background load has finished.
		if (reader != null) {
			reader.close();
			reader = null;
		}
	}
}
