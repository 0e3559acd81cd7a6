/*
 * Holds a start and end value plus a go flag.
 */
package com.mellerel.RainbowAlarm;

public class Stendi {
	long start;
	long end;
	boolean go;
	
	public Stendi(long start,long end,boolean go){
		this.start=start;
		this.end=end;
		this.go=go;
	}
}
