package com.brarelix.sdk.base.tool;

import android.content.Context;
import android.content.res.Resources;
import android.webkit.URLUtil;

import java.io.File;

public final class CommonUtils {

	/**
	 * True for an http or https address; false for null or "".
	 */
	public static final boolean isValidUrl(String url) {
		return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
	}

	/**
	 * dp to px by the system display density.
	 */
	public static final int dp(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Joins the parts with one separator between them, never two.
	 */
	public static final String joinPath(String... parts) {
		StringBuilder path = new StringBuilder();
		for (String part : parts) {
			if (part == null) {
				continue;
			}
			boolean sep = path.length() > 0 && path.charAt(path.length() - 1) == File.separatorChar;
			if (sep && part.startsWith(File.separator)) {
				part = part.substring(1);
			} else if (!sep && path.length() > 0 && !part.startsWith(File.separator)) {
				path.append(File.separatorChar);
			}
			path.append(part);
		}
		return path.toString();
	}

	/**
	 * The parts one after another, with nothing between them.
	 */
	public static final String joinStrings(String... parts) {
		StringBuilder result = new StringBuilder();
		for (String part : parts) {
			result.append(part);
		}
		return result.toString();
	}

	/**
	 * The id of the app's resource of that type and name; 0 when it has none.
	 */
	public static final int getResourceId(Context context, String defType, String name) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	/**
	 * The query part that names a stat type on a stat URL.
	 */
	public static final String getStatUrl(int type) {
		return "stat=" + type;
	}
}
