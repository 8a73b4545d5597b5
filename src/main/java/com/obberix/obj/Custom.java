/*
 * Plain holder for one custom ad's text, link, image URLs, type and drawable.
 */
package com.obberix.obj;

import android.graphics.drawable.Drawable;

public class Custom {
	public String description;
	public String link;
	
	public String imageLink;
	// 480*75
	public String imageLink480x75;
	
	public int type;

	public Drawable image;
}
