/*
 * Loads a tree of diagnosis report templates from the hospital server and shows it in an
 * expandable list. Picking a template copies its evidence and conclusion text into two edit
 * fields, and the fields are posted back as a report approval. Each network call runs on a new
 * thread and passes the raw JSON string in Message.obj to a Handler on the main thread, where Gson
 * parses it. The first fetch (doctor 0, parent 0) builds the top-level rows and replaces the
 * adapter. Clicking a row either fetches that template's children and inserts them after it, or
 * removes them, through the shared fields TemplateParent, Index and pLevel.
 */
package com.dalvovik.eradmicroimage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvovik.eradmicroimage.adapter.MultiExpandableAdapter;
import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.help.MyHelp;
import com.dalvovik.eradmicroimage.modle.CloudGuide;
import com.dalvovik.eradmicroimage.modle.ReportTemplate;
import com.dalvovik.eradmicroimage.modle.Success;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityCloudGuide extends BaseActivity implements View.OnClickListener {
    private RelativeLayout btn_back;
    private RelativeLayout btn_show;
    private RelativeLayout btn_submit;
    private EditText edt_zdyj;
    private EditText edt_zdjl;
    private ListView mListView;
    private MultiExpandableAdapter mAdapter;
    /**
     * Query parameters for the template fetches; getListData resets both to 0, and a row click
     * sets TemplateParent to the clicked row's "index" value.
     */
    private int TemplateDoctor = 0;
    private int TemplateParent = 0;
    ArrayList<ReportTemplate.datas> reportList = new ArrayList<ReportTemplate.datas>();
    private ReportTemplate reportTemplate;

    /**
     * Row map of the last clicked list item, read again only inside the click listener.
     */
    Map item;
    private List<Map<String, Object>> dataList;
    private List<Map<String, Object>> child;
    public static final String KEY_LEVEL = "KEY_LEVEL";// 增加级别关键字
    /**
     * Level of the last clicked row; the child handler increments it before tagging the new rows,
     * so children sit one level below their parent.
     */
    int pLevel = 1;

    private View view_down;
    MyApplication mApp;
    MyHelp myHelp;
    Success success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzd);
        init();

    }

    public void init() {
        mApp = (MyApplication) getApplication();
        myHelp = new MyHelp();
        mListView = (ListView) findViewById(R.id.list_view);
        //设置选项被单击的监听器
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // dataList is the list that getListData built and handed to the adapter, so a
                // position here is looked up in that list.
                item = dataList.get(position);
                // Index and TemplateParent are written before the fetch thread starts, and the
                // child handler later reads Index to know where to insert the rows.
                Index = position;
                pLevel = (Integer) item.get(KEY_LEVEL);

                mAdapter.setSelectItem(position);

                mAdapter.notifyDataSetInvalidated();

                System.out.println("当前点击的等级为》》》》》》》》》" + pLevel);
                // An unexpanded row triggers a child fetch for the row's template index; an
                // expanded row has its children removed by the adapter instead.
                if (!(Boolean) item.get("KEY_EXPANDED")) {

                    TemplateParent = (Integer) item.get("index");
                    new Thread(mRunnable_getReportTemplate1).start();

                } else {
                    mAdapter.removeChildListData(position);

                }
                // Only non-empty template text overwrites a field, so clicking a grouping row with
                // empty evidence keeps what the user already typed.
                if (item.get("TemplateEvidences").toString().length() > 0) {
                    edt_zdyj.setText((String) item.get("TemplateEvidences"));
                }
                if (item.get("TemplateConclusion").toString().length() > 0) {
                    edt_zdjl.setText((String) item.get("TemplateConclusion"));
                }
            }
        });
        // The initial fetch starts before the edit fields are looked up. This works because the
        // Handler runs only on the main thread after onCreate returns, by which time the fields
        // are assigned.
        new Thread(mRunnable_getReportTemplate).start();
        edt_zdyj = (EditText) findViewById(R.id.edt_zdyj);
        edt_zdjl = (EditText) findViewById(R.id.edt_zdjl);
        // The fields start with the current report's evidence and conclusion held by the
        // application object; appending "" turns a null into the text "null".
        edt_zdyj.setText(mApp.getReportsEvidences() + "");
        edt_zdjl.setText(mApp.getReportsConclusion() + "");
        btn_submit = (RelativeLayout) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        btn_show = (RelativeLayout) findViewById(R.id.btn_show);
        btn_show.setOnClickListener(this);
        btn_back = (RelativeLayout) findViewById(R.id.btn_backy);
        btn_back.setOnClickListener(this);
        view_down = findViewById(R.id.view_down);

    }

    /**
     * Maps each row's "icon" value to item_image and its "title" value to item_text, and builds
     * the rows from the latest reportList.
     */
    private MultiExpandableAdapter getAdapter() // 获取适配数据
    {
        // 构建适配器的数据映射关系
        String[] from = {"icon", "title"};
        int[] to = {R.id.item_image, R.id.item_text};
        // 创建适配器对象

        MultiExpandableAdapter adapter = new MultiExpandableAdapter(this,
                getListData(), R.layout.list_item, from, to);
        return adapter;
    }

    private int Index = 0;

    /**
     * Rebuilds dataList from reportList as top-level rows: level 1, not expanded, and sign icon,
     * together with the template's index, parent, evidence and conclusion. An empty reportList
     * yields an empty list.
     */
    private List<Map<String, Object>> getListData() {
        dataList = new ArrayList<Map<String, Object>>();
        Map map = new HashMap();
        map.put(KEY_LEVEL, 1);
        map.put("KEY_EXPANDED", false);
        // Resetting these makes later child fetches start from the root unless a click sets
        // TemplateParent again.
        TemplateDoctor = 0;
        TemplateParent = 0;
        if (reportList.size() > 0) {
            for (int i = 0; i < reportList.size(); i++) {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put(KEY_LEVEL, 1);
                m.put("KEY_EXPANDED", false);
                m.put("icon", R.drawable.sign);
                m.put("title", reportList.get(i).getTemplateName());
                m.put("index", reportList.get(i).getTemplateIndex());
                m.put("TemplateParent",
                        reportList.get(i).getTemplateParent());
                m.put("TemplateEvidences", reportList.get(i)
                        .getTemplateEvidences());
                m.put("TemplateConclusion", reportList.get(i)
                        .getTemplateConclusion());
                dataList.add(m);
            }
        }
        return dataList;
    }

    //获取诊断模板
    Runnable mRunnable_getReportTemplate = new Runnable() {

        @Override
        public void run() {
            // Runs off the main thread, so it only builds the URL, performs the GET with the
            // access token and hands the raw string to the Handler.
            String url = mApp.getHospitalUrl() + "/app/Doctor/ReportTemplate" + "?department="
                    + mApp.getDepartmentIndex() + "&doctor="
                    + TemplateDoctor + "&&parent="
                    + TemplateParent;// 获取完整的url
            String jsonResult = myHelp.GetJson(
                    url, mApp.getAccess_token());
            Message message = handler_getReportTemplate.obtainMessage();
            message.obj = jsonResult;
            handler_getReportTemplate.sendMessage(message);
        }

    };
    @SuppressLint("HandlerLeak")
    private Handler handler_getReportTemplate = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;// 得到新线程发过来的结果
            // A null result, as passed on by GetJson, ends handling silently with no toast.
            if (result != null) {
                System.out.println(">>>>>列表" + result);

                Gson gson = new Gson();

                reportList = new ArrayList<ReportTemplate.datas>();
                reportTemplate = gson.fromJson(result, ReportTemplate.class);

                if (reportTemplate != null) {
                    // When success is "true" the server's data list replaces reportList directly.
                    // Otherwise it is copied into the fresh list built just above.
                    if (reportTemplate.getSuccess().trim().equals("true")) {
                        reportList = reportTemplate.getData();
                    } else {
                        reportList.addAll(reportTemplate.getData());
                    }
                    // 通知适配器数据更新
                    if (reportList.size() > 0) {
                        System.out.println(">>>>>模板列表");

                        mListView.setAdapter(mAdapter = getAdapter());
                    }

                } else {
                    Toast.makeText(ActivityCloudGuide.this, "出现错误",
                            Toast.LENGTH_SHORT).show();
                }

            }

        }

    };
