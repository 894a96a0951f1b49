/*
 * Reads four version parts from JSON, each defaulting to empty, and joins them as
 * major.minor.build.revision.
 */
package com.renlario.juicebox.model;

import org.json.JSONObject;

public class VersionInfo {
    private String major;
    private String build;
    private String revision;
    private String minor;

    public VersionInfo(JSONObject info) {
        this.major = info.optString("_Major", "");
        this.build = info.optString("_Build", "");
        this.revision = info.optString("_Revision", "");
        this.minor = info.optString("_Minor", "");
    }

    @Override
    public String toString() {
        return String.format("%s.%s.%s.%s", major, minor, build, revision);
    }
}
