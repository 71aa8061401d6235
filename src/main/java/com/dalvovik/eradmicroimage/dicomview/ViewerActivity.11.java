package com.dalvovik.eradmicroimage.dicomview;
import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import com.dalvovik.eradmicroimage.help.MyApplication;

import java.io.File;
import java.util.ArrayList;

public class ViewerActivity extends Activity {

  private DrawImageView DIVImage = null;      // 当前绘图视图类实例

  private ArrayList<Series> seriesArrayList = null;        // 序列列表
  private int m_nBaseSeriesIndex = 0;
  private int ImagesTouchCount = 0;
  private Point m_ptLDown;
  private Point m_ptLUp;
  private Point m_ptLMove;
  private ArrayList<DrawImageView> DIVSeriesArrayLayout = null;      // 全部绘图视图类实例
  private View view;
  private static int  STATUS;

  private static DicomFile dicomFile;
  private MyApplication mApp;

  private enum ImagesToolsType {
    ToolsNone, ToolsLine, ToolsAngle, ToolsArrow, ToolsRectangle, ToolsEllipse, ToolsWLRect, ToolsText, ToolsProbe
  }

  private float m_scoutPosx = 0;
  private float m_scoutPosy = 0;
  private float m_scoutPosz = 0;

  private void AngleMeasure(boolean bMove) {
    if (ImagesTouchCount == 0) {
      if (DIVImage.m_aryAngles == null) {
        DIVImage.m_aryAngles = new ArrayList<>(); // 角度列表
      }

      Angles pAngleTemp = new Angles();
      Point pt = new Point();
      pt.x = m_ptLDown.x - DIVImage.getLeft();
      pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;
      pAngleTemp.ptPointA = pt;
      pAngleTemp.ptPointB = pt;
      pAngleTemp.ptPointC = pt;
      DIVImage.m_aryAngles.add(pAngleTemp);

      ImagesTouchCount = 1;
    } else if (ImagesTouchCount == 1) {
      if (DIVImage.m_aryAngles == null) {
        return;
      }
      int n = DIVImage.m_aryAngles.size();
      if (n <= 0) {
        return;
      }
      Angles pAngleTemp = DIVImage.m_aryAngles.get(n - 1);
      Point pt = new Point();
      pt.x = m_ptLDown.x - DIVImage.getLeft();
      pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;

      if (pAngleTemp == null) {
        return;
      }

      pAngleTemp.ptPointB = pt;
      if (!bMove) {
        ImagesTouchCount = 2;
      }
    } else if (ImagesTouchCount == 2) {
      if (DIVImage.m_aryAngles == null) {
        return;
      }

      int n = DIVImage.m_aryAngles.size();
      if (n <= 0) {
        return;
      }
      Angles pAngleTemp = DIVImage.m_aryAngles.get(n - 1);
      Point pt = new Point();
      pt.x = m_ptLDown.x - DIVImage.getLeft();
      pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;

      if (pAngleTemp == null) {
        return;
      }

      pAngleTemp.ptPointC = pt;

      if (!bMove) {
        ImagesTouchCount = 0;
      }
    }
  }

  private void RectangleMeasure(boolean bMove) {
    Point pt;
    if (ImagesTouchCount == 0) {
      if (DIVImage.m_aryRectangles == null) {
        DIVImage.m_aryRectangles = new ArrayList<>(); // 矩形列表
      }

      Rectangles pRectTemp = new Rectangles();
      pt = new Point();
      pt.x = m_ptLDown.x - DIVImage.getLeft();
      pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;
      pRectTemp.ptPointA = pt;
      pRectTemp.ptPointB = pt;
      DIVImage.m_aryRectangles.add(pRectTemp);

      ImagesTouchCount = 1;
    } else if (ImagesTouchCount == 1) {
      if (DIVImage.m_aryRectangles == null) {
        return;
      }

      int n = DIVImage.m_aryRectangles.size();
      if (n <= 0) {
        return;
      }
      Rectangles pRectTemp = DIVImage.m_aryRectangles.get(n - 1);
      pt = new Point();
      pt.x = m_ptLDown.x - DIVImage.getLeft();
      pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;

      if (pRectTemp == null) {
        return;
      }

      pRectTemp.ptPointB = pt;
      if (!bMove) {
        ImagesTouchCount = 0;
      }
    }

  }

  private void RectanglePix(boolean bMove) {
    Point pt;

    if (ImagesTouchCount == 0) {
      DIVImage.m_pRectPix = new RectanglesPix();
      pt = new Point();
      pt.x = m_ptLDown.x - DIVImage.getLeft();
      pt.y = m_ptLDown.y - DIVImage.getTop() - STATUS;

      DIVImage.m_pRectPix.ptPointA = pt;
      DIVImage.m_pRectPix.ptPointB = pt;
      ImagesTouchCount = 1;
    } else if (ImagesTouchCount == 1) {
      if (DIVImage.m_pRectPix == null) {
        return;
      }
      pt = new Point();
      if (bMove) {
        pt.x = m_ptLMove.x - DIVImage.getLeft();
        pt.y = m_ptLMove.y - DIVImage.getTop() - STATUS;
      } else {
        pt.x = m_ptLUp.x - DIVImage.getLeft();
        pt.y = m_ptLUp.y - DIVImage.getTop() - STATUS;

        ImagesTouchCount = 0;
        DIVImage.m_pRectPix.m_bOver = true;

        System.out.println("---Up x=" + String.valueOf(pt.x) + "---y="
            + String.valueOf(pt.y) + "\n");
      }
      DIVImage.m_pRectPix.ptPointB = pt;
    }

    if(DIVImage != null){
      DIVImage.postInvalidate();
    }
  }

