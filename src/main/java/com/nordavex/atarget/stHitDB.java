/*
 * Plain data holder for one hit record; every field is a public String without parsing or
 * validation, so unset fields stay null.
 */
package com.nordavex.atarget;

public class stHitDB {

	public String linenum;
	public String x;
	public String y;
	public String difftime;
	public String hittime;
	public String points;
	public String gun;
	public String round;
	public String shooting;
	public String shoot_place;
	public String target;
	public String hit;
	public String hits;
	public String zona;
	public String acttime;

}
