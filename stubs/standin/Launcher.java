/*
 * The host's part of a start (Android is not rebuilt): runs the app under Robolectric, starts the
 * launcher activity that the manifest declares (the application being BaseApplication), puts the
 * stand-in meter in range, lets the app connect by itself, has the meter send the readings given
 * on the command line (such as 36.6C 37.2C 98.6F), then prints the texts shown on the screen and
 * writes a PNG of it (target/screen.png).
 *
 *     mvn -q test-compile exec:java -Dexec.args="36.6C 37.2C 98.6F"
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	private static final Pattern READING = Pattern.compile("(-?\\d+(?:\\.\\d+)?)\\s*°?([CcFf])");
	private static final String SCREEN = "target/screen.png";

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// Robolectric runs the host in its own class loader: the readings go through a property
		System.setProperty("launcher.readings", String.join(" ", args));
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Robolectric's main thread is not a daemon
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the user has allowed storage and location before
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
		StandInMeter meter = new StandInMeter();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		meter.comeInRange();
		// a BLE scan, then classic discovery finds the meter
		for (int i = 0; i < 300 && !meter.isConnected(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		run(1000);
		System.out.println(meter.isConnected() ? "Meter connected" : "Meter not connected");

		float max = 0, min = 0, sum = 0;
		int count = 0;
		Matcher m = READING.matcher(System.getProperty("launcher.readings", ""));
		while (m.find()) {
			boolean fahrenheit = m.group(2).equalsIgnoreCase("F");
			float value = Float.parseFloat(m.group(1));
			float celsius = fahrenheit ? (value - 32) / 1.8f : value;
			max = count == 0 ? celsius : Math.max(max, celsius);
			min = count == 0 ? celsius : Math.min(min, celsius);
			sum += celsius;
			count++;
			meter.sendReading(value, unit(max, fahrenheit), unit(min, fahrenheit),
					unit(sum / count, fahrenheit), fahrenheit);
			System.out.println("Meter sends " + value + (fahrenheit ? " °F" : " °C"));
			run(1000);
		}

		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(SCREEN);
		png.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to " + png.getPath());
	}

	private static float unit(float celsius, boolean fahrenheit) {
		return fahrenheit ? celsius * 1.8f + 32 : celsius;
	}

	/**
	 * Lets the app's threads and its main looper run for the given real time.
	 */
	private static void run(int millis) throws InterruptedException {
		for (int i = 0; i < millis / 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
