package com.brarelix.sdk.base.stat;

import java.io.Serializable;

/**
 * One stat hit: its type, the URL it goes to, the stat it names and an index.
 */
public class StatEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String type;

	public final String url;

	public final String statName;

	public final int index;

	public StatEvent(String type, String url, String statName, int index) {
		this.type = type;
		this.url = url;
		this.statName = statName;
		this.index = index;
	}
}
