package com.dalvovik.eradmicroimage.dicomview;

import Decoder.BASE64Decoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewerActivity extends Activity {

    private MyApplication mApp;
    private View view;
    private String m_strStudyNO = null;
    private String m_strStudyUID = null;
    private List<ProgressBar> m_aryProgress = null;
    private List<TextView> m_aryTxtprog = null;
    private DrawImageView DIVImage = null;
    private ArrayList<Series> seriesArrayList = null;
    private ViewerActivity m_pViewer = null;
    private SeekBar imgseekbar = null;
    private int m_nBaseSeriesIndex = 0;
    private TextView m_textStatus = null;
    private FindPatAdapter findpatAdapter = null;
    private View framesView = null;
    private AlertDialog FramesDialog = null;
    private ProgressBar DIVProg = null;
    private List<String> m_MFramesJPGAry = null;
    private int m_nIndexMFrames = 0;
    private boolean m_bDownLoad = false;
    private boolean m_bNewIntent = false;

    private View.OnClickListener button_sliderleft_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DrawImageView DIVImage = ViewerActivity.this.DIVImage;
            Series m_Series = DIVImage.m_Series;
            if (m_Series.m_nImageIndex == 0) {
                m_Series.m_nImageIndex = m_Series.local_files.size() - 1;
            } else {
                m_Series.m_nImageIndex--;
            }
            ViewerActivity.this.imgseekbar.setProgress(m_Series.m_nImageIndex + 1);
            System.out.println("滑动在哪里3：" + (m_Series.m_nImageIndex + 1));
        }
    };

    private View.OnClickListener button_sliderright_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DrawImageView DIVImage = ViewerActivity.this.DIVImage;
            Series m_Series = DIVImage.m_Series;
            if (m_Series.local_files.size() - 1 > m_Series.m_nImageIndex) {
                m_Series.m_nImageIndex++;
            } else {
                m_Series.m_nImageIndex++;
                if ((m_Series.url_files.size() != 0) && (m_Series.m_nImageIndex <= (m_Series.url_files.size() - 1))) {
                    m_Series.m_bOne = true;
                    System.out.println("20190428ceshi  qingsao:" + String.valueOf(m_Series.m_nImageIndex));
                    DownLoadImage image = new DownLoadImage(ViewerActivity.this, m_Series, ViewerActivity.this.m_strStudyNO, true, m_Series.m_nImageIndex);
                    image.m_viewer = ViewerActivity.this.m_pViewer;
                    image.DownLoadStart();
                    ViewerActivity.this.DIVProg.setVisibility(View.VISIBLE);
                } else {
                    m_Series.m_nImageIndex = 0;
                }
            }
            ViewerActivity.this.imgseekbar.setProgress(m_Series.m_nImageIndex + 1);
            System.out.println("滑动在哪里4:" + String.valueOf(m_Series.m_nImageIndex));
            ViewerActivity.this.UpdateDrawImageView();
        }
    };

    private CompoundButton.OnCheckedChangeListener switch_autodelallimages = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences sharedPreferences = ViewerActivity.this.getSharedPreferences("SETTING_INFOS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("bAutoDelAllImages", isChecked);
            editor.apply();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String str = (String) msg.obj;
                    new AlertDialog.Builder(ViewerActivity.this).setTitle("提示").setMessage(str).setPositiveButton("确定", null).show();
                    break;
                }
                case 2: {
                    String strStatus = (String) msg.obj;
                    ViewerActivity.this.m_textStatus.setText(strStatus);
                    ViewerActivity.this.findpatAdapter.notifyDataSetChanged();
                    Log.i("Coder:", strStatus);
                }
                case 1: {
                    String strStatus = (String) msg.obj;
                    ViewerActivity.this.m_textStatus.setText(strStatus);
                    break;
                }
                case 3: {
                    @SuppressWarnings("unchecked")
                    List<Series> seriesArrayList = (List<Series>) msg.obj;
                    for (int i = 0; i < seriesArrayList.size(); i++) {
                        Series series = seriesArrayList.get(i);
                        String strFolder = String.valueOf(getFilesDir()) + "/dicomImage/" + m_strStudyNO + "/" + series.strSeriesName;
                        File folder = new File(strFolder);
                        if (isInsideFolder(new File(getFilesDir(), "dicomImage"), folder) && !folder.exists()) {
                            folder.mkdirs();
                        }
                    }
                    ResetImage(true);
                    LoadImage(m_strStudyNO, seriesArrayList);
                    for (int i = 0; i < seriesArrayList.size(); i++) {
                        Series series = seriesArrayList.get(i);
                        DownLoadImage downLoad = new DownLoadImage(ViewerActivity.this, series, m_strStudyNO, !m_bDownLoad, m_bDownLoad ? -1 : 0);
                        downLoad.m_viewer = m_pViewer;
                        downLoad.DownLoadStart();
                    }
                    break;
                }
                case 4: {
                    LoadImage(m_strStudyNO, null);
                    break;
                }
                case 5: {
                    ImageView m_ivDICOM = (ImageView) framesView.findViewById(R.id.imageJPG);
                    Bitmap bitmap = BitmapFactory.decodeFile(m_MFramesJPGAry.get(m_nIndexMFrames));
                    m_ivDICOM.setImageBitmap(bitmap);
                    TextView m_FramesText = (TextView) framesView.findViewById(R.id.framestext);
                    m_FramesText.setText("第" + String.valueOf(m_nIndexMFrames + 1) + "帧");
                    String txt = (String) msg.obj;
                    if (txt.equals("1")) {
                        if (null == FramesDialog) {
                            FramesDialog = new AlertDialog.Builder(ViewerActivity.this).setView(framesView).show();
                        } else {
                            FramesDialog.show();
                        }
                        DIVProg.setVisibility(View.GONE);
                    }
                    break;
                }
                case 6: {
                    String strSeriesName = (String) msg.obj;
                    int nCount = seriesArrayList.size();
                    if (nCount >= 5) {
                        nCount = 5;
                    }
                    for (int i = 0; i < nCount; i++) {
                        Series series = seriesArrayList.get(m_nBaseSeriesIndex + i);
                        if (series.strSeriesName.equals(strSeriesName)) {
                            ProgressBar m_proProgress = m_aryProgress.get(i);
                            TextView m_Txtprog = m_aryTxtprog.get(i);
                            int nfilesize = series.local_files.size();
                            int nurlsize;
                            if (series.url_files != null && series.url_files.size() > 0) {
                                nurlsize = series.url_files.size();
                            } else {
                                nurlsize = nfilesize;
                            }
                            if (nfilesize > nurlsize) {
                                nfilesize = nurlsize;
                            }
                            if (nurlsize > nfilesize && !series.m_bOne) {
                                m_proProgress.setVisibility(View.VISIBLE);
                            } else {
                                m_proProgress.setVisibility(View.INVISIBLE);
                                DIVProg.setVisibility(View.INVISIBLE);
                                series.m_bOne = true;
                            }
                            m_proProgress.bringToFront();
                            m_Txtprog.setText(String.valueOf(nfilesize) + "/" + String.valueOf(nurlsize));
                            if (DIVImage.m_Series != null && DIVImage.m_Series.strSeriesName == series.strSeriesName) {
                                if (DIVImage.m_Series.url_files != null) {
                                    imgseekbar.setMax(DIVImage.m_Series.url_files.size());
                                    imgseekbar.setProgress(DIVImage.m_Series.m_nImageIndex + 1);
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 7: {
                    String strSeriesNo = (String) msg.obj;
                    int nIndex = Integer.valueOf(strSeriesNo) - m_nBaseSeriesIndex;
                    if (nIndex < 5 && nIndex >= 0 && seriesArrayList.size() > 0) {
                        Series series = seriesArrayList.get(Integer.valueOf(strSeriesNo));
                        if (series != null) {
                            for (String fileName : series.local_files) {
                                System.out.println("---排序前-----20190430-----" + fileName);
                            }
                            Collections.sort(series.local_files);
                            for (String fileName : series.local_files) {
                                System.out.println("---排序后-----20190430-----" + fileName);
                            }
                            TextView m_textProg = m_aryTxtprog.get(nIndex);
                            int nfilesize = series.local_files.size();
                            int nurlsize;
                            if (series.url_files != null && series.url_files.size() > 0) {
                                nurlsize = series.url_files.size();
                            } else {
                                nurlsize = nfilesize;
                            }
                            m_textProg.setText(String.valueOf(nfilesize > nurlsize ? nurlsize : nfilesize) + "/" + String.valueOf(nurlsize));
                        }
                    }
                    break;
                }
                case 8: {
                    System.out.println("ceshi" + " StudyNO=" + m_strStudyNO + " StudyUID=" + m_strStudyUID);
                    String filePath = getFilesDir() + "/dicomImage/";
                    GetImagePathURL(filePath);
                    break;
                }
            }
        }
    };

    // 动态加载 ProgressBar
    private ProgressBar createProgressBar(Activity activity, Drawable drawable) {
        FrameLayout layout = (FrameLayout) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        ProgressBar pb = new ProgressBar(activity);
        pb.setVisibility(View.GONE);
        pb.setLayoutParams(layoutParams);
        pb.bringToFront();
        if (drawable != null) {
            pb.setIndeterminateDrawable(drawable);
        }
        layout.addView(pb);
        return pb;
    }

    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static String inputStreamToString(InputStream stream) throws IOException {
        StringBuffer result = new StringBuffer();
        byte[] buffer = new byte[4096];
        int count = -1;
        while ((count = stream.read(buffer)) != -1)
            result.append(new String(buffer, 0, count));
        return result.toString();
    }

    public void GetStudyUID(final String strStudyNO) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String strDecStudyNO = strStudyNO;
                    if (strStudyNO != null) {
                        BASE64Decoder decoder = new BASE64Decoder();
                        byte[] bytes = decoder.decodeBuffer(strStudyNO);
                        strDecStudyNO = new String(bytes);
                    }
                    m_strStudyNO = strDecStudyNO;
                    String strEncStudyNO = Encode(strDecStudyNO);
                    String ServerURL = mApp.getHospitalUrl();
                    String Path = ServerURL + "/app/Doctor/StudyReport?accessionNumber=" + strEncStudyNO;
                    System.out.println("ceshi:----Path:" + Path);
                    URL url = new URL(Path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Content-type", "application/json");
                    connection.setRequestProperty("Authorization", "Bearer " + mApp.getAccess_token());
                    InputStream inputStream = connection.getInputStream();
                    JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String tagName = reader.nextName();
                        if (tagName.equals("data")) {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                tagName = reader.nextName();
                                if (tagName.equals("StudiesInstUID")) {
                                    m_strStudyUID = reader.nextString();
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    reader.close();
                    Message msg = mHandler.obtainMessage(8, "连接成功！");
                    msg.sendToTarget();//发消息
                } catch (Exception e) {
                    System.out.println("ceshi:JSON" + "---" + "Exception=" + e.toString());
                    mHandler.obtainMessage(0, "连接失败,请检查连接").sendToTarget();
                }
            }
        }.start();
    }

    public void GetImagePathURL(final String imagePath) {
        //判断StudyNO、StudyUID是否为空
        if (m_strStudyNO == null || m_strStudyUID == null) {
            return;
        }
        //判断本地存在此StudyNO，直接加载
        File imageDir = new File(imagePath + m_strStudyNO);
        if (!isInsideFolder(new File(imagePath), imageDir)) {
            return;
        }
        if (imageDir.exists()) {
            LoadImage(m_strStudyNO, null);
        }

        new Thread() {
            @Override
            public void run() {
                String ServerURL = mApp.getHospitalUrl();

                if (ServerURL.isEmpty()) {
                    return;
                }
                String Path = ServerURL + "/api/Wado?studyUid=" + m_strStudyUID + "&seriesUid=&objectUid=&seriesCategory=1&seriesFileFormat=1&accessionNumber=" + m_strStudyNO;
                System.out.println("20190107ceshi:----Path:" + Path);
                URL url;
                HttpURLConnection connection;
                InputStream inputStream;
                try {
                    url = new URL(Path);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Content-type", "application/json");
                    inputStream = connection.getInputStream();

                    List<Series> seriesArrayList = parseJson(inputStream);

                    if (seriesArrayList != null) {
                        Message msg = mHandler.obtainMessage(3, seriesArrayList);
                        msg.sendToTarget();
                        /*记录用户查看图像的操作日志*/
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date(System.currentTimeMillis());
                        String STROPERATE_TIME = sdf.format(date);
                        String STROPERATE_CONTENT = "{\\\"StudiesIndex\\\":0,\\\"StudiesInstUID\\\":\\\"" + m_strStudyUID + "\\\"";
                        STROPERATE_CONTENT += ",\\\"SID\\\":\\\"\\\",\\\"RID\\\":\\\"\\\"";
                        STROPERATE_CONTENT += ",\\\"ResultsIndex\\\":0,\\\"PatientsID\\\":\\\"\\\",\\\"PatientsName\\\":\\\"\\\",\\\"PatientsSex\\\":\\\"\\\",\\\"StudiesAge\\\":\\\"\\\"";
                        STROPERATE_CONTENT += ",\\\"StudiesModalities\\\":\\\"\\\",\\\"AccessionNumber\\\":\\\"" + m_strStudyNO + "\\\",\\\"StudiesExamineAlias\\\":\\\"\\\",\\\"StudiesDoneDate\\\":\\\"\\\",\\\"StudiesDoneDateTime\\\":\\\"\\\",\\\"ApproveDateTime\\\":\\\"\\\"";
                        STROPERATE_CONTENT += ",\\\"Hospital\\\":0,\\\"HospitalName\\\":\\\"\\\",\\\"ReportsEvidences\\\":\\\"\\\",\\\"ReportsConclusion\\\":\\\"\\\",\\\"ReportsIndex\\\":0";
                        STROPERATE_CONTENT += ",\\\"RequestDepartmentAlias\\\":\\\"\\\",\\\"RequestDoctorAlias\\\":\\\"\\\",\\\"StudiesSeries\\\":0,\\\"StudiesImages\\\":0";
                        STROPERATE_CONTENT += ",\\\"ReportsDateTime\\\":\\\"\\\",\\\"ReportsDoctorAlias\\\":\\\"\\\",\\\"ApproveDoctorAlias\\\":\\\"\\\"";
                        STROPERATE_CONTENT += ",\\\"JPGReportList\\\":[\\\"\\\"],\\\"JPGFilmList\\\":[],\\\"HasImging\\\":true}";
                        Gson gson = new Gson();
                        String json= "{\"monitorRecords\":[{\"APP_NAME\":\"微影医生\",\"PAGE_CODE\":\"queryImg\",\"ELEMENT_CODE\":\"影像浏览\",\"Patient_ID\":\"\",\"Patient_NAME\":\"\",";
                        json += "\"ACCESSION_NUMBER\":\"\",\"OPERATE_TIME\":\""+STROPERATE_TIME+"\",\"OPERATE_CONTENT\":\""+STROPERATE_CONTENT+"\"";
                        json += ",\"USER_ID\":\""+mApp.getDoctorCode()+"\",\"HOSPITAL_CODE\":\""+mApp.getHospitalCode()+"\",\"HOSPITAL_NAME\":\""+mApp.getHospitalName()+"\",";
                        json += "\"USER_NAME\":\""+mApp.getDoctorName()+"\"}]}";
                        Map<String, String> params=new HashMap<String, String>();
                        params.put("RECSMSMSG", json);
                        Path = mApp.getHospitalUrl() + "/Api/User/OperationRecords";
                        String result = HttpUtils.sendPost(Path, json, mApp.getAccess_token());
                        System.out.println("ceshi:>>submit请求结果>" + result);
                    } else {
                        mHandler.obtainMessage(0, "连接失败，或图像不存在").sendToTarget();
                    }

                } catch (Exception e) {
                    mHandler.obtainMessage(0, "连接失败,请检查连接").sendToTarget();
                }
            }
        }.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        System.out.println("ceshi:---ViewerActivity:onNewIntent(Intent intent)");
        m_bNewIntent = true;
        m_strStudyNO = intent.getStringExtra("StudyNO");
        String strDataString = intent.getDataString();
        if (strDataString != null && (m_strStudyNO == null || m_strStudyNO.isEmpty())) {
            m_strStudyNO = strDataString.substring(strDataString.indexOf("?") + 1);

            System.out.println("ceshi: ---ViewerActivity.java" + "  onCreate(Bundle)" + "  m_strStudyNO=" + m_strStudyNO);
        }
        if (m_strStudyNO == null || m_strStudyNO.isEmpty()) {
            m_strStudyNO = "";
            new AlertDialog.Builder(ViewerActivity.this).setTitle("提示").setMessage("检查号为空").setPositiveButton("确定", null).show();
        }

        GetStudyUID(m_strStudyNO);
        super.onNewIntent(intent);
    }

}
