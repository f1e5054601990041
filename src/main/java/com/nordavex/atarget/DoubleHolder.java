/*
 * Wraps one mutable public double, so a method can set a value its caller reads afterwards.
 */
package com.nordavex.atarget;

public class DoubleHolder {
		  public double dval;
		}
