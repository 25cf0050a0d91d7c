package com.galvitor.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's example, not a test: it plays the host's part under Robolectric. It launches
 * CategoryScreen, lets the rate fetch finish, taps the button of the category in -Dapp.args, starts
 * the screen that the tap asked for, types the numbers that follow into the visible fields in screen
 * order, taps Calculate and prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		String[] args = System.getProperty("app.args", "").trim().split("\\s+");
		Activity screen = Robolectric.buildActivity(CategoryScreen.class).setup().get();
		while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(screen, new ArrayList<EditText>());
		if (args[0].length() > 0) {
			screen.findViewById(screen.getResources().getIdentifier("btn" + args[0], "id",
					screen.getPackageName())).performClick();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				screen = Robolectric.buildActivity(CalculationScreen.class, next).setup().get();
				List<EditText> fields = new ArrayList<EditText>();
				print(screen, fields);
				for (int i = 1; i < args.length && i <= fields.size(); i++) {
					fields.get(i - 1).setText(args[i]);
				}
				screen.findViewById(com.calcplm.plm.R.id.btnCalculate).performClick();
				System.out.println("--- after Calculate");
				print(screen, fields);
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Prints the visible views in screen order and collects the visible input fields. */
	static void print(Activity screen, List<EditText> fields) {
		System.out.println("=== " + screen.getClass().getSimpleName());
		List<View> views = new ArrayList<View>();
		views.add(screen.getWindow().getDecorView().findViewById(android.R.id.content));
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			if (view.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (view instanceof ViewGroup) {
				for (int c = ((ViewGroup) view).getChildCount() - 1; c >= 0; c--) {
					views.add(i + 1, ((ViewGroup) view).getChildAt(c));
				}
			} else if (view instanceof EditText) {
				fields.add((EditText) view);
				System.out.println("  = " + ((EditText) view).getText());
			} else if (view instanceof Button) {
				System.out.println("[" + ((Button) view).getText() + "]");
			} else if (view instanceof TextView) {
				System.out.println(((TextView) view).getText());
			}
		}
	}
}
