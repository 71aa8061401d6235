/*
 * Stateless helpers used across the app. They cover a GET request with a bearer token that returns
 * the body text, UTF-8 URL encoding, and date arithmetic and comparison on "yyyy/MM/dd" strings.
 * There is also a digit check, a hex-digit transform (Encodestr2, built on toHexString and
 * isNumeric), builders for monitoring records stamped with the current time, and a password
 * complexity rule. getDate, the SetMonitorRecords* builders and VerifyPasswordComplexity are
 * instance methods, so callers need a MyHelp object.
 */
package com.dalvovik.eradmicroimage.help;

import com.dalvovik.eradmicroimage.ActivityLogin;
import com.dalvovik.eradmicroimage.modle.MonitorRecords;
import com.dalvovik.eradmicroimage.modle.MonitorRecordsLogin;
import com.dalvovik.eradmicroimage.modle.MonitorRecordsReport;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Scanner;

public class MyHelp {
    /// <summary>
	/// 摘要:
	///     传入url，返回json
	/// 参数:
	///   pathUrl:
	///     路径
	/// 返回结果:
	///     Json
	/// </summary>
	public static String GetJson(String pathUrl,String token) {

		String getStr = "";
		URL url = null;
        //验证是否过期
        System.out.println(">>>>>>>>>>token>>>>>>"+token);
        // Runs before the request is opened, so it happens even when the URL is invalid.
        ActivityLogin.isDeadline();
		try {
			url = new URL(pathUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		    conn.setRequestProperty("Content-type","application/json");
	    	conn.setRequestProperty("Authorization","Bearer "+token);
			InputStream stream = conn.getInputStream();
			Scanner scanner = new Scanner(stream, "UTF-8");
			// With the "\A" delimiter, the whole stream is read as a single token. Any failure,
			// including an empty body that makes next() throw, ends in the catch and returns "".
			getStr = scanner.useDelimiter("\\A").next();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getStr;
	}
    //将中文变成URL编码utf8
    public static String toURLDecoded(String content) {
        try {
            // Encodes rather than decodes. For example, a space becomes "+" and each non-ASCII
            // character becomes %XX bytes of its UTF-8 form. Returns "" only on
            // UnsupportedEncodingException.
            String sTemp = URLEncoder.encode(content,"utf-8");
            return new String(sTemp.getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public  String getDate(){
        // The pattern ends in a space, so the result is "yyyy/MM/dd " with a trailing blank, in
        // the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd ");
        Date date = new Date(System.currentTimeMillis());
        return formatter.format(date);
    }
    //日期处理函数
    public static String getDateStr(String dateStr, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // It subtracts day × 86,400,000 ms. For example, day = 7 gives the date seven days
        // earlier, and a negative day moves forward.
        Date enddate = new Date(date.getTime() - ((long) day * 24 * 60 * 60 * 1000));
        return new SimpleDateFormat("yyyy/MM/dd").format(enddate);
    }
    //比较日期前面是否大于后面的日期
    public static int compare_date(String DATE1, String DATE2) {
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            // Returns 1 only when the first date is later. Equal dates give -1, and 0 is returned
            // when either string fails to parse.
            if (dt1.getTime() > dt2.getTime()) {

                return 1;
            } else if (dt1.getTime() <=dt2.getTime()) {

                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }
    //计算两个日期相差的天数
    private static int getDay(String date_str,String date_str2 ) throws ParseException {
        Calendar cal=new GregorianCalendar();
        Calendar cal2= Calendar.getInstance();
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy/MM/dd");
        sdf.parse(date_str);
        sdf.parse(date_str2);
        cal.setTime(sdf.parse(date_str));
        cal2.setTime(sdf.parse(date_str2));
        int i=0;
        // Steps the second date forward one day at a time. Dates three days apart take three
        // passes and return 3. When the first date is not after the second, the result is 0.
        while(cal.compareTo(cal2)>0){
            cal2.add(Calendar.DATE, 1); //做差，日期往后加1天，直到相等,即差1天加1，直到日期相等。
            i++;
        }
        return i;
    }
    /**
     *判断字符串是否全为数字
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // An empty string passes, since the loop never runs. Character.isDigit also accepts
        // non-ASCII Unicode digits.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    public static String toHexString(int i) {
        return Integer.toHexString(i);
    }

    public static String Encodestr2(String istr) {
        String bstr = "";
        String tmp = "";

        int len = istr.length();
        for (int i = 0; i < len; i++) {
            // Each character becomes its hex code, zero-padded only to two digits. For example,
            // 'A' becomes "41", while characters above 0xFF give three or four digits.
            tmp = toHexString(istr.substring(i, i + 1).charAt(0));
            if (tmp.length() < 2)
                tmp = "0" + tmp;
            bstr = bstr + tmp;
        }
        // Math.random() * 9 is below 9, and dividing by Integer.MAX_VALUE leaves it below 1, so rr
        // casts to 0. The output therefore starts with "0", and the shift s starts at 3.
        Long rr = (long) (Math.random() * 9 / Integer.MAX_VALUE);
        String r = rr + "";
        rr = rr + 3;
        int s = Integer.valueOf(Long.toString(rr));
        String cur;
        int n;
        len = bstr.length();
        // Digits 0-9 get a shift, and hex letters a-f count as 0 before shifting. The shift
        // alternates 3, 2, 3, 2 because it resets when it reaches 1, and sums above 15 wrap by 16.
        // Example: "A" gives "41", then 4+3=7 and 1+2=3, so the result is "073".
        for (int i = 0; i < len; i++) {
            cur = bstr.substring(i, i + 1);

            n = 0;
            if (MyHelp.isNumeric(cur)) {
                n = Integer.parseInt(cur);
            }
            n = n + s;
            s = s - 1;
            if (s == 1) {
                s = Integer.valueOf(Long.toString(rr));
            }
            if (n > 15) {
                n = n - 16;
            }

            r = r + toHexString(n);
        }
        return r;
    }

    /**
     *
     * @param ACTION_CODE	ELEMENT_CODE
     * @param user_id	USER_ID
     * @param user_name	USER_NAME
     * @param Account	OPERATE_CONTENT
     * @param StartDate	OPERATE_CONTENT
     * @param EndDate	OPERATE_CONTENT
     * @param Page	OPERATE_CONTENT
     * @param ResultPerPage	OPERATE_CONTENT
     * @param StudiesStatus	OPERATE_CONTENT
     * @param ReportsStatus	OPERATE_CONTENT
     * @param PatientsID	OPERATE_CONTENT
     * @param PatientsName	OPERATE_CONTENT
     * @param AccessionNumber	OPERATE_CONTENT
     * @param StudiesModalities	OPERATE_CONTENT
     * @param HospitalName	OPERATE_CONTENT
     * @param HospitalCode	HOSPITAL_CODE
     * @param org_name	HOSPITAL_NAME
     * @return
     */
    public MonitorRecords SetMonitorRecords(String ACTION_CODE,String user_id,String user_name,String Account,String StartDate,String EndDate,
                               int Page,int ResultPerPage,String StudiesStatus,String ReportsStatus,String PatientsID,String PatientsName,
                               String AccessionNumber,String StudiesModalities,String HospitalName,String HospitalCode,String org_name) {
        // Top-level fields describe who acted and where. HOSPITAL_NAME comes from org_name, while
        // the HospitalName argument goes inside the operation content.
        MonitorRecords param = new MonitorRecords();
        param.setAPP_NAME("微影医生");
        param.setELEMENT_CODE(ACTION_CODE);
        param.setOPERATE_TIME(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        param.setPAGE_CODE("queryList");
        param.setUSER_ID(user_id);
        param.setUSER_NAME(user_name);
        param.setHOSPITAL_NAME(org_name);
        param.setHOSPITAL_CODE(HospitalCode);

        MonitorRecords.OPERATECONTENT opt = new MonitorRecords.OPERATECONTENT();
        opt.setRole(1);
        opt.setAccount(Account);
        opt.setStartDate(StartDate);
        opt.setEndDate(EndDate);
        opt.setPage(Page);
        opt.setResultPerPage(ResultPerPage);
        opt.setStudiesStatus(StudiesStatus);
        opt.setReportsStatus(ReportsStatus);
        opt.setPatientsID(PatientsID);
        opt.setPatientsName(PatientsName);
        opt.setAccessionNumber(AccessionNumber);
        opt.setStudiesModalities(StudiesModalities);
        opt.setHospitalName(HospitalName);

        // The query details are serialised by Gson into a JSON string with Role fixed at 1, so
        // OPERATE_CONTENT holds text rather than a nested object.
        param.setOPERATE_CONTENT(new Gson().toJson(opt));
        return param;
    }
    public MonitorRecordsLogin SetMonitorRecordsLogin(String user_id,String user_name,String OPERATE_CONTENT,String org_code,String org_name){
        MonitorRecordsLogin param = new MonitorRecordsLogin();
        param.setAPP_NAME("微影医生");
        param.setPAGE_CODE("queryList");
        param.setELEMENT_CODE("医生登录");
        param.setHOSPITAL_CODE(org_code);
        param.setHOSPITAL_NAME(org_name);
        param.setOPERATE_TIME(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // This second call overwrites the earlier "queryList", so login records carry PAGE_CODE
        // "login".
        param.setPAGE_CODE("login");
        param.setUSER_ID(user_id);
        param.setUSER_NAME(user_name);
        param.setOPERATE_CONTENT(OPERATE_CONTENT);
    return param;
    }
    public MonitorRecordsReport SetMonitorRecordsReport(String user_id,String user_name,String OPERATE_CONTENT,String Patient_ID,String Patient_NAME,String ACCESSION_NUMBER,String org_code,String org_name){
        MonitorRecordsReport param = new MonitorRecordsReport();
        param.setAPP_NAME("微影医生");
        param.setELEMENT_CODE("检查报告");
        param.setPatient_ID(Patient_ID);
        param.setPatient_NAME(Patient_NAME);
        param.setACCESSION_NUMBER(ACCESSION_NUMBER);
        param.setHOSPITAL_CODE(org_code);
        param.setHOSPITAL_NAME(org_name);
        param.setOPERATE_TIME(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        param.setPAGE_CODE("queryReport");
        param.setUSER_ID(user_id);
        param.setUSER_NAME(user_name);
        param.setOPERATE_CONTENT(OPERATE_CONTENT);
        return param;
    }
    /**
     * Unlike the report builder, this one sets no hospital code or name.
     */
    public MonitorRecordsReport SetMonitorRecordsImage(String user_id,String user_name,String OPERATE_CONTENT,String Patient_ID,String Patient_NAME,String ACCESSION_NUMBER){
        MonitorRecordsReport param = new MonitorRecordsReport();
        param.setAPP_NAME("微影医生");
        param.setELEMENT_CODE("影像浏览");
        param.setPatient_ID(Patient_ID);
        param.setPatient_NAME(Patient_NAME);
        param.setACCESSION_NUMBER(ACCESSION_NUMBER);
        param.setOPERATE_TIME(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        param.setPAGE_CODE("queryImg");
        param.setUSER_ID(user_id);
        param.setUSER_NAME(user_name);
        param.setOPERATE_CONTENT(OPERATE_CONTENT);
        return param;
    }

    public boolean VerifyPasswordComplexity(String pwd)
    {
        int i = 0;
        int num = 0;
        int j = 0;
        //问：密码是否需6位以上
        //答：是
        if (pwd.length() < 6) return false;

        // Any character outside ASCII 33-126 (including space or Chinese characters) rejects the
        // password at once. Other printable symbols are allowed but count toward neither digits
        // nor letters.
        for (i = 0; i < pwd.length(); i++)
        {
            char ch = pwd.charAt(i);
            if (ch <33 || ch>126)
            {
                return false;
            }
            else if ( (ch >= '0') && (ch <= '9'))
            {
                num++;
            }
            else if ((ch >= 'A') && (ch <= 'Z'))
            {
                j++;
            }
            else if ((ch >= 'a') && (ch <= 'z'))
            {
                j++;
            }

        }

        //密码中需同时含有数字和字母
        if (num > 0 && j> 0)
        {
            return true;
        }
        return false;
    }
}
