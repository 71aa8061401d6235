/*
 * Keeps app-wide session state (doctor, patient, study, report, hospital and version data) in
 * fields that any activity can read and write through the application object. onCreate reads the
 * "shifou" flag from the "user" preferences, installs LeakCanary, registers this object for every
 * activity's lifecycle events and configures Universal Image Loader. Started and stopped
 * activities are counted. When none is visible and shifou is 0, a one-second Timer posts ticks to
 * a main-thread Handler, and the 300th tick broadcasts ActivityLogin.FORCE_OFFLINE. Resuming an
 * activity cancels that timer and clears the tick count.
 */
package com.dalvovik.eradmicroimage.help;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalvovik.eradmicroimage.ActivityLogin;
import com.dalvovik.eradmicroimage.modle.Doctor;
import com.dalvovik.eradmicroimage.modle.GetNewVersion;
import com.dalvovik.eradmicroimage.modle.Hospital;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * There is one instance per process, so the fields act as shared session storage. Getters return
 * the stored references directly, so a caller that changes a returned list changes the shared one.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private String DoctorPrivilege2;
    /**
     * Only mList starts as an empty list. JPGFilmList, JPGReportList, doctorList and mHospitalList
     * stay null until their setters run.
     */
    private List<GetNewVersion.datas> mList=new ArrayList<>();
    private int departmentIndex;
    private String RID;
    private String JCH;
    private String DoctorName; //名
    private String AccessionNumber2; //检查号
    private String PatientName; //患者姓名
    private String DoctorDepartment;
    private int DoctorIndex;
    private String SID;
    private String PatientsID;
    private String AccessionNumber; //检查号
    private String DoctorPhone;
    private ArrayList<String> JPGFilmList;
    private ArrayList<String> JPGReportList;
    private int StudiesIndex;
    private int ReportsIndex;
    private int ResultsIndex;
    private String ReportsEvidences;
    private String ReportsConclusion;
    private ArrayList<Doctor.datas> doctorList;
    private  int DoctorHospital;
    private String DoctorCode;
    /**
     * Defaults are an empty token, isHistory false and registration disabled. The Boolean wrappers
     * can still be set to null through their setters.
     */
    private String access_token = "";
    private Boolean isHistory = false;
    private String PatientsPhone;
    private Boolean MID_EnabledRegister = false;
    /**
     * Holds 0 until setDeadline is called.
     */
    private long  Deadline;

    public long getDeadline() {
        return Deadline;
    }

    public void setDeadline(long deadline) {
        Deadline = deadline;
    }

    private String HospitalName = "";
    private String HospitalUrl = "";
    private ArrayList<Hospital.datas> mHospitalList;
    private String MID_ShareUrl = "";
    private String MID_APK_DownloadUrl = "";
    /**
     * The version string reads "1.0" until a setter replaces it. The other MID_ strings start
     * empty.
     */
    private String MID_AndroidVersion = "1.0";
    private String MID_APK_Description = "";
    private String hospitalCode;
    private int isWifi = 0;
    //	判断是否处于第三方调用的Activity
    public boolean m_bThirdApp = false;
    /**
     * Both third-party fields are public and are reset to false and "" in onCreate.
     */
    public String m_strStudyNO = "";
    /**
     * Reassigned in onCreate and again on every onActivityStopped call, always with the same
     * "user" file.
     */
    private SharedPreferences preferences;
    SharedPreferences.Editor editor;
    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public Boolean getHistory() {
        return isHistory;
    }

    public void setHistory(Boolean history) {
        isHistory = history;
    }

    public String getPatientsPhone() {
        return PatientsPhone;
    }

    public void setPatientsPhone(String patientsPhone) {
        PatientsPhone = patientsPhone;
    }

    public String getDoctorPrivilege2() {
        return DoctorPrivilege2;
    }

    public void setDoctorPrivilege2(String doctorPrivilege2) {
        DoctorPrivilege2 = doctorPrivilege2;
    }

    public Boolean getMID_EnabledRegister() {
        return MID_EnabledRegister;
    }

    public void setMID_EnabledRegister(Boolean MID_EnabledRegister) {
        this.MID_EnabledRegister = MID_EnabledRegister;
    }

    /**
     * Number of activities started but not yet stopped. Zero or below means nothing is visible.
     */
    int countActivity = 0;
    private int idleTicks = 0;   //无操作时间计数
    private Timer mTimer;    //用来进行定时任务计数调用
    private long firstTime = 0;
    /**
     * Copy of the "shifou" preference. Only the value 0 lets the idle timer start when the app
     * goes to the background.
     */
    int shifou=0;

    public int getDepartmentIndex() {
        return departmentIndex;
    }

    public void setDepartmentIndex(int departmentIndex) {
        this.departmentIndex = departmentIndex;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Both stay 0 until the matching setter is called.
     */
    private int screenWidth ;
    private int screenHeight;

    public List<GetNewVersion.datas> getmList() {
        return mList;
    }

    public void setmList(List<GetNewVersion.datas> mList) {
        this.mList = mList;
    }

    public String getJCH() {
        return JCH;
    }

    public void setJCH(String JCH) {
        this.JCH = JCH;
    }

    public String getRID() {
        return RID;
    }

    public void setRID(String RID) {
        this.RID = RID;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    public String getAccessionNumber2() {
        return AccessionNumber2;
    }

    public void setAccessionNumber2(String accessionNumber2) {
        AccessionNumber2 = accessionNumber2;
    }

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public String getDoctorDepartment() {
        return DoctorDepartment;
    }

    public void setDoctorDepartment(String doctorDepartment) {
        DoctorDepartment = doctorDepartment;
    }

    public int getDoctorIndex() {
        return DoctorIndex;
    }

    public void setDoctorIndex(int doctorIndex) {
        DoctorIndex = doctorIndex;
    }

    public String getSID() {
        return SID;
    }

    public void setSID(String SID) {
        this.SID = SID;
    }

    public String getPatientsID() {
        return PatientsID;
    }

    public void setPatientsID(String patientsID) {
        PatientsID = patientsID;
    }

    public String getAccessionNumber() {
        return AccessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        AccessionNumber = accessionNumber;
    }

    public String getDoctorPhone() {
        return DoctorPhone;
    }

    public void setDoctorPhone(String doctorPhone) {
        DoctorPhone = doctorPhone;
    }

    public ArrayList<String> getJPGFilmList() {
        return JPGFilmList;
    }

    public void setJPGFilmList(ArrayList<String> JPGFilmList) {
        this.JPGFilmList = JPGFilmList;
    }

    public ArrayList<String> getJPGReportList() {
        return JPGReportList;
    }

    public void setJPGReportList(ArrayList<String> JPGReportList) {
        this.JPGReportList = JPGReportList;
    }

    public int getResultsIndex() {
        return ResultsIndex;
    }

    public void setResultsIndex(int resultsIndex) {
        ResultsIndex = resultsIndex;
    }

    public int getReportsIndex() {
        return ReportsIndex;
    }

    public void setReportsIndex(int reportsIndex) {
        ReportsIndex = reportsIndex;
    }

    public int getStudiesIndex() {
        return StudiesIndex;
    }

    public void setStudiesIndex(int studiesIndex) {
        StudiesIndex = studiesIndex;
    }

    public String getReportsEvidences() {
        return ReportsEvidences;
    }

    public void setReportsEvidences(String reportsEvidences) {
        ReportsEvidences = reportsEvidences;
    }

    public String getReportsConclusion() {
        return ReportsConclusion;
    }

    public void setReportsConclusion(String reportsConclusion) {
        ReportsConclusion = reportsConclusion;
    }

    public ArrayList<Doctor.datas> getDoctorList() {
        return doctorList;
    }

    public void setDoctorList(ArrayList<Doctor.datas> doctorList) {
        this.doctorList = doctorList;
    }

    public String getDoctorCode() {
        return DoctorCode;
    }

    public void setDoctorCode(String doctorCode) {
        DoctorCode = doctorCode;
    }

    public int getDoctorHospital() {
        return DoctorHospital;
    }

    public void setDoctorHospital(int doctorHospital) {
        DoctorHospital = doctorHospital;
    }

    public String getHospitalName() {
        return HospitalName;
    }

    public void setHospitalName(String hospitalName) {
        HospitalName = hospitalName;
    }

    public String getHospitalUrl() {
        return HospitalUrl;
    }

    public void setHospitalUrl(String hospitalUrl) {
        HospitalUrl = hospitalUrl;
    }

    public ArrayList<Hospital.datas> getmHospitalList() {
        return mHospitalList;
    }

    public void setmHospitalList(ArrayList<Hospital.datas> mHospitalList) {
        this.mHospitalList = mHospitalList;
    }

    public String getMID_APK_Description() {
        return MID_APK_Description;
    }

    public void setMID_APK_Description(String MID_APK_Description) {
        this.MID_APK_Description = MID_APK_Description;
    }

    public String getMID_ShareUrl() {
        return MID_ShareUrl;
    }

    public void setMID_ShareUrl(String MID_ShareUrl) {
        this.MID_ShareUrl = MID_ShareUrl;
    }

    public String getMID_APK_DownloadUrl() {
        return MID_APK_DownloadUrl;
    }

    public void setMID_APK_DownloadUrl(String MID_APK_DownloadUrl) {
        this.MID_APK_DownloadUrl = MID_APK_DownloadUrl;
    }

    public String getMID_AndroidVersion() {
        return MID_AndroidVersion;
    }

    public void setMID_AndroidVersion(String MID_AndroidVersion) {
        this.MID_AndroidVersion = MID_AndroidVersion;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public int getIsWifi() {
        return isWifi;
    }

    public void setIsWifi(int isWifi) {
        this.isWifi = isWifi;
    }

    private RefWatcher refWatcher;
    /**
     * Works from any Context because it goes through getApplicationContext. The result is the
     * watcher stored in onCreate, so it is null if called before that.
     */
    public static RefWatcher getRefWatcher(Context context) {
        MyApplication application = (MyApplication) context.getApplicationContext();
        return application.refWatcher;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("user",MODE_PRIVATE);
       System.out.println("程序启动");
       // A missing key reads as 0 here, which would allow the idle timer. onActivityStopped reads
       // the same key with default 1.
       shifou = preferences.getInt("shifou",0);
        m_bThirdApp = false;
        m_strStudyNO = "";
        // Keeps the watcher that LeakCanary returns so getRefWatcher can hand it out.
        refWatcher = LeakCanary.install(this);
        // With this registration, the lifecycle methods below run for every activity in the app,
        // which the activity count and the idle timer depend on.
        registerActivityLifecycleCallbacks(this);
        // Runs before any activity starts, so ImageLoader is initialised before the first image
        // request.
        initImageLoader();
    }
    //application退出时停止timer
    @Override
    public void onTerminate() {
        // mTimer is null until the app has gone to the background at least once, hence the check.
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }
        super.onTerminate();
    }

    /**
     * Builds one global ImageLoader configuration and initialises the ImageLoader singleton with
     * it.
     */
    public void initImageLoader() {
        //创建默认的ImageLoader配置参数
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // It uses three download threads at priority NORM_PRIORITY - 2 (that is, 3), processed in
        // FIFO order. Images are fetched through AuthImageDownloader, and only one decoded size
        // per image is kept in memory. The memory cache holds weak references, and the disk cache
        // lives in the app cache directory under hash-code file names.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2).tasksProcessingOrder(QueueProcessingType.FIFO)
                .imageDownloader(new AuthImageDownloader(getApplicationContext()))
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(8 * 1024 * 1024) // 8 Mb 内存缓冲
                .diskCacheSize(500 * 1024 * 1024) // 缓冲500Mb磁盘空间
                .diskCache(new UnlimitedDiscCache(cacheDir)).diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        //Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(configuration);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {


    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Paired with the decrement in onActivityStopped, so moving between activities never lets
        // the count reach 0.
        countActivity++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        System.out.println("程序程序恢复前台");
        // Cancelling stops further ticks, and resetting idleTicks makes the next background period
        // count from zero. A cancelled Timer cannot be scheduled again, which is why
        // onActivityStopped creates a new one.
        if (this.mTimer != null) {
            idleTicks = 0;
            this.mTimer.cancel();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        preferences = getSharedPreferences("user",MODE_PRIVATE);
        System.out.println("程序启动");
        // Unlike onCreate, a missing key defaults to 1 here, so the timer starts only when
        // "shifou" is actually stored as 0.
        shifou = preferences.getInt("shifou",1);
        countActivity--;
        System.out.println("shifou="+shifou);
        // Example: going from activity A to B starts B (count 2) before A stops (count 1). Only
        // pressing Home with B showing brings the count to 0.
        if (countActivity <=0) {
            //如果程序是免登陆就不自动退出
            if(shifou==0){
                // A new Timer is needed each time because onActivityResumed cancels the previous
                // one.
                this.mTimer = new Timer();
                this.setTimerTask();
                System.out.println("临时登录程序程序进入后台");
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
    private void setTimerTask() {
        // First tick after one second, then one every second, on the Timer's own thread.
        this.mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The tick only posts a message instead of counting directly, so idleTicks changes
                // on the main thread, the same thread where onActivityResumed resets it.
                Message message=new Message();
                message.what=1;
                doActionHandler.sendMessage(message);
            }
        }, 1000, 1000);

    }

    /**
     * Built without an explicit Looper, so it binds to the looper of the thread that constructs
     * the Application, the main thread.
     */
    private Handler doActionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                //logout
                case 1:
                    idleTicks++;
                    System.out.println(">>>>>>>>>>>>>>>>>>>"+idleTicks);
                    //idleTicks等于300的时候，说明无操作的时间为300秒，此时发送一条广播
                    if(idleTicks == 300){
                        Intent intent = new Intent(ActivityLogin.FORCE_OFFLINE);
                        System.out.println("发送广播>>>>>>>>>>>>>>>>>>>"+idleTicks);
                        sendBroadcast(intent);
                    }
                    break;
            }
        }
    };
}
