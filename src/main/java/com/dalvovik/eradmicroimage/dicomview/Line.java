/*
 * Plain holder for two points and a float length, with no behavior.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.graphics.Point;

public class Line {
	public Point ptPointA;
	public Point ptPointB;
	public float m_fLength;
	
}
