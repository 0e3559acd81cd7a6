/*
 * Stand-in for the Facebook SDK 3 Request, which no registry serves: a small Graph client. It GETs
 * the graph path at the base URL in the system property graph.url and hands the JSON answer to
 * the callback on the main thread. With no graph.url set, the request fails as if offline.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONObject;
import org.jsoup.Jsoup;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	private final String graphPath;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public void executeAsync() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				GraphObject graphObject = null;
				String base = System.getProperty("graph.url");
				try {
					if (base != null) {
						final JSONObject json = new JSONObject(Jsoup.connect(base + graphPath)
								.ignoreContentType(true).execute().body());
						graphObject = new GraphObject() {
							public JSONObject getInnerJSONObject() {
								return json;
							}
						};
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Response response = new Response(graphObject);
				mainHandler.post(new Runnable() {
					public void run() {
						callback.onCompleted(response);
					}
				});
			}
		}.start();
	}
}
