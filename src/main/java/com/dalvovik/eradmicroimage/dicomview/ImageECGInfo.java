/*
 * Empty class with no fields or methods.
 */
package com.dalvovik.eradmicroimage.dicomview;

public class ImageECGInfo {
}
