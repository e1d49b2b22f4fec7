/*
 * Pairs a LevelInfoModel with a text value on top of NetBaseModel, exposed only through plain
 * getters and setters.
 */
package com.evvozo.driftbottle.model;

/**
 * 等级信息及等级说明
 *
 */
public class UserLevelAndScoreModel extends NetBaseModel {
    private static final long serialVersionUID = 5527333644506268653L;

    private LevelInfoModel levelInfo;
    /**
     * Held as a single String; nothing here parses or formats it.
     */
    private String levelDoc;

    public LevelInfoModel getLevelInfo() {
        return levelInfo;
    }
    public void setLevelInfo(LevelInfoModel levelInfo) {
        this.levelInfo = levelInfo;
    }
    public String getLevelDoc() {
        return levelDoc;
    }
    public void setLevelDoc(String levelDoc) {
        this.levelDoc = levelDoc;
    }
}
