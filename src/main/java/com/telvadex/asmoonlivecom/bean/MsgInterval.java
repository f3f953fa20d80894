/*
 * Groups a start, an end and an interval as public ints, read and written directly without
 * accessors.
 */
package com.telvadex.asmoonlivecom.bean;

public class MsgInterval {

	public int stratTime;
	public int endTime;
	public int interval;

	public MsgInterval() {
		super();
	}

}
