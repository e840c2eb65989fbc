/*
 * Stand-in for the SMS billing service's pre-check result (com.tencent.webnet).
 */
package com.tencent.webnet;

public class PreSMSReturn {
    public boolean m_bSuccess;
    public String m_contents;

    public PreSMSReturn(boolean success, String contents) {
        m_bSuccess = success;
        m_contents = contents;
    }
}
