/*
 * Gives Java access to native code. The static block loads four native libraries when the class is
 * first initialised. Every method here is declared native, so all the work happens inside those
 * libraries, and the Java side only passes paths, settings and holder objects in.
 */
package com.dalvovik.eradmicroimage.dicomview;

import java.util.ArrayList;

public class DicomFile {
	 static {            
         // The libraries load in the order written. If any of them cannot be found,
         // System.loadLibrary throws an UnsatisfiedLinkError out of class initialisation, and
         // after that every later use of DicomFile fails.
         System.loadLibrary("iconv");  
         System.loadLibrary("xml2");
	     System.loadLibrary("Dcmtk");
	     System.loadLibrary("eRadMicroImage"); 
	 }
	 public native String RegisterCodecs();
	 public native String Open(String pathName,String UID,ImagePatInfo pPatInfo);
	 public native String OpenMFrames(String pathName,String UID);
	 public native String hello(ImagePatInfo pPatInfo);	
	 public native ArrayList<ECGChannel> GetECGInfo(String pathName);
	 public native String SliceTag(String pathName,SliceStruct pSlice);
	 /**
	  * GetFramesCount and GetPixValue take no path, so whatever they read must come from state the
	  * native side kept from an earlier call.
	  */
	 public native int GetFramesCount();	
	 public native int GetPixValue(long nIndex);
	 
	 public native String StoreSCPService(String strAETitle,int nPort);
	 public native String CloseStoreSCP();
	 public native String SetOutputDirFind(String strPath);
	 public native String SetOutputDirMove(String strPath);
	 public native String EchoNetwork(String strAETitle,String strHost,int nPort,String strHostID);
	 public native String MoveSCUService(String strAECaller,String strHostCaller,int nPortCaller,String strAEMaker,int nLocalPort,String strHostID,String strStudyNO,String strPath);
	 public native void GetFindPatInfo(String strFileNames,FindPatInfo pInfoPat);
	 public native boolean FindSCUService(String strAETitle,String strHost,int nPort,String strHostid,String strName,String strId,String strStudyDate,String strModality);
  	 public native String GetTestString();
	 public native void SetQMStudyRoot();
	 public native void SetQMPatientRoot();
}
