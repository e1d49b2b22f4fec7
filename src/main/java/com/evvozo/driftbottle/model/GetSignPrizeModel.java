/*
 * Network response wrapping one sign-in prize record that carries a prizeId.
 */
package com.evvozo.driftbottle.model;

public class GetSignPrizeModel extends NetBaseModel{
	private static final long serialVersionUID = -4621309614956370178L;
	private SignPrizeModel prizeInfo;
	
	
	
	public SignPrizeModel getPrizeInfo() {
		return prizeInfo;
	}



	public void setPrizeInfo(SignPrizeModel prizeInfo) {
		this.prizeInfo = prizeInfo;
	}



	/**
	 * A non-static inner class, so creating it with new needs an enclosing GetSignPrizeModel
	 * instance.
	 */
	public class SignPrizeModel {
		private String prizeId;

		public String getPrizeId() {
			return prizeId;
		}

		public void setPrizeId(String prizeId) {
			this.prizeId = prizeId;
		}
	}
}
