// Stand-in for the phone and its radio audio: the README's start command runs this class.
package com.drasavio.wefax;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.drasavio.wefaxview.Fax;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start. It stands in for the phone and the radio receiver's audio: Main runs under
 * Robolectric as Android's launcher starts it, and the microphone hears the WAV file named by
 * -Dwav (8000 Hz, mono, 16 bit), or ten seconds of silence. When the sound is used up, a PNG of the
 * whole screen goes to target/screen.png and its path and the status line are printed. The test
 * command does not run this class: mvn -q test -Dtest=Start -Dwav=FILE
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1160dp-h800dp")
public class Start {

	@Test
	public void run() throws Exception {
		String wav = System.getProperty("wav");
		// the radio stays silent while Main starts and its screen is drawn once, as on a phone
		Fax.tune(new short[0]);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		View screen = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		CountDownLatch used = Fax.tune(wav == null ? new short[10 * 8000] : read(wav));
		// the phone's display: drawn again every tenth of a second
		do {
			ShadowLooper.idleMainLooper();
			screen.draw(new Canvas(bitmap));
		} while (!used.await(100, TimeUnit.MILLISECONDS));
		ShadowLooper.idleMainLooper();
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + png.getAbsolutePath());
		System.out.println("Status: " + ((TextView) controller.get().findViewById(R.id.textView1)).getText());
		controller.pause().stop().destroy();
	}

	/** The samples of a WAV file's data chunk. */
	private static short[] read(String wav) throws Exception {
		byte[] bytes = Files.readAllBytes(Paths.get(wav));
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		int chunk = 12;
		while (!new String(bytes, chunk, 4, "US-ASCII").equals("data"))
			chunk += 8 + buffer.getInt(chunk + 4);
		short[] samples = new short[Math.min(buffer.getInt(chunk + 4), bytes.length - chunk - 8) / 2];
		buffer.position(chunk + 8);
		buffer.asShortBuffer().get(samples);
		return samples;
	}
}
