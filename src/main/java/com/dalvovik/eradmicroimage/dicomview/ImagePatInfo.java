/*
 * Holder that DicomFile.Open and hello receive as an argument. The constructor sets the defaults:
 * null strings, window width -1, other numbers 0, pixel spacing 1 and rescale slope 1.
 */
package com.dalvovik.eradmicroimage.dicomview;

public class ImagePatInfo {
	public ImagePatInfo()
	{
		m_strPatID=null;
		m_strPatName=null;
		m_strSeriesNum=null;
		m_strImageNum=null;
		m_strSex=null;
		m_strAge=null;
		m_strInstitution=null;
		m_strModality=null;
		m_nLevel=0;
		// -1 lies outside any real window width, so a width read from an image can be told apart
		// from this default.
		m_nWidth=-1;
		m_nLevelOffset=0;
		m_nWidthOffset=0;
		m_nCols=0;
		m_nRows=0;
		m_nBitsCount=0;
		// Spacing 1 in both directions makes one pixel count as one unit until real spacing values
		// are stored.
		m_fPixelSpacingX=1;
		m_fPixelSpacingY=1;
		m_fRescaleIntercept=0;
		// With slope 1 and intercept 0, the DICOM rescale value × slope + intercept leaves stored
		// pixel values unchanged.
		m_fRescaleSlope=1;
		m_strPatientPos=null;
		m_pRowData=null;		
	}
	public String m_strPatID;//病人的ID号
	public String m_strPatName;//病人姓名	
	public String m_strSeriesNum;//序列号
	public String m_strImageNum;//图像的编号，Series上的第几张图像
	public String m_strSex;//病人的性别
	public String m_strAge;//病人的年龄
	public String m_strInstitution;//医院名
	public String m_strModality;//图像的模态
	public int m_nLevel;//影像的窗位
	public int m_nWidth;//影像的窗宽
	public int m_nLevelOffset;//影像的窗位偏移
	public int m_nWidthOffset;//影像的窗宽偏移
	public int m_nCols;//列数
	public int m_nRows;//行数
	public int m_nBitsCount;//每像素位数
	public float m_fPixelSpacingX;//X方向比例
	public float m_fPixelSpacingY;//Y方向比例
	public float m_fRescaleIntercept;
	public float m_fRescaleSlope;
	public String m_strPatientPos;
	public byte[] m_pRowData;	
}
