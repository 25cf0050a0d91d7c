package com.galvitor.calculator;

import org.json.JSONObject;

/** What JsonParser got back: the HTTP status, and the body as a JSON object. */
public class ServerResponse {

	private int status;
	private JSONObject jObj;

	public ServerResponse(int status, JSONObject jObj) {
		this.status = status;
		this.jObj = jObj;
	}

	public int getStatus() {
		return status;
	}

	public JSONObject getjObj() {
		return jObj;
	}

	@Override
	public String toString() {
		return status + " " + jObj;
	}
}
