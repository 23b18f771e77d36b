/*
 * Holds the result of a loyalty request: a text response, the order limit, the orders so far, a
 * discount, and a success flag that starts false.
 */
package com.teldavio.objects;

public class LoyaltyResponse {

	private String loyaltyResponse;
	/**
	 * All three counts default to 0 until set.
	 */
	private int  orderLimit, totalOrders, discount;
	private boolean isSucessfullRequest = false;
	public String getLoyaltyResponse() {
		return loyaltyResponse;
	}
	public void setLoyaltyResponse(String loyaltyResponse) {
		this.loyaltyResponse = loyaltyResponse;
	}
	public int getOrderLimit() {
		return orderLimit;
	}
	public void setOrderLimit(int orderLimit) {
		this.orderLimit = orderLimit;
	}
	public int getTotalOrders() {
		return totalOrders;
	}
	public void setTotalOrders(int totalOrders) {
		this.totalOrders = totalOrders;
	}
	public int getDiscount() {
		return discount;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	@Override
	public String toString() {
		// Leaves out the loyaltyResponse part when it is null and never shows the success flag;
		// for example, null text with limit 10, 3 orders and discount 5 gives "LoyaltyResponse
		// [orderLimit=10, totalOrders=3, discount=5]".
		return "LoyaltyResponse [" +( (loyaltyResponse != null) ? "loyaltyResponse="
				+ loyaltyResponse + ", " : "") + "orderLimit=" + orderLimit
				+ ", totalOrders=" + totalOrders + ", discount=" + discount
				+ "]";
	}
	public boolean isSucessfullRequest() {
		return isSucessfullRequest;
	}
	public void setSucessfullRequest(boolean isSucessfullRequest) {
		this.isSucessfullRequest = isSucessfullRequest;
	}
	
	
}
