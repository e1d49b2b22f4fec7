/*
 * Network response that groups a user's income info, spending info, the price list used when
 * lowering the identity price, and the verification state.
 */
package com.evvozo.driftbottle.model;

import java.util.List;

public class GetUserCostModel extends NetBaseModel{
	private VoCostIncome costIncome;//收益信息
	private VoCostPay costPay;//消费信息
	private List<Integer> priceList;//降低身份标价规则
	//用户认证状态 0:未申请 1:待实名认证 2:待真人视频认证 3:认证通过 4:待形象照片审核
	private int authState;
	public VoCostIncome getCostIncome() {
		return costIncome;
	}

	public void setCostIncome(VoCostIncome costIncome) {
		this.costIncome = costIncome;
	}

	public VoCostPay getCostPay() {
		return costPay;
	}

	public void setCostPay(VoCostPay costPay) {
		this.costPay = costPay;
	}

	public List<Integer> getPriceList() {
		return priceList;
	}

	public void setPriceList(List<Integer> priceList) {
		this.priceList = priceList;
	}

	public int getAuthState() {
		return authState;
	}

	public void setAuthState(int authState) {
		this.authState = authState;
	}
	
}
