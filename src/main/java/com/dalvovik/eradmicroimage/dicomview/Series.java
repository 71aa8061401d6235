/*
 * Holds one series: its window settings, with width defaulting to -1, and lists of local paths,
 * URLs and slice info. DownLoadImage reads url_files and strSeriesName. The lists start null and
 * must be assigned before use.
 */
package com.dalvovik.eradmicroimage.dicomview;

import java.util.List;

public class Series {
	public int	nIndexFiles=0;
	public int	nWidth=-1;//窗宽参数
	public int	nLevel=0;//窗位参数
	public int	nLevelOffset=0;//窗位偏移
	public int	nWidthOffset=0;//窗宽偏移
	public int	m_nImageIndex=0;
	public boolean	m_bOne=false;
	public List<String> local_files;//文件地址
	public List<String> url_files;//文件地址
	public List<SliceStruct> local_imageInfo;//图像信息结构
	public String strSeriesName;
}
