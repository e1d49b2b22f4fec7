/*
 * Holds two String values, flagId and state, with plain accessors and no checks on either.
 */
package com.evvozo.driftbottle.model;

public class VoQuestionBottleMyAnswerInfo {
	private String flagId;
    private String state;
    public String getFlagId() {
        return flagId;
    }

    public void setFlagId(String flagId) {
        this.flagId = flagId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
