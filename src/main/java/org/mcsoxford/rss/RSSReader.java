/*
 * Downloads the feed with OkHttp and pull-parses it, turning each item's title, link and pubDate
 * into a map. Each map is stored under its pubDate in epoch milliseconds, so the TreeMap handed to
 * NewsRepository runs oldest first. The response stays open in a field until close is called, and
 * a non-null handler gets a message carrying mode once the cache is filled.
 */
package org.mcsoxford.rss;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import xyz.obviren.taiwan_pharmacy.e.HttpFetcher;
import xyz.obviren.taiwan_pharmacy.news_rss.NewsRepository;

/**
 * Reads an RSS feed into NewsRepository's cache: one entry per item, keyed by its publication time.
 */
public class RSSReader {
	/**
	 * Shared with close; load leaves the body open.
	 */
	private Response response = null;

	/**
	 * Throws with a message when the fetch or the parse fails.
	 */
	public boolean load(Handler handler, String url, int mode) throws Exception {
		Request request = new Request.Builder().url(HttpFetcher.serverUrl(url)).build();
		response = new OkHttpClient().newCall(request).execute();
		if (!response.isSuccessful()) {
			throw new IOException("rss: " + response.code() + ":" + response.message());
		}

		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser take the encoding from the document.
		parser.setInput(response.body().byteStream(), null);
		// Locale.US lets English day and month names parse whatever the device locale is.
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		TreeMap<Long, HashMap<String, String>> items = new TreeMap<Long, HashMap<String, String>>();
		HashMap<String, String> item = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
				item = new HashMap<String, String>();
			} else if (event == XmlPullParser.START_TAG && item != null) {
				String name = parser.getName();
				if (name.equals("title")) {
					item.put("Title", parser.nextText().trim());
				} else if (name.equals("link")) {
					item.put("news_url", parser.nextText().trim());
				} else if (name.equals("pubDate")) {
					item.put("news_date", parser.nextText().trim());
				}
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
				// Two items with the same time keep only the later one; an item without pubDate
				// parses the text "null" and throws.
				items.put(rfc822.parse(String.valueOf(item.get("news_date"))).getTime(), item);
				item = null;
			}
		}
		NewsRepository.putCache(items);

		if (handler != null) {
			Message m = new Message();
			m.what = 7340801;
			m.arg1 = mode;
			handler.sendMessage(m);
		}
		return true;
	}

	public void close() {
		if (response != null) {
			response.close();
			response = null;
		}
	}
}
