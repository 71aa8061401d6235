/*
 * Holds one scaler's count, start point and three flags, all zero or false after construction.
 */
package com.dalvovik.eradmicroimage.dicomview;

public class ShowScaler {
	public int m_nScalerCount;
	public int m_nStartX;
	public int m_nStartY;
	public boolean m_bScalerLimb;
	public boolean m_bScalerChest;
	public boolean m_bScalerAppend;

	public ShowScaler(){
		m_nScalerCount=0;
		m_nStartX=0;
		m_nStartY=0;
		m_bScalerLimb=false;
		m_bScalerChest=false;
		m_bScalerAppend=false;
	}
	
}
