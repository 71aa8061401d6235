package com.dalvovik.eradmicroimage.dicomview;

/**
 * One find result; all fields stay null until set.
 */
public class FindPatInfo {
	public String m_strStudyNO;//检查号
	public String m_strPatName;//病人姓名
	public String m_strPatID;//病人的ID号
	public String m_strStudyDate;//检查日期
	public FindPatInfo()
	{
		m_strStudyNO=null;
		m_strPatName=null;//病人姓名
		m_strPatID=null;//病人的ID号
		m_strStudyDate=null;//检查日期		
	}
}
