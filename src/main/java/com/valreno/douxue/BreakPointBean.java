package com.valreno.douxue;

/**
 * One breakpoint of a lesson video, as the course server sends it: at chaptersBreakpointTime
 * seconds the video pauses and chaptersBreakpointUrl shows for chaptersBreakpointTimeOfLength
 * seconds.
 */
public class BreakPointBean {
    /**
     * Field names match the server's JSON keys exactly, as JSONToolsTest shows; there are no
     * setters, only getters.
     */
    private int chaptersBreakpointTime;
    private int chaptersBreakpointTimeOfLength;
    private String chaptersBreakpointUrl;

    public int getChaptersBreakpointTime() {
        return chaptersBreakpointTime;
    }

    public int getChaptersBreakpointTimeOfLength() {
        return chaptersBreakpointTimeOfLength;
    }

    public String getChaptersBreakpointUrl() {
        return chaptersBreakpointUrl;
    }
}
