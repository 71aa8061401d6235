/*
 * Holds one channel of the list that DicomFile.GetECGInfo returns. Most attributes are strings,
 * and the samples sit in a short array and a double array.
 */
package com.dalvovik.eradmicroimage.dicomview;

public class ECGChannel {
	public String m_chLabel;
	public String m_chSensitivity;
	public String m_chSCFactor;
	public String m_chBLine;
	public String m_chTSkew;
	public int m_nBitsStore;
	public String m_FLFrequency;
	public String m_FHFrequency;
	public String m_NFFrequency;
	public String m_strAcquisitionDT;
	public int m_nSamples;
	public String m_strFrequency;
	public String m_strWSInterpretation;
	public short []m_lpValue;
	public double []m_lpFilter;
	/**
	 * Every reference starts null and every count starts 0, so the arrays stay absent until
	 * something fills them.
	 */
	public ECGChannel()
	{		
		m_chLabel=null;
		m_chSensitivity=null;
		m_chSCFactor=null;
		m_chBLine=null;
		m_chTSkew=null;
		m_nBitsStore=0;
		m_FLFrequency=null;
		m_FHFrequency=null;
		m_NFFrequency=null;
		m_strAcquisitionDT=null;
		m_nSamples=0;
		m_strFrequency=null;
		m_strWSInterpretation=null;
		m_lpValue=null;
		m_lpFilter=null;
		
	}
}
