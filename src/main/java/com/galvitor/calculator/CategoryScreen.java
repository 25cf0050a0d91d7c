/*
 * Lets the user pick one of five materials and passes its category key and rate to the calculation
 * screen. Each button writes a key and the matching rate string to the "myprefs" preferences,
 * commits and starts CalculationScreen. The rates come from getRateNetwork, which onCreate starts
 * only when Constants reports a network; without one, or before the task has set them, the rate
 * fields are null.
 */
package com.galvitor.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.calcplm.plm.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryScreen extends Activity {

	Context mContext;
	Intent mIntent;
	/**
	 * Rate strings set by getRateNetwork; each is null until the task assigns it.
	 */
	String gpcoverrate, gpladderrate, hpladderrate, hpperrate, gpperrate,
			response_message;
	Button btngpcover, btnhpladder, btngpladder, btnhpper, btngpper;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	TransparentProgressDialog pDialog;
	JsonParser jsonParser = new JsonParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_category_screen);
		mContext = this;
		mIntent = new Intent();

		prefs = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
		editor = getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit();

		pDialog = new TransparentProgressDialog(mContext, R.drawable.progress);
		btngpladder = (Button) findViewById(R.id.btngpladder);
		btnhpladder = (Button) findViewById(R.id.btnhpladder);
		btngpcover = (Button) findViewById(R.id.btngpcover);
		btngpper = (Button) findViewById(R.id.btngpper);
		btnhpper = (Button) findViewById(R.id.btnhpper);

		btngpcover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// commit writes synchronously before the activity starts, so
					// CalculationScreen's onCreate sees this category and rate. A null rate
					// removes the key under the SharedPreferences.Editor contract, so that screen
					// reads an empty rate and shows its invalid-values toast on every click.
					editor.putString("category", "gpcover");
					editor.putString("rate", gpcoverrate);
					Log.e("gpcoverrate", "" + gpcoverrate);
					editor.commit();

					startActivity(new Intent(mContext, CalculationScreen.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The other four buttons repeat this pattern with their own key and rate.
		btngpladder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					editor.putString("category", "gpladder");
					editor.putString("rate", gpladderrate);
					Log.e("gpladderrate", "" + gpladderrate);
					editor.commit();

					startActivity(new Intent(mContext, CalculationScreen.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnhpladder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					editor.putString("category", "hpladder");
					editor.putString("rate", hpladderrate);
					Log.e("hpladderrate", "" + hpladderrate);
					editor.commit();
					startActivity(new Intent(mContext, CalculationScreen.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btngpper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					editor.putString("category", "gpper");
					editor.putString("rate", gpperrate);
					Log.e("gpperrate", "" + gpperrate);
					editor.commit();
					startActivity(new Intent(mContext, CalculationScreen.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnhpper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					editor.putString("category", "hpper");
					editor.putString("rate", hpperrate);
					Log.e("hpperrate", "" + hpperrate);
					editor.commit();
					startActivity(new Intent(mContext, CalculationScreen.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Without a network the task never runs, so every button stores a null rate.
		if (Constants.isNetworkAvailable(mContext)) {
			new getRateNetwork().execute();
		} else {

			Toast.makeText(CategoryScreen.this, "No network connection",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Fetches the rates off the UI thread, with a progress dialog shown in onPreExecute and
	 * dismissed in onPostExecute.
	 */
	public class getRateNetwork extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the dialog built in onCreate; this is the one onPostExecute dismisses.
			pDialog = new TransparentProgressDialog(mContext,
					R.drawable.progress);
			pDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String url = "http://calc-materials.example/webservice.php?action=SelectData";
			List<NameValuePair> Parameters = new ArrayList<NameValuePair>();
			// Posts an empty parameter list; the response carries an HTTP status and a parsed JSON
			// object.
			ServerResponse response = jsonParser.postData(Parameters, url,
					187);

			Log.e("Parameters", "" + Parameters);
			Log.e("url", "" + url);
			System.out.println("Responce:" + response);
			Log.e("Responce", "" + response);
			final int statuscode = response.getStatus();
			// Rates are read only on HTTP 200; any other status returns false.
			if (statuscode == HttpStatus.SC_OK) {
				JSONObject jsonObjEmp = response.getjObj();
				System.out.println("jsonObjEmp:" + jsonObjEmp);
				try {
					String status = jsonObjEmp.getString("status");
					JSONArray jsonMaterialArray = new JSONArray(
							jsonObjEmp.getString("pipe_info"));
					// Each entry overwrites all five rates, so with several entries the last wins
					// and an empty array leaves them as they were.
					for (int i = 0; i < jsonMaterialArray.length(); i++) {
						JSONObject jsonObjEmp1 = jsonMaterialArray
								.getJSONObject(i);
						gpcoverrate = jsonObjEmp1.getString("gp_cover");
						gpladderrate = jsonObjEmp1.getString("gp_lad");
						hpladderrate = jsonObjEmp1.getString("hd_lad");
						hpperrate = jsonObjEmp1.getString("hd_per");
						gpperrate = jsonObjEmp1.getString("gp_per");
					}

					Log.e("status", "" + status);
					Log.e("hpladderrate", "" + hpladderrate);
					Log.e("gpcoverrate", "" + gpcoverrate);
					Log.e("gpladderrate", "" + gpladderrate);
					Log.e("hpperrate", "" + hpperrate);
					Log.e("gpperrate", "" + gpperrate);

					// The rates are assigned even when status is not "Success"; only the returned
					// flag depends on it. A missing key throws JSONException, returning false and
					// keeping any rates set before it.
					if (status.equals("Success")) {
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// Only a failed load is reported; on success the buttons use the rates now held in the
			// fields.
			if (result) {
			} else {
				Toast.makeText(mContext, "Could not load the rates",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
