/*
 * Plain holder for two points and three long values, with no behavior.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.graphics.Point;

public class Rectangles {
	public Point ptPointA;
	public Point ptPointB;
	public long m_nMax;
	public long m_nMin;
	public long m_nValue;
}
