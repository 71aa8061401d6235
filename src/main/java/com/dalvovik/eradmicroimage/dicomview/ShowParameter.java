/*
 * Holds display settings: mode, grid size, scaler and channel lists, two rectangles and two
 * offsets. The constructor picks E_ECG_SHOW_12CHX1 and leaves the lists and rectangles null until
 * they are assigned.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.graphics.Rect;

import java.util.ArrayList;

public class ShowParameter {
	static double MAXIMUM_PERMISSIBLE_ERROR=0.0001;
	/**
	 * These numbers match the case values in ShowMode's switch. They are not final, so code could
	 * reassign them.
	 */
	static int E_ECG_SHOW_3CHX4 = 0;
	static int E_ECG_SHOW_3CHX4_APPEND=1;
	static int E_ECG_SHOW_3CHX4_SYN=2;
	static int E_ECG_SHOW_3CHX4_SYN_APPEND=3;
	static int E_ECG_SHOW_6CHX2=4;
	static int E_ECG_SHOW_6CHX2_SYN=5;
	static int E_ECG_SHOW_12CHX1=6;
	public boolean m_bCalculate;
	public boolean m_bCalculateResult;
	public boolean m_bIcon;
	public int m_nShowMode;
	public int m_n5MMPixels;
	public int m_nCols;
	public int m_nRows;
	public ArrayList<ShowScaler> m_aryScaler;
	public ArrayList<ShowChannel> m_arySChannel;
	public Rect m_rectRange;
	public Rect m_rectImage;
	public double m_dblOffset;
	public double m_dblOffsetAppend;
	
	public ShowParameter()
	{		
		m_bCalculate=false;
		m_bCalculateResult=false;
		m_bIcon=false;
		// This default equals ShowMode's fallback, a 12-by-1 grid.
		m_nShowMode=E_ECG_SHOW_12CHX1;
		m_n5MMPixels=0;
		m_nCols=0;
		m_nRows=0;
		m_aryScaler=null;
		m_arySChannel=null;
		m_rectRange=null;
		m_rectImage=null;
		m_dblOffset=0.0;
		m_dblOffsetAppend=0.0;
	}
	
}
