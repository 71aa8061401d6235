/*
 * Downloads the files of one series over HTTP on a background thread. Each file is saved as <files
 * dir>/dicomImage/<study>/<series>/<10000+index>.DCM. The constructor fixes the series, the study
 * and the single-file choice. setStartInterval may then choose which indexes to visit, and
 * DownLoadStart runs the loop. Each file that downloads with at least one byte is handed to
 * m_viewer on the UI thread.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DownLoadImage {
	private Series m_pSeries=null;
	private String m_strStudyNO=null;
	/**
	 * When m_bOne is true, the loop fetches only the index in m_nIndex and skips all others.
	 */
	private boolean m_bOne=false;
	private int m_nIndex=0;
	public List<String> m_strFilesAry=null;
	public ViewerActivity m_viewer=null;
	/**
	 * Defaults of 0 and 1 visit every index in url_files.
	 */
	private int m_nStart=0;
	private int m_nInterval=1;
	private Context context = null; //上下文   
	
	public DownLoadImage(Context context,Series pSeries,String strStudyNO,boolean bOne,int nIndex){
		this.context=context;
		m_pSeries=pSeries;
		m_strStudyNO=strStudyNO;
		m_bOne=bOne;
		m_nIndex=nIndex;
		
	}
	
	/**
	 * Sets start index and step for DownLoadStart; nInterval must be at least 1, since 0 keeps the loop on
	 * one index forever.
	 */
	public void setStartInterval(int nStart,int nInterval){
		m_nStart=nStart;
		m_nInterval=nInterval;		
	}
	
	public void DownLoadStart(){
		//启动线程下载
        new Thread() {  
            @Override  
            public void run() {  
                try {                    
                    // The folder is never created here, so it must already exist. Otherwise
                    // FileOutputStream throws, and the outer catch ends the whole loop.
                    StringBuffer strpath=new StringBuffer();
        	    	String strSeriesNO=null;
        	    	strpath.append(context.getFilesDir());
        	    	strpath.append("/dicomImage/");
        	    	strpath.append(m_strStudyNO);
        	    		
        	    	strpath.append("/");
        	    	strSeriesNO=m_pSeries.strSeriesName;    		        				    		
        			strpath.append(strSeriesNO);
        	    	      	    	
        	    	int i=0;        	    			
					int nSize=m_pSeries.url_files.size();
					// Example: m_nStart 1 and m_nInterval 2 over five URLs visit indexes 1 and 3.
					for(i=m_nStart;i<nSize;i+=m_nInterval){
						if(!m_bOne||m_nIndex==i){
							
							String urlStr=m_pSeries.url_files.get(i);
							// Index 3 becomes "10003.DCM". The offset gives names of equal length
							// for indexes below 90000, so they sort by name in index order.
							String fileName=String.valueOf(10000+i);
							String strLocalName=strpath+"/"+fileName+".DCM";
							File file=new File(strLocalName);
							// Only existence is checked, so a file already on disk is never
							// fetched again and never reported to the viewer again.
							if(!file.exists()){//文件不存在             
								HttpURLConnection conn = (HttpURLConnection)new URL(urlStr).openConnection();  
								// A non-200 response is only logged, and the loop moves on to the
								// next index.
								if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {  
									InputStream inputStream = conn.getInputStream();  
									OutputStream outputStream = new FileOutputStream(file);  
									byte[] buffer = new byte[4098];  
									int hasData = -1;  
									// Stays false when the stream ends before any byte arrives.
									boolean bneed=false;
									try {
									while((hasData=inputStream.read(buffer, 0, buffer.length))!=-1){  
										outputStream.write(buffer, 0, hasData);
										bneed=true;
									}
									} catch (IOException e) {
										// a part-written file would pass the exists check later
										outputStream.close();
										file.delete();
										throw e;
									}
									outputStream.close();  
									inputStream.close();  
									if(bneed!=true){//下载下来的文件长度等于0，删除文件
										file.delete();
									}else{
										// Handed to the UI thread, which owns the series lists; m_viewer must be set by
										// the caller before starting, as nothing here assigns it.
										m_viewer.runOnUiThread(new Runnable() {
											public void run() {
										m_viewer.AddFilesToSeries(m_pSeries.strSeriesName,strLocalName,m_bOne);
											}
										});
									}
								}else{
									System.out.println(urlStr+"---------连接失败-------");
								}  
							}
						}													
					}               
                } catch (Exception e) {  
                	// Any exception, from the network or from the file system, stops the loop at
                	// once, so the remaining indexes are not tried.
                	System.out.println("ceshi:"+"连接失败,请检查连接"); 
                }  
            }  
        }.start(); 
	}
}
