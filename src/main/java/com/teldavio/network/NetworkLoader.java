/*
 * Sends HTTP requests to Constant.BASE_URL plus a relative path through the queue held by
 * AppController, and turns each reply into a listener callback. A loader is built with either a
 * DownloadResponse or a PlaceOrderResponse, optionally with form parameters;
 * requestForDownloadWithGet and requestForDownload report to the DownloadResponse, while
 * getClientToken and makeJsonObjReq report to the PlaceOrderResponse. A reply counts as success
 * only when its "code" field equals "202", ignoring case; otherwise its "message" is passed on.
 * Transport failures map to fixed messages by error type, and each request gets a 15-second
 * timeout with no retries.
 */
package com.teldavio.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.teldavio.AppController;
import com.teldavio.contstant.Constant;
import com.teldavio.interface_classes.DownloadResponse;
import com.teldavio.interface_classes.PlaceOrderResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkLoader 
{

	private Context context;
	/**
	 * Form fields that requestForDownload and getClientToken send as the POST body; null when a
	 * constructor without params was used.
	 */
	private HashMap<String, String> param;
	/**
	 * Each constructor sets only one of these two listeners and leaves the other null, so call
	 * only the methods that report to the listener you passed in.
	 */
	DownloadResponse responseListener;
	PlaceOrderResponse placeOrderListener;
	/**
	 * Socket timeout in milliseconds. With zero retries, a reply slower than 15 s fails once with
	 * a TimeoutError.
	 */
	private int REQUEST_TIMEOUT = 15000;


	/**
	 * For requests without form fields that report to a DownloadResponse.
	 */
	public NetworkLoader(Context cntx, DownloadResponse response) 
	{
		this.context = cntx;
		this.responseListener = response;
	}

	public NetworkLoader(Context cntx, PlaceOrderResponse response) 
	{
		this.context = cntx;
		this.placeOrderListener = response;
	}

	/**
	 * For form POSTs through requestForDownload; the map is kept by reference and read only when
	 * Volley builds the body.
	 */
	public NetworkLoader(Context cntx, HashMap<String, String> param, DownloadResponse response) 
	{
		this.context = cntx;
		this.param = param;
		this.responseListener = response;
	}

	public NetworkLoader(Context cntx, HashMap<String, String> param, PlaceOrderResponse response) 
	{
		this.context = cntx;
		this.param = param;
		this.placeOrderListener = response;
	}

	//request for Get Method 
	public void requestForDownloadWithGet(String url, String message)
	{
		// url is placed directly after Constant.BASE_URL, so any separator and query string must
		// already be part of one of them.
		String requestUrl =  Constant.BASE_URL + url;

		// Volley parses the reply as a JSONObject before onResponse runs, so a reply that is not
		// JSON goes to onErrorResponse and gets the generic message.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) 
			{
				try
				{ 
					// If the code field is missing, getString throws, and control passes to the
					// catch below.
					if(response.getString("code").equalsIgnoreCase("202"))
					{
						responseListener.successResponse(response); 
					}
					else
					{
						responseListener.errorResponse(response.getString("message"));
					}
				}
				catch(Exception e)
				{
					// This path also runs if successResponse itself throws, because that call sits
					// inside the same try.
					responseListener.errorResponse("Application error please contact your Takeaway.");
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				// The checks run in order and only the first match is reported; any other type,
				// such as an auth or parse failure, falls through to the generic message.
				if (error instanceof NetworkError || error instanceof NoConnectionError) 
				{
					responseListener.errorResponse("Network Error: please check your internet connection");
				}
				else if (error instanceof ServerError)
				{
					responseListener.errorResponse("Server Error: please try again. Server is not responding");
				} 
				else if (error instanceof TimeoutError) 
				{
					responseListener.errorResponse("Timeout Error: please change your internet connection");
				}
				else
				{
					responseListener.errorResponse("Error: please connect with takeaway or try again later");
				}
			}
		});
		// With a retry count of 0 the backoff multiplier never applies, so the timeout stays at
		// REQUEST_TIMEOUT.
		request.setRetryPolicy(new DefaultRetryPolicy(
				REQUEST_TIMEOUT , 
				0, 
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Adding request to volley request queue
		AppController.getInstance().cancelPendingRequests(request);
		// Enqueues on the single queue held by AppController; the listeners above run once Volley
		// delivers the reply.
		AppController.getInstance().addToRequestQueue(request);
	}


	//request for POST method
	public void requestForDownload(String url, String msg)
	{
		// Unlike the GET variant, this parses the reply text itself, so a body that is not JSON
		// reaches the catch below instead of the error listener.
		final String requestUrl =  Constant.BASE_URL + url;

		StringRequest request = new StringRequest(Request.Method.POST, requestUrl, 
				new Response.Listener<String>() 
				{
					@Override
					public void onResponse(String response)
					{  
						try 
						{
							Log.d("Response", response);
							// For example, an HTML page returned with a success status throws a
							// JSONException here and yields the "Unknow Exception in network"
							// message.
							JSONObject obj = new JSONObject(response);
							// Same rule as the GET path: success needs code "202", otherwise the
							// message field goes to the listener.
							if(obj.getString("code").equalsIgnoreCase("202"))
							{
								responseListener.successResponse(obj); 
							}
							else
							{
								responseListener.errorResponse(obj.getString("message"));
							}
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							responseListener.errorResponse("Unknow Exception in network");
						}
					}

				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (error instanceof NetworkError || error instanceof NoConnectionError) 
						{
							responseListener.errorResponse("Network Error: please check your internet connection");
						}
						else if (error instanceof ServerError)
						{
							responseListener.errorResponse("Server Error: please try again. Server is not responding");
						} 
						else if (error instanceof TimeoutError) 
						{
							responseListener.errorResponse("Timeout Error: please change your internet connection");
						}
						else
						{
							responseListener.errorResponse("Error: please connect with takeaway or try again later");
						}
					}

				})
		{

			@Override
			protected Map<String, String> getParams() throws AuthFailureError 
			{
				// Supplies the constructor's map as the form fields that Volley encodes into the
				// body.
				return param;
			}

			public Map<String, String> getHeaders() throws AuthFailureError 
			{
				HashMap<String, String> headers = new HashMap<String, String>();
				// The declared form encoding matches the fields that getParams supplies.
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}


		};
		// Same single-attempt policy as the GET path.
		request.setRetryPolicy(new DefaultRetryPolicy(
				REQUEST_TIMEOUT, 
				0, 
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Adding request to volley request queue
		AppController.getInstance().cancelPendingRequests(request);
		AppController.getInstance().addToRequestQueue(request);
	}


	/**
	 * Works like requestForDownload but reports to the PlaceOrderResponse, passing isOrder false
	 * on success so the listener can tell this reply from an order reply.
	 */
	public void getClientToken(String url)
	{
		final String requestUrl =  Constant.BASE_URL + url;
		StringRequest request = new StringRequest(Request.Method.POST, requestUrl, 
				new Response.Listener<String>() 
				{
					@Override
					public void onResponse(String response)
					{  
						try 
						{
							Log.d("Response", response);
							JSONObject obj = new JSONObject(response); 
							if(obj.getString("code").equalsIgnoreCase("202"))
							{
								placeOrderListener.successResponse(false, obj);
							}
							else
							{
								// Only the message is passed here; makeJsonObjReq also passes the
								// code.
								placeOrderListener.errorResponse(obj.getString("message"));
							}

						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							placeOrderListener.errorResponse("Unknow Exception in network");
						}
					}


				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						if (error instanceof NetworkError || error instanceof NoConnectionError) 
						{
							placeOrderListener.errorResponse("Network Error: please check your internet connection");
						}
						else if (error instanceof ServerError)
						{
							placeOrderListener.errorResponse("Server Error: please try again. Server is not responding");
						} 
						else if (error instanceof TimeoutError) 
						{
							placeOrderListener.errorResponse("Timeout Error: please change your internet connection");
						}
						else
						{
							placeOrderListener.errorResponse("Error: please connect with takeaway or try again later");
						}
					}

				})
		{

			@Override
			protected Map<String, String> getParams() throws AuthFailureError 
			{
				return param;
			}

			public Map<String, String> getHeaders() throws AuthFailureError 
			{
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}


		};
		request.setRetryPolicy(new DefaultRetryPolicy(
				REQUEST_TIMEOUT, 
				0, 
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Adding request to volley request queue
		AppController.getInstance().cancelPendingRequests(request);
		AppController.getInstance().addToRequestQueue(request);
	}


	//method to make a json object request for networking
	public void makeJsonObjReq(JSONObject obj, String url, final boolean isOrder)
	{
		// obj is serialized as the JSON request body, and isOrder is captured (hence final) so it
		// can be handed back unchanged on success.
		String requestUrl =  Constant.BASE_URL + url;

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, obj,
				new Response.Listener<JSONObject>() 
				{
					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							Log.d("Response",response.toString()); 

							if(response.getString("code").equalsIgnoreCase("202"))
							{
								// The isOrder value given by the caller comes back as it was, so
								// the caller can tell an order reply from another JSON POST.
								placeOrderListener.successResponse(isOrder, response); 
							}
							else
							{
								// For a reply with code "400" and message "Closed", the listener
								// receives ("400", "Closed"); a missing message field throws and
								// uses the one-argument form below instead.
								placeOrderListener.errorResponse(response.getString("code"),response.getString("message"));
							}
						}
						catch(Exception e)
						{ 
							e.printStackTrace();
							placeOrderListener.errorResponse("Unknow Exception in network");
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error)
					{
						// Logs the raw Volley message before the type-based mapping below.
						Log.d("Error", "Error: " + error.getMessage());
						if (error instanceof NetworkError || error instanceof NoConnectionError) 
						{
							placeOrderListener.errorResponse("Network Error: please check your internet connection");
						}
						else if (error instanceof ServerError)
						{
							placeOrderListener.errorResponse("Server Error: please try again. Server is not responding");
						} 
						else if (error instanceof TimeoutError) 
						{
							placeOrderListener.errorResponse("Timeout Error: please change your internet connection");
						}
						else
						{
							placeOrderListener.errorResponse("Error: please connect with takeaway or try again later");
						}
					}


				})
		{
			public Map<String, String> getHeaders() throws AuthFailureError 
			{
				Map<String, String> headers = new HashMap<String, String>();
				// Declares a UTF-8 JSON body to match the serialized obj.
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}

		};

		request.setRetryPolicy(new DefaultRetryPolicy(
				REQUEST_TIMEOUT, 
				0, 
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Adding request to volley request queue
		AppController.getInstance().cancelPendingRequests(request);
		AppController.getInstance().addToRequestQueue(request);
	}
}
