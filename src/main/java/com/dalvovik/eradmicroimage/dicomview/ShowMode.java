/*
 * Turns a mode number into grid rows, grid columns, an append flag, a synchronous flag and a
 * scaler count. Modes 0–3 are 3 rows by 4 columns with every mix of the two flags. Modes 4–5 are 6
 * by 2, and mode 6 and any unknown number give 12 by 1. Every grid holds 12 cells.
 */
package com.dalvovik.eradmicroimage.dicomview;

public class ShowMode {
	public int m_nShowMode;
	public int m_nRows;
	public int m_nCols;
	public boolean m_bAppend;
	public boolean m_bSynchronous;
	public int  m_nScalerCount;
	public ShowMode(int nShowMode)
	{
		// Every case assigns all five layout values, so these first defaults only matter before
		// the switch runs.
		m_nShowMode=0;
		m_nRows=0;
		m_nCols=0;
		m_bAppend=false;
		m_bSynchronous=false;
		m_nScalerCount=0;
		m_nShowMode=nShowMode;
		
		// Example: mode 3 gives 3 rows, 4 columns, append true, synchronous true and 2 scalers.
		switch(m_nShowMode)
		{
		case 0:  //E_ECG_SHOW_3CHX4:
			m_nRows=3;
			m_nCols=4;	
			m_bAppend=false;
			m_bSynchronous=false;
			m_nScalerCount=2;
			break;
		case 1: //E_ECG_SHOW_3CHX4_APPEND:
			m_nRows=3;
			m_nCols=4;		
			m_bAppend=true;
			m_bSynchronous=false;
			m_nScalerCount=2;
			break;
		case 2: //E_ECG_SHOW_3CHX4_SYN:
			m_nRows=3;
			m_nCols=4;
			m_bAppend=false;
			m_bSynchronous=true;
			m_nScalerCount=2;
			break;
		case 3: //E_ECG_SHOW_3CHX4_SYN_APPEND:
			m_nRows=3;
			m_nCols=4;
			m_bAppend=true;
			m_bSynchronous=true;
			m_nScalerCount=2;
			break;
		case 4: //E_ECG_SHOW_6CHX2:
			m_nRows=6;
			m_nCols=2;
			m_bAppend=false;
			m_bSynchronous=false;
			m_nScalerCount=2;
			break;
		case 5: //E_ECG_SHOW_6CHX2_SYN:
			m_nRows=6;
			m_nCols=2;
			m_bAppend=false;
			m_bSynchronous=true;
			m_nScalerCount=2;
			break;
		// The 12-by-1 layout is the only one with a scaler count of 1.
		case 6: //E_ECG_SHOW_12CHX1:
			m_nRows=12;
			m_nCols=1;
			m_bAppend=false;
			m_bSynchronous=false;
			m_nScalerCount=1;
			break;
		// Negative numbers and numbers above 6 fall back to the same values as mode 6.
		default:
			m_nRows=12;
			m_nCols=1;
			m_bAppend=false;
			m_bSynchronous=false;
			m_nScalerCount=1;
			break;
			}		
		}		

}
