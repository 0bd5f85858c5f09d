/*
 * Static helpers that turn HTML into plain text, show alert dialogs listing an ad's unit ID,
 * requested sizes and targeting for debugging, and read or write whole strings in the app's
 * private file storage. A string saved with writeStringToLocalStorage can be read back by
 * readStringFromLocalStorage under the same file name, subject to the line-break rules noted
 * there.
 */
package com.galmetor.sportsdaytalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.galmetor.sportsdaytalk.ads.DFPAd;
import com.galmetor.sportsdaytalk.ads.DFPInterstitialAd;
import com.welvotec.library.logging.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;

public class Util {
	private static final String TAG = "Util";

	/**
	 * Returns null for null input. Otherwise it renders the HTML to text, which resolves entities
	 * and drops tags, and then removes every newline, so "<p>a</p><p>b</p>" becomes "ab".
	 */
	public static String stringByStrippingTagsAndEntities(String html) {
		if (html == null) {
			return null;
		}

		return Html.fromHtml(html).toString().replace("\n", "");
	}

	/**
	 * Does nothing when activity is null, but dfpAd must be non-null because its getters are
	 * called without a check.
	 */
	public static void showAdDebugMessageAlert(Activity activity, DFPAd dfpAd) {
		if (activity == null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("DFP Ad Debugging");

		String idString = "Ad Unit ID: " + dfpAd.getAdUnitId();

		String sizesString = "Requested sizes: " + Arrays.toString(dfpAd.getAdSizes());

		String customTargetingsString = "Custom targeting: " + dfpAd.getCustomTargetings();

		builder.setMessage(idString + "\n\n" + sizesString + "\n\n" + customTargetingsString);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * Same null handling as above; the message holds only the unit ID.
	 */
	public static void showInterstitialAdDebugMessageAlert(Activity activity, DFPInterstitialAd dfpInterstitialAd) {
		if (activity == null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("DFP Interstitial Debugging");

		String idString = "Ad Unit ID: " + dfpInterstitialAd.getAdUnitId();

		builder.setMessage(idString);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * Returns "" when the file is missing or a read fails, so callers cannot tell a missing file
	 * from an empty one. Lines are rejoined with '\n', so "a\r\nb\n" reads back as "a\nb": '\r'
	 * and a final line break are lost.
	 */
	public static String readStringFromLocalStorage(Context context, String fileName) {
		String ret = "";

		try (FileInputStream inputStream = context.openFileInput(fileName);
			     BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
			String line;
			StringBuilder builder = new StringBuilder();

			boolean firstLine = true;

			while ((line = reader.readLine()) != null) {
				if (firstLine) {
					firstLine = false;
					builder.append(line);
				} else {
					builder.append('\n');
					builder.append(line);
				}
			}

			ret = builder.toString();
		} catch (IOException e) {
			//Ignore
		}

		return ret;
	}

	/**
	 * Replaces any existing file with a private one; failures are only logged, so the caller gets
	 * no signal.
	 */
	public static void writeStringToLocalStorage(String data, Context context, String fileName) {
		try (OutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);

			outputStreamWriter.write(data);
			// Closing the writer pushes its buffered characters into the file; without it the data
			// could remain in the writer's buffer.
			outputStreamWriter.close();
			outputStream.flush();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Error: File not found: " + e);
		} catch (IOException e) {
			Log.e(TAG, "Error writing to file: " + e);
		}
	}
}
