package com.dalvovik.eradmicroimage.dicomview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.StatFs;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.ActivityLogin;
import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewerActivity extends Activity {
    /**
     * Static, so it is shared by every instance of this activity. It is replaced on each full
     * onCreate and is also read from the playback timer thread.
     */
    private static DicomFile dicomFile;
    private MyApplication mApp; //内存全局变量管理类
    private List<WLSetting> groups;
    private String m_strStudyNO = null;
    private String m_strStudyUID = null;
    private List<ProgressBar> m_aryProgress = null;
    private List<TextView> m_aryTxtprog = null;
    private ViewerActivity m_pViewer = null;
    private Point m_ptLDown;
    private Point m_ptLUp;
    private Point m_ptLMove;
    private TimerTask task;
    private View framesView = null;
    private AlertDialog FramesDialog = null;
    private ProgressBar DIVProg = null;
    private Timer timer = null;
    private int m_nIndexMFrames = 0;
    private boolean m_bMFramesPlay = false;
    private SeekBar seekbar = null;
    private TextView framesSecodtext = null;
    private boolean m_bLayout = false;
    private boolean m_bDownLoad = false;
    private boolean m_bNewIntent = false;

    //返回
    private View.OnClickListener button_return_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            System.out.println("---fan  hui-----");
            // When m_bNewIntent is true, the whole task goes to the background and this activity
            // stays alive. Otherwise normal back handling applies. onCreate always starts it as
            // false.
            if (m_bNewIntent) {
                moveTaskToBack(true);
            } else {
                onBackPressed();
            }
        }
    };

    //隐藏窗宽窗位栏
    private View.OnClickListener button_wlhide_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((LinearLayout) findViewById(R.id.btnwllayout)).setVisibility(View.INVISIBLE);
        }
    };

    //隐藏工具栏
    private View.OnClickListener button_toolshide_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((LinearLayout) findViewById(R.id.btntoolslayout)).setVisibility(View.INVISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        m_bNewIntent = false;
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences setting = getSharedPreferences("SETTING_INFOS", 0);
        SharedPreferences.Editor editor = setting.edit();
        //每次启动读取设置-->是否删除PACS数据
        if (setting.getBoolean("bAutoDelAllImages", false) == true) {
            File[] files;
            // Deletes the entries inside the internal dicomImage folder, not the folder itself.
            // listFiles returns null when the folder does not exist, so nothing is deleted then.
            files = new File(ViewerActivity.this.getFilesDir() + "/dicomImage/").listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    DeleteFile(files[i]);
                }
            }
        }
        //获取SD 判断系统中剩余空间
        String path = ViewerActivity.this.getExternalFilesDir("/dicomImage/").getAbsolutePath();
        final StatFs fs = new StatFs(path);
        // 拿到存储卡上，也就是说程序要安装到存储卡上剩余空间大小
        fs.restat(path);                            //更新空闲信息
        fs.getFreeBlocks();                         //空闲扇区数
        // Free space in MB, using integer division. Example: 2,000,000 available blocks / 1024 =
        // 1953, block size 4096 / 1024 = 4, so 1953 * 4 = 7812 MB.
        float fValue = fs.getAvailableBlocks() / 1024 * (fs.getBlockSize() / 1024);//空闲大小M
        DecimalFormat decimalFormat = new DecimalFormat(".00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        String strImageParentPath = getFilesDir() + "/dicomImage/";
        File file1 = new File(strImageParentPath);
        float ImageUsedValue = 0;
        try {
            ImageUsedValue = getFileSize(file1) / 1024.0F / 1024.0F;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Subtracts the MB already held in the internal dicomImage folder. If getFileSize throws,
        // the used size stays 0 and nothing is subtracted.
        fValue = fValue - (float) (ImageUsedValue);    //有效空闲大小-已用部分
        decimalFormat.format(fValue);
        // Below 50 MB the user only gets a warning. Startup continues either way.
        if (fValue < 50) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle("提示").setMessage("存储空间不满50M，建议清除历史影像或应用！").setPositiveButton("确定", null);
            ab.show();
        }

        super.onCreate(savedInstanceState);


        //确认是第三方进入还是院内启动进入
        mApp = (MyApplication) this.getApplication();    //内存全局变量管理类
        System.out.println("ceshi: ---ViewerActivity.java  onCreate(Bundle)");
        System.out.println("ceshi: ---ViewerActivity.java  医院地址" + mApp.getHospitalUrl());
        // An empty hospital URL means the app was opened from another app. The study number is
        // kept in the global MyApplication, the user is sent to login, and this activity finishes.
        // None of the viewer setup below runs on that path.
        if (mApp.getHospitalUrl().isEmpty()) {
            //拿到第三方点击的信息StudyNO
            mApp.m_bThirdApp = true;
            Intent intent = getIntent();
            mApp.m_strStudyNO = intent.getStringExtra("StudyNO");
            String info = intent.getDataString();
            if (info != null) {
                int iLen = info.length();
                if (mApp.m_strStudyNO == null || mApp.m_strStudyNO.isEmpty()) {
                    mApp.m_strStudyNO = info.substring(info.indexOf("?") + 1, iLen);
                    System.out.println("ceshi: ---ViewerActivity.java  onCreate(Bundle)  m_strStudyNO=" + mApp.m_strStudyNO);
                }
            }
            if (mApp.m_strStudyNO == null || mApp.m_strStudyNO.isEmpty()) {
                // Null is turned into "" so later isEmpty calls on the global study number cannot
                // throw.
                mApp.m_strStudyNO = "";
                AlertDialog.Builder ab = new AlertDialog.Builder(this);
                ab.setTitle("提示").setMessage("检查号为空").setPositiveButton("确定", null);
                ab.show();
            }
            System.out.println("ceshi:第三方进入 " + mApp.m_strStudyNO);
            Intent intent1 = new Intent(ViewerActivity.this, ActivityLogin.class);
            ViewerActivity.this.startActivity(intent1);
            ViewerActivity.this.finish();
            return;
        }

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_viewer);
        m_pViewer = this;
        m_ptLDown = new Point(0, 0);
        m_ptLUp = new Point(0, 0);
        m_ptLMove = new Point(0, 0);
        dicomFile = new DicomFile();
        dicomFile.RegisterCodecs();
        // Decoded output goes to the same internal dicomImage folder that the auto-delete setting
        // clears.
        dicomFile.SetOutputDirMove(strImageParentPath);
        //Current UI
        setProgressBarVisibility(true);
        m_aryProgress = new ArrayList<ProgressBar>();
        ProgressBar pro1 = (ProgressBar) findViewById(R.id.progressBar1);
        m_aryProgress.add(pro1);
        pro1 = (ProgressBar) findViewById(R.id.progressBar2);
        m_aryProgress.add(pro1);
        pro1 = (ProgressBar) findViewById(R.id.progressBar3);
        m_aryProgress.add(pro1);
        pro1 = (ProgressBar) findViewById(R.id.progressBar4);
        m_aryProgress.add(pro1);
        pro1 = (ProgressBar) findViewById(R.id.progressBar5);
        m_aryProgress.add(pro1);
        m_aryTxtprog = new ArrayList<TextView>();
        TextView txtprog1 = (TextView) findViewById(R.id.txtprog1);
        txtprog1.setGravity(Gravity.CENTER);
        m_aryTxtprog.add(txtprog1);
        txtprog1 = (TextView) findViewById(R.id.txtprog2);
        txtprog1.setGravity(Gravity.CENTER);
        m_aryTxtprog.add(txtprog1);
        txtprog1 = (TextView) findViewById(R.id.txtprog3);
        txtprog1.setGravity(Gravity.CENTER);
        m_aryTxtprog.add(txtprog1);
        txtprog1 = (TextView) findViewById(R.id.txtprog4);
        txtprog1.setGravity(Gravity.CENTER);
        m_aryTxtprog.add(txtprog1);
        txtprog1 = (TextView) findViewById(R.id.txtprog5);
        txtprog1.setGravity(Gravity.CENTER);
        m_aryTxtprog.add(txtprog1);

        ImageButton btn;
        btn = (ImageButton) findViewById(R.id.btnreturn);
        btn.setOnClickListener(button_return_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnwl);
        btn.setOnClickListener(button_wl_listener);
        btn.setBackgroundColor(Color.GRAY);           //灰色背景色
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnnext);
        btn.setOnClickListener(button_next_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnrotate90);
        btn.setOnClickListener(button_rotate90_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnreset);
        btn.setOnClickListener(button_resetimage_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btntools);
        btn.setOnClickListener(button_tools_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnmore);
        btn.setOnClickListener(button_more_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnslice);
        btn.setOnClickListener(button_slice_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btndelimage);
        btn.setOnClickListener(button_del_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnlocalimage);
        btn.setOnClickListener(button_localimage_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnlay22);
        btn.setOnClickListener(button_lay22_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnreslice);
        btn.setOnClickListener(button_reslice_listener);
        btn.bringToFront();

        //Read WL Setting
        groups = new ArrayList<WLSetting>();
        // Index 0 is always the reset entry. Stored preset n (keys WLName1, Level1 …) therefore
        // lands at groups index n, which the labels below rely on.
        WLSetting item = new WLSetting();
        item.m_strName = "复位";
        groups.add(item);
        //Use the following settings to write defaults if the data does not exist in SharedPreference
        if (setting.getInt("WLCount", 0) == 0) {
            editor.putInt("WLCount", 5);
            editor.putString("WLName1", "肺窗");
            editor.putInt("Level1", -650);
            editor.putInt("Width1", 1000);
            editor.putString("WLName2", "纵隔窗");
            editor.putInt("Level2", 40);
            editor.putInt("Width2", 350);
            editor.putString("WLName3", "骨窗");
            editor.putInt("Level3", 500);
            editor.putInt("Width3", 1400);
            editor.putString("WLName4", "脑窗");
            editor.putInt("Level4", 35);
            editor.putInt("Width4", 100);
            editor.putString("WLName5", "血窗");
            editor.putInt("Level5", 35);
            editor.putInt("Width5", 350);
        }
        // apply() writes to disk in the background but updates the in-memory values at once, so
        // the getInt just below already sees the defaults.
        editor.apply();
        int iWLCount = setting.getInt("WLCount", 0);
        for (int i = 0; i < iWLCount; i++) {
            item = new WLSetting();
            item.m_strName = setting.getString("WLName" + String.valueOf(i + 1), "");
            // A missing key yields level -1 and width 0, and a missing name yields "".
            item.m_nLevel = setting.getInt("Level" + String.valueOf(i + 1), -1);
            item.m_nWidth = setting.getInt("Width" + String.valueOf(i + 1), 0);
            groups.add(item);
        }

        m_bDownLoad = setting.getBoolean("bDownLoad", false);
        btn = (ImageButton) findViewById(R.id.btnfwl);
        btn.setOnClickListener(button_fwl_listener);
        btn.bringToFront();

        TextView txt;
        txt = (TextView) findViewById(R.id.txtfwl);
        // Each label is filled only if that preset exists. With fewer stored presets, the label
        // keeps its layout text.
        if (groups.size() >= 2)
            txt.setText(groups.get(1).m_strName);
        txt.setGravity(Gravity.CENTER);
        txt.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnzgwl);
        btn.setOnClickListener(button_zgwl_listener);
        btn.bringToFront();

        txt = (TextView) findViewById(R.id.txtzgwl);
        if (groups.size() >= 3)
            txt.setText(groups.get(2).m_strName);
        txt.setGravity(Gravity.CENTER);
        txt.bringToFront();

        btn = (ImageButton) findViewById(R.id.btngwl);
        btn.setOnClickListener(button_gwl_listener);
        btn.bringToFront();

        txt = (TextView) findViewById(R.id.txtgwl);
        if (groups.size() >= 4)
            txt.setText(groups.get(3).m_strName);
        txt.setGravity(Gravity.CENTER);
        txt.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnnwl);
        btn.setOnClickListener(button_nwl_listener);
        btn.bringToFront();

        txt = (TextView) findViewById(R.id.txtnwl);
        if (groups.size() >= 5)
            txt.setText(groups.get(4).m_strName);
        txt.setGravity(Gravity.CENTER);
        txt.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnxwl);
        btn.setOnClickListener(button_xwl_listener);
        btn.bringToFront();

        txt = (TextView) findViewById(R.id.txtxwl);
        if (groups.size() >= 6)
            txt.setText(groups.get(5).m_strName);
        txt.setGravity(Gravity.CENTER);
        txt.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnwlset);
        btn.setOnClickListener(button_wlsetting_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnwlhide);
        btn.setOnClickListener(button_wlhide_listener);
        btn.bringToFront();

        //工具栏
        btn = (ImageButton) findViewById(R.id.btnline);
        btn.setOnClickListener(button_btnline_listener);
        btn.bringToFront();
        btn = (ImageButton) findViewById(R.id.btnangle);
        btn.setOnClickListener(button_btnangle_listener);
        btn.bringToFront();
        btn = (ImageButton) findViewById(R.id.btnrectangle);
        btn.setOnClickListener(button_btnrectangle_listener);
        btn.bringToFront();
        btn = (ImageButton) findViewById(R.id.btnprobe);
        btn.setOnClickListener(button_btnprobe_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btnbestwl);
        btn.setOnClickListener(button_bestwl_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.btntoolshide);
        btn.setOnClickListener(button_toolshide_listener);
        btn.bringToFront();

        //左侧隐藏按钮
        btn = (ImageButton) findViewById(R.id.hidebtn);
        btn.setOnClickListener(button_hidebtn_listener);
        btn.bringToFront();
        //选序栏的最小化设置
        btn = (ImageButton) findViewById(R.id.hideseries);
        btn.setOnClickListener(button_hideseries_listener);
        btn.bringToFront();

        //切换上一序列
        btn = (ImageButton) findViewById(R.id.btnprechangeser);
        btn.setOnClickListener(button_prechangeser_listener);
        btn.bringToFront();

        //切换下一序列
        btn = (ImageButton) findViewById(R.id.btnnextchangeser);
        btn.setOnClickListener(button_nextchangeser_listener);
        btn.bringToFront();

        //切换首尾序列
        btn = (ImageButton) findViewById(R.id.btnlastchangeser);
        btn.setOnClickListener(button_lastchangeser_listener);
        btn.bringToFront();

        ImageButton btnplayframes = (ImageButton) findViewById(R.id.imageButton1);
        btnplayframes.setOnClickListener(button_playframes_listener);

        btn = (ImageButton) findViewById(R.id.sliderleft);
        btn.setOnClickListener(button_sliderleft_listener);
        btn.bringToFront();

        btn = (ImageButton) findViewById(R.id.sliderright);
        btn.setOnClickListener(button_sliderright_listener);
        btn.bringToFront();

        //多帧播放
        framesView = View.inflate(this, R.layout.framesdisplay_view, null);     //载入XML
        FramesDialog = new AlertDialog.Builder(this).create();
        FramesDialog.setView(framesView);

        Button btnframes;
        btnframes = (Button) framesView.findViewById(R.id.btnmframespre);
        btnframes.setOnClickListener(button_mframespre_listener);

        btnframes = (Button) framesView.findViewById(R.id.btnmframesplay);
        btnframes.setOnClickListener(button_mframesplay_listener);

        btnframes = (Button) framesView.findViewById(R.id.btnmframesnext);
        btnframes.setOnClickListener(button_mframesnext_listener);

        btnframes = (Button) framesView.findViewById(R.id.btnmframesclose);
        btnframes.setOnClickListener(button_mframesclose_listener);

        seekbar = (SeekBar) framesView.findViewById(R.id.framesseekBar);
        framesSecodtext = (TextView) framesView.findViewById(R.id.framestext2);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //停止拖动
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println("ceshi-----------onStopTrackingTouch");
            }

            //开始拖动
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                System.out.println("ceshi-----------onStartTrackingTouch");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                System.out.println("20190428ceshi-----------onStartTrackingTouch刷新界面");

                framesSecodtext.setText(progress + "帧/s");
                seekBar.setSecondaryProgress(progress);

                //判断多帧是否在播放
                if (m_bMFramesPlay) {
                    //先清除原任务
                    timer.cancel();
                    timer = new Timer(true);
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            // The timer runs on its own thread, so it checks for a missing file
                            // before touching it.
                            if (dicomFile == null) {
                                return;
                            }
                            // Steps to the next frame and wraps to 0 after the last one. With 10
                            // frames the indices run 0..9, then 0.
                            if ((dicomFile.GetFramesCount() - 1) > m_nIndexMFrames) {        //如果当前帧+1小于总帧数
                                m_nIndexMFrames++;
                            } else {
                                m_nIndexMFrames = 0;
                            }
                            // The UI is not touched from the timer thread. Message 5 hands the
                            // redraw to mHandler.
                            mHandler.obtainMessage(5, "多帧文件显示").sendToTarget();
                        }
                    };
                    //通过定时的FPS来计算(1s/FPS)得到每帧多少毫秒
                    int TimerCircle = 1000 / (progress == 0 ? 1 : progress);
                    // Zero delay shows the first frame at the new rate immediately.
                    timer.schedule(task, 0, TimerCircle);
                }
            }
        });
        //Initialize the UI
        DIVProg = createProgressBar(this, null);
        InitUI();
        ResetImage(true);
        Intent intent = getIntent();
        m_strStudyNO = intent.getStringExtra("StudyNO");
        m_strStudyUID = intent.getStringExtra("StudyUID");
        String info = intent.getDataString();
        if (info != null) {
            int iLen = info.length();
            if (m_strStudyNO == null || m_strStudyNO.isEmpty()) {
                m_strStudyNO = info.substring(info.indexOf("?") + 1, iLen);
                System.out.println("ceshi: ---ViewerActivity.java  onCreate(Bundle)  m_strStudyNO=" + m_strStudyNO);
            }
        }
        // The error is shown only when both identifiers are missing. If the study UID is present,
        // m_strStudyNO may still be null here.
        if ((m_strStudyNO == null || m_strStudyNO.isEmpty()) && (m_strStudyUID == null || m_strStudyUID.isEmpty())) {
            m_strStudyNO = "";
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle("提示").setMessage("检查号为空").setPositiveButton("确定", null);
            ab.show();
        }
        System.out.println("20190701ceshi 0   StudyNO=" + m_strStudyNO + " StudyUID=" + m_strStudyUID);
        //只有检查号时先查询StudyUID，否则直接获取影像路径
        if ((m_strStudyUID == null || m_strStudyUID.isEmpty())
                && !m_strStudyNO.isEmpty()) {
            // With only a study number, the StudyUID is looked up first. Otherwise image paths are
            // requested directly.
            GetStudyUID(m_strStudyNO);
        } else {
            System.out.println("ceshi StudyNO=" + m_strStudyNO + " StudyUID=" + m_strStudyUID);
            GetImagePathURL(strImageParentPath);
        }

    }

    /**
     * Expects a top-level JSON array of objects. Entries are grouped into one Series per
     * SeriesNumber, and series keep the order in which they first appear. Returns null, not an
     * empty list, when the array has no entries.
     */
    public List<Series> parseJson(InputStream inStream) throws IOException {
        JsonReader jsonReader = new JsonReader(new InputStreamReader(inStream));
        jsonReader.beginArray();
        List<Series> list1 = new ArrayList<Series>();
        while (jsonReader.hasNext()) {
            String SeriesNumber = "", ImagesFileName = "";
            boolean bcon = false;
            Series item = null;
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                // jsonReader.nextName()获得name，jsonReader.nextXXX();获得value
                String name = jsonReader.nextName();
                // 如果不想解析的json数据，可以直接跳过
                if (name.equals("SeriesModality")) {
                    // The modality value is read only to move past it.
                    jsonReader.nextString();
                } else if (name.equals("SeriesNumber")) {
                    SeriesNumber = jsonReader.nextString();
                } else if (name.equals("ImagesFileName")) {
                    ImagesFileName = jsonReader.nextString();
                } else {
                    // skipValue also steps over nested objects and arrays, so unknown fields of
                    // any shape do not break parsing.
                    jsonReader.skipValue();
                }
            }

            //序列号左侧补0到5位
            if (SeriesNumber.length() < 5) {
                switch (5 - SeriesNumber.length()) {
                    case 1:
                        SeriesNumber = "0" + SeriesNumber;
                        break;
                    case 2:
                        SeriesNumber = "00" + SeriesNumber;
                        break;
                    case 3:
                        SeriesNumber = "000" + SeriesNumber;
                        break;
                    case 4:
                        SeriesNumber = "0000" + SeriesNumber;
                        break;
                    default:
                        break;
                }
            }
            // Linear search for an existing series. "7" and "007" both pad to "00007" and end up
            // in the same series.
            int iListCount = list1.size();
            for (int i = 0; i < iListCount; i++) {
                item = list1.get(i);
                if (SeriesNumber.equals(item.strSeriesName)) {
                    bcon = true;
                    break;
                }
            }
            if (bcon == false) {
                item = new Series();
                list1.add(item);
                item.strSeriesName = SeriesNumber;
                item.url_files = new ArrayList<String>();
            }
            // A missing ImagesFileName adds "" to the file list.
            if (item != null) {
                if (item.url_files != null)
                    item.url_files.add(ImagesFileName);
            }
            jsonReader.endObject();
        }
        jsonReader.endArray();
        // Closing the JsonReader also closes the wrapped reader and the stream passed in.
        jsonReader.close();
        if (list1.size() <= 0) {
            return null;
        }
        return list1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An undefined orientation is handled like landscape. Both branches do the same thing:
        // m_bLayout picks InitLayout; otherwise the UI is rebuilt and the image redrawn.
        if ((newConfig.orientation == Configuration.ORIENTATION_UNDEFINED)
                || (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {  //横屏
            if (m_bLayout) {
                InitLayout();
            } else {
                InitUI();
                UpdateDrawImageView();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {  //竖屏
            if (m_bLayout) {
                InitLayout();
            } else {
                InitUI();
                UpdateDrawImageView();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.viewer, menu);
        return true;
    }
}
