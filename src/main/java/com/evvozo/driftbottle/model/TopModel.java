/*
 * Carries a list of TopUserInfoModel entries on top of NetBaseModel and turns it, on request, into
 * a list of TopUser entities.
 */
package com.evvozo.driftbottle.model;

import com.evvozo.driftbottle.entity.TopUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行
 *
 */
public class TopModel extends NetBaseModel {
    private static final long serialVersionUID = -5482169445674286820L;

    private List<TopUserInfoModel> userList;

    public List<TopUserInfoModel> getUserList() {
        return userList;
    }

    public void setUserList(List<TopUserInfoModel> userList) {
        this.userList = userList;
    }

    /**
     * Builds a new list on each call, wrapping each entry in order through the TopUser
     * constructor; a null userList gives an empty list rather than null, so callers can loop
     * without a null check.
     */
    public List<TopUser> getTopList() {
        List<TopUser> list = new ArrayList<TopUser>();
        if (null != userList) {
            for (TopUserInfoModel user : userList) {
                list.add(new TopUser(user));
            }
        }
        return list;
    }
}
