/*
 * Holds a reply's success status string and message, both exposed only through getters.
 */
package com.dalvovik.eradmicroimage.modle;

/**
 * 只有状态和消息的应答
 */
public class Success {

    private String success;
    private String message;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
