/*
 * Holds an int ret value and a list of entries, each with three strings (qrcode, qrcodeValue and
 * barcode), all read and written through plain accessors.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

/**
 * 获取传入的参数
 */

public class QRcodeM {

    private int ret;
     /**
      * Having no access modifier, this list is package-private, so code in the same package can
      * read or replace it without going through the setter.
      */
     ArrayList<datas> data;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public ArrayList<datas> getData() {
        return data;
    }

    public void setData(ArrayList<datas> data) {
        this.data = data;
    }

    public class datas{

        private String qrcode;
        private String qrcodeValue;
        private String barcode;

        public String getQrcode() {
            return qrcode;
        }

        public void setQrcode(String qrcode) {
            this.qrcode = qrcode;
        }

        public String getQrcodeValue() {
            return qrcodeValue;
        }

        public void setQrcodeValue(String qrcodeValue) {
            this.qrcodeValue = qrcodeValue;
        }

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }
    }
}
