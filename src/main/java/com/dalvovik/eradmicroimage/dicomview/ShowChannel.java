/*
 * Holds settings for one displayed channel. The constructor zeroes every number, clears the flag,
 * and leaves the rectangle and result array null.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.graphics.Rect;

public class ShowChannel {
	public boolean m_bAppend;
	public int m_nChannel;
	public int m_nStartX;
	public int m_nStartY;
	public int m_nOffset;
	public int m_nLength;
	public Rect m_rectRange;
	public double []m_lpResult;
	
	public ShowChannel()
	{
		m_bAppend=false;
		m_nChannel=0;
		m_nStartX=0;
		m_nStartY=0;
		m_nOffset=0;
		m_nLength=0;
		m_rectRange=null;
		m_lpResult=null;		
	}
}
