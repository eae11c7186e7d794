// Stand-in for the QQ game-centre billing SDK (com.tencent.webnet), which is not part of this project.
package com.tencent.webnet;

/**
 * Callbacks the billing SDK makes to the game; SendSMSCB gets 1040 when a billing point was paid.
 */
public interface WebNetEvent {

    public boolean SendSMSCB(int result, String text);

    public boolean SyncMicBlogCB(int result, String text);
}
