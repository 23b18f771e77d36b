/*
 * Callback through which NetworkLoader's download requests deliver a JSON reply or an error
 * message.
 */
package com.teldavio.interface_classes;

import org.json.JSONObject;

public interface DownloadResponse 
{
	public void successResponse(JSONObject obj);
	public void errorResponse(String response);
}
