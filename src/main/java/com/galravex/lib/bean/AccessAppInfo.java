package com.galravex.lib.bean;

/**
 * How the host app the game runs in (a 996 box, or none) wants the game reported.
 */
public class AccessAppInfo {
    private final boolean is996Box;
    private final boolean reportDuration;
    private String boxId;

    public AccessAppInfo(boolean is996Box, boolean reportDuration, String boxId) {
        this.is996Box = is996Box;
        this.reportDuration = reportDuration;
        this.boxId = boxId;
    }

    public boolean is996Box() {
        return is996Box;
    }

    public boolean isReportDuration() {
        return reportDuration;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }
}
