/*
 * Plain holder for two points and a boolean flag, with no behavior.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.graphics.Point;

public class RectanglesPix {
	public Point ptPointA;
	public Point ptPointB;
	public boolean m_bOver;
	
}
