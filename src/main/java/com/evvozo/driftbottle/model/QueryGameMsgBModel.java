/*
 * Page of game results as GameNotify records, with a mood text, an isMore flag and an update time,
 * all in public fields.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

public class QueryGameMsgBModel extends BaseModel2{
	public int isMore;   //是否还有下页数据
	public String gameRecord; //游戏心情
    public List<GameNotify> gameResultList;
    public long updateTime;
}
