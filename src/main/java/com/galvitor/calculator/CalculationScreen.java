/*
 * Prices a piece of material from its dimensions. onCreate reads the category and rate string
 * stored in the "myprefs" preferences, shows only the inputs that category uses and pre-fills some
 * of them. Each calculate press parses the field texts and the rate, runs the cover, perforated or
 * ladder formula, and shows the int that formula left in the result field followed by " Rs."; an
 * unparsable number shows a toast instead.
 */
package com.galvitor.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calcplm.plm.R;

public class CalculationScreen extends Activity {

	Context mContext;
	Intent mIntent;
	Button btnCalculate;
	String strrate, category;
	int rate, result;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	EditText etwidth, etheight, etthickness, etsidebend, etruns, etbands;
	TextView tvresult, tvbands, tvruns, tvsidebend, tvthickness, tvheight,
			tvwidth, logoname;
	String width, height, thickness, sidebend, runs, bands;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_calculation_screen);
		mContext = this;
		mIntent = new Intent();

		prefs = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
		editor = getSharedPreferences("myprefs", Context.MODE_PRIVATE).edit();

		btnCalculate = (Button) findViewById(R.id.btnCalculate);
		etwidth = (EditText) findViewById(R.id.etwidth);
		etheight = (EditText) findViewById(R.id.etheight);
		etthickness = (EditText) findViewById(R.id.etthickness);
		etsidebend = (EditText) findViewById(R.id.etsidebend);
		etruns = (EditText) findViewById(R.id.etruns);
		etbands = (EditText) findViewById(R.id.etbands);
		tvresult = (TextView) findViewById(R.id.tvresult);
		tvbands = (TextView) findViewById(R.id.tvbands);
		tvruns = (TextView) findViewById(R.id.tvruns);
		tvsidebend = (TextView) findViewById(R.id.tvsidebend);
		tvthickness = (TextView) findViewById(R.id.tvthickness);
		tvheight = (TextView) findViewById(R.id.tvheight);
		tvwidth = (TextView) findViewById(R.id.tvwidth);
		logoname = (TextView) findViewById(R.id.logoname);

		// Missing keys default to an empty string: an empty category falls through to the cover
		// layout, and an empty rate makes every click end in the toast.
		strrate = prefs.getString("rate", "");
		category = prefs.getString("category", "");
		// Any category other than the two ladder and two perforated keys gets the cover layout,
		// matching the cover formula the click handler picks for it.
		if (!category.equals("gpladder") && !category.equals("hpladder")) {
			if (!category.equals("gpper") && !category.equals("hpper")) {
				// Cover layout: width, height and thickness only, with height pre-filled as 15.
				etwidth.setVisibility(View.VISIBLE);
				etheight.setVisibility(View.VISIBLE);
				etthickness.setVisibility(View.VISIBLE);
				etsidebend.setVisibility(View.GONE);
				etruns.setVisibility(View.GONE);
				etbands.setVisibility(View.GONE);
				tvruns.setVisibility(View.GONE);
				tvbands.setVisibility(View.GONE);
				tvsidebend.setVisibility(View.GONE);
				logoname.setText("GP COVER");
				etheight.setText("15");
			} else {
				etwidth.setVisibility(View.VISIBLE);
				etheight.setVisibility(View.VISIBLE);
				etthickness.setVisibility(View.VISIBLE);
				etsidebend.setVisibility(View.VISIBLE);
				etruns.setVisibility(View.GONE);
				etbands.setVisibility(View.GONE);
				// Side bend starts at 0, so an untouched field adds nothing to the perforated
				// width sum.
				etsidebend.setText("0");
				tvruns.setVisibility(View.GONE);
				tvbands.setVisibility(View.GONE);
				if (category.equals("gpper")) {
					logoname.setText("GP PERFORATED");
				} else {
					logoname.setText("HD PERFORATED");
				}
			}
		} else {
			etwidth.setVisibility(View.VISIBLE);
			etheight.setVisibility(View.VISIBLE);
			etthickness.setVisibility(View.VISIBLE);
			etsidebend.setVisibility(View.VISIBLE);
			etruns.setVisibility(View.VISIBLE);
			etbands.setVisibility(View.VISIBLE);
			// The side bend field is relabelled as bands because the ladder call passes its text
			// as the bands argument.
			tvsidebend.setText("Bands");
			tvbands.setText("Runs/Bands");
			etsidebend.setText("15");
			etbands.setText("15");
			etruns.setText("35");

			if (category.equals("gpladder")) {
				logoname.setText("GP LADDER");
			} else {
				logoname.setText("HD LADDER");
			}
		}
		btnCalculate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				width = etwidth.getText().toString();
				height = etheight.getText().toString();
				thickness = etthickness.getText().toString();
				sidebend = etsidebend.getText().toString();
				runs = etruns.getText().toString();
				bands = etbands.getText().toString();

				try {
					// The rate is parsed on each click. Empty or non-integer rate or field text
					// throws NumberFormatException, which the catch below reports.
					rate = Integer.parseInt(strrate);
					if (category.equals("gpladder") || category.equals("hpladder")) {
						// Parameters run sidebend, runs, bands, so etbands text becomes sidebend
						// and etsidebend text becomes bands; rate is the int from strrate widened
						// to double.
						calculateLadder(Float.parseFloat(width),
								Float.parseFloat(height),
								Float.parseFloat(thickness), rate,
								Float.parseFloat(bands), Float.parseFloat(runs),
								Float.parseFloat(sidebend));

						// The text shown comes from the result field set inside the calculate method,
						// not from its return value.
						tvresult.setText(result + " Rs.");
					} else {
						if (category.equals("gpper") || category.equals("hpper")) {
							calculatePerforated(Float.parseFloat(width),
									Float.parseFloat(height),
									Float.parseFloat(thickness), rate,
									Float.parseFloat(sidebend));

							tvresult.setText(result + " Rs.");
						} else {
							calculateCover(Float.parseFloat(width),
									Float.parseFloat(height),
									Float.parseFloat(thickness), rate);

							tvresult.setText(result + " Rs.");
						}
					}
				} catch (NumberFormatException e) {
					Toast.makeText(mContext, "Please enter valid values",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Width plus twice height, divided by 1000, times thickness, 8 and rate. For width 500, height
	 * 250, thickness 1.5, rate 40: 1000 becomes 1.0, then 1.5 × 1.0 × 8 = 12 and × 40 = 480. The
	 * int cast truncates, so float error just below a whole number loses one unit.
	 */
	public double calculateCover(float width, float height, float thickness,
			double rate) {
		double totalwidth, weight;
		totalwidth = ((width + height) + (height));
		totalwidth = (float) totalwidth / 1000.0F;
		weight = ((thickness * totalwidth) * 8); // 8 = density of material
		weight = weight * rate;
		result = (int) weight;
		return result;
	}

	/**
	 * As calculateCover, but the width sum also adds sidebend twice; sidebend 0 gives the cover
	 * result. Width 400, height 250 and sidebend 50 sum to 1000.
	 */
	public double calculatePerforated(float width, float height,
			float thickness, double rate, float sidebend) {
		double totalwidth, weight;
		totalwidth = ((((width + height) + (height)) + (sidebend)) + (sidebend));
		totalwidth = (float) totalwidth / 1000.0F;
		weight = ((thickness * totalwidth) * 8); // 8 = density of material
		weight = weight * rate;
		result = (int) weight;
		return result;
	}

	/**
	 * Sums a band part, 2 × (height + 2 × bands) / 1000 × 8 × thickness, and a side part, 4 ×
	 * (runs + 2 × sidebend) / 1000 × 8 × thickness × width / 1000, then multiplies by rate. With
	 * the layout defaults (bands 15, sidebend 15, runs 35) the side sum is 4 × 65 = 260 before
	 * dividing.
	 */
	public double calculateLadder(float width, float height, float thickness,
			double rate, float sidebend, float runs, float bands) {
		double totalbandwidth, totalbandweight;// for calculating
												// bands weight
		double totalsidebandwidth, totalweightwidth;// for
													// calculating
													// width
													// weight
		double totalweight;
		totalbandwidth = ((height + bands) + (bands));
		totalbandwidth = ((totalbandwidth + totalbandwidth) / 1000);
		totalbandwidth = totalbandwidth * 8; // 8 = density of material

		totalbandweight = totalbandwidth * thickness;

		totalsidebandwidth = ((runs + sidebend) + (sidebend));
		totalsidebandwidth = totalsidebandwidth + totalsidebandwidth;
		totalsidebandwidth = ((totalsidebandwidth + totalsidebandwidth) / 1000);
		totalsidebandwidth = totalsidebandwidth * 8; // 8 = density of material

		totalweightwidth = (totalsidebandwidth * thickness) * width;
		totalweightwidth = totalweightwidth / 1000;

		totalweight = (totalbandweight + totalweightwidth) * rate;
		// Like the other formulas, stores the truncated value in result, which onClick displays;
		// the caller does not use the return value.
		result = (int) totalweight;
		return result;
	}
}
