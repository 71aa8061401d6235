/*
 * Holds only an empty inner class, with no fields or methods.
 */
package com.dalvovik.eradmicroimage.modle;

/**
 * 新版本信息M
 */
public class GetNewVersion {

    public class datas {
    }
}
