/*
 * Holds two public String fields, city and city_en, both null until assigned.
 */
package com.dalvovik.eradmicroimage.modle;

public class TestModle {

    public String city;
    public String city_en;
}
