/*
 * Response holder wrapping one VoVersionInfo, which is stored and returned as given and stays null
 * until set.
 */
package com.evvozo.driftbottle.model;

public class QueryVersionModel extends NetBaseModel {

	private static final long serialVersionUID = -8430515949503679542L;

    /**
     * 版本信息
     */
    private VoVersionInfo versionInfo;

    public VoVersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VoVersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }
}