//获取诊断模板
    Runnable mRunnable_getReportTemplate1 = new Runnable() {

        @Override
        public void run() {
            // Same request as the top-level fetch, but TemplateParent now holds the clicked row's
            // template index, so the server returns that template's children.
            String url = mApp.getHospitalUrl() + "/app/Doctor/ReportTemplate" + "?department="
                    + mApp.getDepartmentIndex() + "&doctor="
                    + TemplateDoctor + "&parent="
                    + TemplateParent;// 获取完整的url
            String jsonResult = myHelp.GetJson(
                    url, mApp.getAccess_token());
            Message message = handler_getReportTemplate1.obtainMessage();
            message.obj = jsonResult;
            handler_getReportTemplate1.sendMessage(message);
        }

    };
    @SuppressLint("HandlerLeak")
    private Handler handler_getReportTemplate1 = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;// 得到新线程发过来的结果
            if (result != null) {
                System.out.println(">>>>>列表" + result);

                Gson gson = new Gson();

                // reportList is shared with the top-level handler, so a child fetch replaces
                // whatever that handler stored.
                reportList = new ArrayList<ReportTemplate.datas>();
                reportTemplate = gson.fromJson(result, ReportTemplate.class);

                if (reportTemplate != null) {
                    if (reportTemplate.getSuccess().trim().equals("true")) {
                        reportList = reportTemplate.getData();
                    } else {
                        reportList.addAll(reportTemplate.getData());
                    }
                    // 通知适配器数据更新
                    if (reportList.size() > 0) {
                        System.out.println(">>>>>模板");

                        child = new ArrayList<Map<String, Object>>();

                        // Example: clicking a level-1 row sets pLevel to 1, so its children get
                        // level 2. Clicking one of those children then gives grandchildren level
                        // 3.
                        pLevel += 1;
                        for (int j = 0; j < reportList.size(); j++) {
                            Map map = new HashMap();
                            map.put(KEY_LEVEL, pLevel);
                            map.put("KEY_EXPANDED", false);
                            // Templates whose trimmed evidence is longer than one character get
                            // the model icon; empty or one-character evidence gets the sign icon.
                            if (reportList.get(j).getTemplateEvidences()
                                    .toString().trim().length() > 1) {
                                map.put("icon", R.drawable.model);
                            } else {
                                map.put("icon", R.drawable.sign);
                            }
                            map.put("title", reportList.get(j).getTemplateName());
                            map.put("index", reportList.get(j)
                                    .getTemplateIndex());
                            map.put("TemplateParent", reportList.get(j)
                                    .getTemplateParent());
                            map.put("TemplateEvidences", reportList.get(j)
                                    .getTemplateEvidences());
                            map.put("TemplateConclusion", reportList.get(j)
                                    .getTemplateConclusion());
                            child.add(map);
                        }

                        // Inserts the child rows at the clicked row's position, recorded in Index
                        // when the click happened.
                        mAdapter.addChildListData(child, Index);
                    }

                } else {
                    Toast.makeText(ActivityCloudGuide.this, "出现错误",
                            Toast.LENGTH_SHORT).show();
                }

            }

        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show:
                // The button swaps between the template list and view_down, so exactly one of them
                // is visible after each press.
                if (mListView.getVisibility() == View.VISIBLE) {
                    mListView.setVisibility(View.GONE);
                    view_down.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    view_down.setVisibility(View.GONE);

                }
                break;
            case R.id.btn_backy:
                finish();
                break;

            case R.id.btn_submit: // 提交
                // Submission runs on a new thread because it performs a blocking HTTP POST.
                new Thread(mRunnable_submit).start();
                break;

            default:
                break;
        }

    }

    // 提交诊断依据和诊断结论
    Runnable mRunnable_submit = new Runnable() {
        @Override
        public void run() {

            Map map = new HashMap();
            map.put("RECSMSMSG", getJson());


            // The body is the single JSON object from getJson, sent with the access token; the
            // response string goes to handler_submit.
            String jsonResult = HttpUtils.sendPost(
                    mApp.getHospitalUrl() + "/app/Doctor/ReportApprove",
                    getJson(), mApp.getAccess_token());

            System.out.println(">>>" + jsonResult);
            Message message = handler_submit.obtainMessage();
            message.obj = jsonResult;
            handler_submit.sendMessage(message);
        }

    };

    @SuppressLint("HandlerLeak")
    private Handler handler_submit = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;// 得到新线程发过来的结果
            if (result != null) {
                System.out.println(result);
                // Any response that contains the text "true", such as {"success":true}, counts as
                // success; anything else that is not null shows "failed".
                if (result.indexOf("true") != -1) {
                    Toast.makeText(ActivityCloudGuide.this, "success",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityCloudGuide.this, "failed",
                            Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

    /**
     * Builds the approval payload from the two edit fields, which must already be assigned, and
     * from the current report, result, study and doctor identifiers held by the application
     * object.
     */
    public String getJson() {
        List<CloudGuide> listCloudGuide = new ArrayList<CloudGuide>();
        CloudGuide cloudGuide = new CloudGuide();

        cloudGuide.setAccount(mApp.getDoctorCode());
        cloudGuide.setConclusion(edt_zdjl.getText().toString() + "");// 诊断结论
        cloudGuide.setEvidences(edt_zdyj.getText().toString() + "");// 诊断依据
        cloudGuide.setRptid(mApp.getReportsIndex());
        cloudGuide.setResid(mApp.getResultsIndex());
        cloudGuide.setSid(mApp.getStudiesIndex());
        cloudGuide.setStudiesConsultation("");
        listCloudGuide.add(cloudGuide);
        Gson gson = new Gson();
        String jsonuser = gson.toJson(listCloudGuide);

        // Gson serializes the one-element list as "[{...}]", and removing the first and last
        // characters leaves the bare object. For example, [{"a":1}] becomes {"a":1}.
        jsonuser = jsonuser.substring(1, jsonuser.length() - 1);
        System.out.println(">>>json》》》" + jsonuser);
        return jsonuser;
    }

}
