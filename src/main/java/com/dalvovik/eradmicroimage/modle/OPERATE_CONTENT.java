package com.dalvovik.eradmicroimage.modle;

/**
 * Empty. Its name matches the OPERATE_CONTENT String fields, which Java resolves separately.
 */
public class OPERATE_CONTENT {
}
