/*
 * Turns an image URL into a local file name: the last path segment with a prefix, lowercased. It
 * returns null unless the url is valid and the name has a dot and ends in png, jpg, jpeg, gif or
 * bmp.
 */
package com.brarelix.sdk.base.tool;

import com.brarelix.sdk.base.log.Logger;

public class ImageNames {

	private static final String tag = ImageNames.class.getSimpleName();

	/**
	 * 根据服务器端的图片地址，生成本地存放的图片名称
	 * 
	 * @param url
	 * @param pre
	 * @return 如果生成失败，则返回null
	 */
	public final static String getImageName(String url, String pre) {
		Logger.debug(tag, "getImageName");
		if (CommonUtils.isValidUrl(url)) {
			String[] split = url.split("/");
			if (split == null || split.length == 0)
				return null;
			// For example, pre img_ with .../Logo.PNG gives img_logo.png.
			String fileName = pre + split[split.length - 1];
			fileName = fileName.toLowerCase();
			if (fileName.indexOf('.') != -1 && isImage(fileName))
				return fileName;
		}
		return null;
	}

	/**
	 * Checks only the ending and relies on getImageName having lowercased the name first.
	 */
	private static boolean isImage(String fileName) {
		return fileName.endsWith("png") || fileName.endsWith("jpg")
				|| fileName.endsWith("jpeg") || fileName.endsWith("gif")
				|| fileName.endsWith("bmp");
	}

}
