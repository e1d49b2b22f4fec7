/*
 * Response holding a role string, which has no setter here.
 */
package com.evvozo.driftbottle.model;

public class GetIncomeWithdrawRoleModel extends NetBaseModel {

	private String role;

	public GetIncomeWithdrawRoleModel() {
		
	}
	
	public String getRole() {
		return role;
	}
}
