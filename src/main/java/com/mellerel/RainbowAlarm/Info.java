/*
 * Base for info sources: load gathers data, getPhrase returns text.
 */
package com.mellerel.RainbowAlarm;

public abstract class Info {
	
	abstract public void load();
	
	abstract public String getPhrase();
	

}
