/*
 * Carries one guidance result: the numeric ids sid, rptid and resid alongside free-text evidences,
 * account, conclusion and studiesConsultation. Each has a getter and setter that store the value
 * as given, with no checks.
 */
package com.dalvovik.eradmicroimage.modle;

public class CloudGuide {
    /**
     * rptid : 174
     * resid : 8
     * evidences : 引流管:标准位置[OK]
     * 腹腔出血:无[OK]
     * 引流液:淡血[OK]
     * 引流量:多[OK]
     * 腹腔积液:局限性[OK]
     * account : 上传资料显示此患者腹腔积液为局限性，引流量多。
     * conclusion : 1、腹腔局限性积液
     * studiesConsultation : String
     *
     */

    private int sid;
    /**
     * The int ids default to 0 when never set, so 0 cannot be told apart from a missing value
     * here.
     */
    private int rptid;
    private int resid;
    /**
     * As the sample above shows, evidences can hold several lines in one string. This class stores
     * it whole and does no parsing.
     */
    private String evidences;
    private String account;
    private String conclusion;
    private String studiesConsultation;

    public String getStudiesConsultation() {
        return studiesConsultation;
    }

    public void setStudiesConsultation(String studiesConsultation) {
        this.studiesConsultation = studiesConsultation;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getConclusion() {
        return conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public String getEvidences() {
        return evidences;
    }

    public void setEvidences(String evidences) {
        this.evidences = evidences;
    }

    public int getResid() {
        return resid;
    }

    public void setResid(int resid) {
        this.resid = resid;
    }

    public int getRptid() {
        return rptid;
    }

    public void setRptid(int rptid) {
        this.rptid = rptid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }
}
