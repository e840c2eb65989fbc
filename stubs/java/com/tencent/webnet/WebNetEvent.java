/*
 * Stand-in for the SMS billing service's callback interface (com.tencent.webnet). The real
 * service can't be had here.
 */
package com.tencent.webnet;

public interface WebNetEvent {
    /** event 1000 is a paid point; 1001 to 1005 are errors. */
    boolean SendSMSCB(int event, String mark);
}
