package com.dalvovik.eradmicroimage.help;

/**
 * HMAC-SHA1签名工具（分享页面持有一个实例）
 */
public class HMACSHA1 {
}
