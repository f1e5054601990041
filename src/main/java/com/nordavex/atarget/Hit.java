/*
 * Holds one hit on the target as public mutable fields: position, score, time values, hit index,
 * gun and zone.
 */
package com.nordavex.atarget;

// jeden zasah terce
public class Hit
{
	public int X;
	public int Y;
	public double points;
	public long cas;
	public int hit;
	public long difftime;
	public int gun;
	public int zona;

	/**
	 * Both Long arguments are unboxed into long fields, so passing null throws a
	 * NullPointerException.
	 */
	public Hit(int x, int y, double kruhy, Long cas, int hit, Long difftime, int gun, int zona)
	{
		this.X = x;
		this.Y = y;
		this.points = kruhy;
		this.cas = cas;
		this.hit = hit;
		this.difftime = difftime;
		this.gun = gun;
		this.zona = zona;
	}
}
