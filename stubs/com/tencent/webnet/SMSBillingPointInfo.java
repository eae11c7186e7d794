// Stand-in for the QQ game-centre billing SDK (com.tencent.webnet), which is not part of this project.
package com.tencent.webnet;

/**
 * What WebNetInterface.PreSMSBillingPoint tells about a billing point: the text shown before paying.
 */
public class SMSBillingPointInfo {

    public String m_contents;

    SMSBillingPointInfo(String contents) {
        m_contents = contents;
    }
}
