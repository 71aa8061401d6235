/*
 * Plain holder for three points and three float angle values, with no behavior of its own.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.graphics.Point;

public class Angles {
	public Point ptPointA;
	public Point ptPointB;
	public Point ptPointC;
	public float m_dStartAngle;
	public float m_dSweepAngle;
	public float m_fAngleDegree;	
}
