/*
 * One ration entry from the ad configuration, holding its ids, type, name, weight and priority.
 * The fields start as empty strings or zero.
 */
package com.obberix.obj;

//广告配置信息中的ration信息
public class Ration implements Comparable<Ration> {
	public String nid = "";
	public int type = 0;
	public String name = "";
	public double weight = 0;
	// Ration AID
	public String key = "";
	// Ration 广告位ID
	public String key2 = "";
	public int priority = 0;

	/**
	 * Sorts by priority in ascending order, so lower numbers come first; equal priorities compare
	 * as 0.
	 */
	public int compareTo(Ration ration) {
		int pri = ration.priority;
		return (this.priority < pri ? -1
				: (this.priority > pri ? 1 : 0));
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Ration: ");
		buf.append("\tNID: " + nid);
		buf.append("\tType: " + type);
		buf.append("\tName: " + name);
		buf.append("\tKeyAid: " + key);
		buf.append("\tPositionAid: " + key2);
		buf.append("\tWeight: " + weight);
		buf.append("\tPriority: " + priority);
		return buf.toString();
	}
}
