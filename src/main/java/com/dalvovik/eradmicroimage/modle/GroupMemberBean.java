/*
 * Plain holder for a contact's name and the letter it sorts under, each accessed by a getter and
 * setter.
 */
package com.dalvovik.eradmicroimage.modle;

/**
 * 医生通讯录的一行：姓名和排序字母
 */
public class GroupMemberBean {

    private String name;
    /**
     * The letter used to group and order the contact list.
     */
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
