package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

/**
 * 检查类型M
 */
public class StudiesModalities {

    private String success;
    private String message;
    private ArrayList<datas> data;

    public String getSuccess() {
        return success;
    }

    public ArrayList<datas> getData() {
        return data;
    }

    public class datas {
        /**
         * Text is shown in the popup; Value is what the query sends.
         */
        private String Text;
        private String Value;

        public String getText() {
            return Text;
        }

        public String getValue() {
            return Value;
        }
    }
}
