/*
 * Stand-in for the cloud-game SDK (com.sq.sdk.cloudgame, another company's, served by no registry): the cloud player's dialogs, as the app words and lays them out.
 */
package com.sq.sdk.cloudgame;

public class DialogUIConfig {
    public boolean isDisableInnerErrMsgDialog;
    public int customizeDialogXmlId;
    public String titleAlert;
    public String cancelColor;
    public AlertTextDefine alertTextDefine;

    public static class AlertTextDefine {
        public String[] btn_exit;
        public String[] idle_foreground_tips;
    }
}
