/*
 * A named level and width pair; the constructor starts it with no name, level -1 and width 0.
 */
package com.dalvovik.eradmicroimage.dicomview;

public class WLSetting {
    public String m_strName;
    public int m_nLevel;
    public int m_nWidth;

    public WLSetting()
    {
        m_strName = null;
        m_nLevel = -1;
        m_nWidth = 0;
    }
}
