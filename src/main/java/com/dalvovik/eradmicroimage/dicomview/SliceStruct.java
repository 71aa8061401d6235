/*
 * Public-field holder for a slice's row and column counts and three geometry strings.
 */
package com.dalvovik.eradmicroimage.dicomview;

public class SliceStruct {
    public int m_nRows;
    public int m_nCols;
    public String m_strPixSpace;
    public String m_strOrient;
    public String m_strPos;
}
