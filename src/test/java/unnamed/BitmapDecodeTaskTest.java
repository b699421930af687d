package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The XMDF engine's off-thread image decode, scaled to the size the engine asks for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapDecodeTaskTest {

	/** A 40x20 image asked for at most 80x40 comes back at twice its own size, 80x40, with as many pixels. */
	@Test
	public void smallerImageIsScaledFromItsOwnSize() {
		Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);

		BitmapDecodeTask task = new BitmapDecodeTask();
		task.fileData = png.toByteArray();
		task.maxWidth = 80;
		task.maxHeight = 40;
		task.pixelSize = 32;
		task.run();

		assertEquals(80, task.xsize);
		assertEquals(40, task.ysize);
		assertEquals(80 * 40, task.imageData.length);
		assertEquals(Color.RED, task.imageData[0]);
	}

	/** A square 40x40 image asked for at most 80x20 fits inside it: 20x20, not 80x80. */
	@Test
	public void imageOfOtherShapeFitsInsideMaximum() {
		Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);

		BitmapDecodeTask task = new BitmapDecodeTask();
		task.fileData = png.toByteArray();
		task.maxWidth = 80;
		task.maxHeight = 20;
		task.pixelSize = 32;
		task.run();

		assertEquals(20, task.xsize);
		assertEquals(20, task.ysize);
	}
}
