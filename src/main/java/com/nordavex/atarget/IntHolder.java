package com.nordavex.atarget;

//uziti sekce: IntHolder ival = new IntHolder();
public class IntHolder
{
	public int ival;
}
