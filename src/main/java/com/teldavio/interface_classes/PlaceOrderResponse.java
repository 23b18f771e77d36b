/*
 * Callback for NetworkLoader's token and order requests; success carries an isOrder flag, and
 * makeJsonObjReq fills the two-argument error form with the reply's code and message.
 */
package com.teldavio.interface_classes;

import org.json.JSONObject;

public interface PlaceOrderResponse 
{
	public void successResponse(boolean isOrder, JSONObject obj);
	public void errorResponse(String response);
	public void errorResponse(String orderID,String response);
}