  public void CalMoveDistance(float Posx, float Posy, float Posz){
    m_scoutPosx = Posx;
    m_scoutPosy = Posy;
    m_scoutPosz = Posz;
    for(int i=0;i<4;i++){
      DrawImageView divimage= null;
      divimage =  DIVSeriesArrayLayout.get(i);

      if(!divimage.m_bViewSelected){
        if(i<DIVSeriesArrayLayout.size() && m_nBaseSeriesIndex+i <seriesArrayList.size()){
          Series series = seriesArrayList.get(m_nBaseSeriesIndex + i);
          int nIndexFiles = divimage.LoadReverseMove(series, Posx, Posy, Posz);
          System.out.println("ceshi:-----nIndexFiles=" + String.valueOf(nIndexFiles));
          series.nIndexFiles =nIndexFiles;
          divimage.m_bReverseMove = true;
          divimage.m_strImageFile = series.local_files.get(nIndexFiles);
          StringBuffer ImageJgpName = new StringBuffer();
          ImageJgpName.append(getFilesDir()+"/dicomImage/test");
          ImageJgpName.append(String.valueOf(i));
          ImageJgpName.append(".jpg");
          divimage.m_strImageJpg = ImageJgpName.toString();
          File file = new File(ImageJgpName.toString());
          if (file.exists()) {
            file.delete();
          }
          ImagePatInfo imagePatInfo = new ImagePatInfo();
          imagePatInfo.m_nLevel = series.nLevel;
          imagePatInfo.m_nWidth = series.nWidth;
          imagePatInfo.m_nLevelOffset = series.nLevelOffset;
          imagePatInfo.m_nWidthOffset = series.nWidthOffset;
          dicomFile.Open(series.local_files.get(nIndexFiles), ImageJgpName.toString(), imagePatInfo);
          divimage.m_ImagePatInfo = imagePatInfo;
          // 更新界面
          divimage.postInvalidate();
        }
      }
    }

  }

  @Override
  public void onDestroy()
  {
    System.out.println("ceshi    ------onDestroy");
    super.onDestroy();
  }

  public static String Decode(String mtext) {//解码
    StringBuffer HexSection = new StringBuffer();
    StringBuffer TailSection = new StringBuffer();
    int Flag = Integer.parseInt(mtext.substring(0,1));
    long Shift_Key = Flag + 3L;
    long Num_Section = Shift_Key;
    for (int i = 1; i < mtext.length(); i++) {
      //循环的目的就是将字符串解密后再16进制转换为字符串, "SectionNumber"是截取加密文本中每个字符(hex解密前)
      int SectionNumber = Integer.valueOf(mtext.substring(i,i+1),16);
      //这里就是hex解密的改变key值的过程
      SectionNumber = SectionNumber - (int)Shift_Key;
      Shift_Key = Shift_Key - 1;
      if (Shift_Key == 1) {//把key还原成一开始key的值
        Shift_Key = Num_Section;
      }
      if (SectionNumber < 0) {//注意字符的值不能小于0
        SectionNumber = SectionNumber + 16;
      }
      //toHexString是得到对应ascii码的16进制(除了位数是奇数时,估计得到时十六进制数前边是不会出现"0").toUpperCase是字符转换为大写,与加密时对应
      String Section_Encode = Integer.toHexString(SectionNumber).toUpperCase();
      HexSection.append(Section_Encode);
    }
    int Num = HexSection.length();
    //示例16进制解密后是“416C61”,对16进制两两截取,得到ascii码对应的字符
    for (int j = 0; j < Num; j = j+2) {
      String text = HexSection.substring(j,j+2);
      int bMapped = Integer.valueOf(text,16);
      String bMappedString=String.valueOf((char)bMapped);
    //在输出的字符串TailSection后追加新的字符
    TailSection.append(bMappedString);
    }
    return TailSection.toString();
  }

  public static String Encode(String mtext) {//加密
    StringBuffer HexSection = new StringBuffer();
    StringBuffer TailSection = new StringBuffer();
    for (int d = 0; d < mtext.length(); d++) {
      //将字符转换成16进制,然后将16进制小写转换成大写
      HexSection.append(Integer.toHexString((int)mtext.charAt(d)).toUpperCase());
    }
    Long MaxINT = Long.valueOf("7fffffff",16);
    Long ShitKey = (long) ((9.0*Math.random())/MaxINT);
    Long ForKey = ShitKey;
    TailSection.append(String.valueOf(ShitKey));//利用随机数得到一位密钥
    //shift_key表示从第(1~shift_key)位取字符,num表示每个shift_key循环过后next_shift_key=num
    ShitKey = ShitKey + 3;
    Long Num = ShitKey;
    //Num_Section表示HexSection的长度
    int Num_Section = HexSection.length();
    for (int k = 0; k < Num_Section; k++) {
      //hex表示从HexSection中截取的一位,示例:41,6C,61
      String hex = HexSection.substring(k,k+1);
      //hexcode表示hex对应的数值
      int HexCode = Integer.valueOf(hex,16);
      int EncodeNum = (int)(HexCode + ShitKey);
      ShitKey = ShitKey - 1;
        if (ShitKey == 1) { //为了将Hex截取的个数划分成一组一组组成循环数组
          ShitKey = Num;
        }
        //加密
        if (EncodeNum > 15) {
          EncodeNum = EncodeNum - 16;
        }
        String MapCode = Integer.toHexString(EncodeNum).toUpperCase();
        TailSection.append(MapCode);
      }
    return TailSection.toString();//返回加密字符串
    }

  public String GetLoginCode() {
    return mApp.getDoctorCode() == null? "" : mApp.getDoctorCode();
  }

  public String GetLoginName() {
    return mApp.getDoctorName() == null? "" : mApp.getDoctorName();
  }
}
