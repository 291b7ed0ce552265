/*
 * Builds the game login URL: the channel and game ids read as integers from manifest meta-data
 * form the path, and the map's entries, URL-encoded as UTF-8, form the query in the map's
 * iteration order.
 */
package com.bravovik.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class GameUrlFactory {

	public static String createLogin(Context context, Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			// URLEncoder turns a space into '+' and '&' into %26, so the entry nick="a b&c"
			// becomes nick=a+b%26c.
			query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
		}
		ManifestMetaData metaData = ManifestMetaData.getInstance();
		return "https://passport.game-portal.example/channel/" + metaData.getInt(context, "LEYY_CHANNEL_ID")
				+ "/game/" + metaData.getInt(context, "LEYY_GAME_ID") + "?" + query;
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
