/*
 * Shows a splash screen whose logo bitmap is stretched to the display size, then opens
 * MainActivity. onCreate sets the drawing view and starts a background thread that waits 300 ms,
 * starts MainActivity and finishes this activity. The view decodes the logo once and rescales it
 * with scaleBitmap on every draw.
 */
package jalnetia.app.wifilauncher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import java.io.IOException;
import java.io.InputStream;

public class Frist_load extends Activity {

	public ProgressDialog mProgressDialog;
	public boolean frist_excute = true;

	int sleep_time = 800;
	boolean cancel_using = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The no-title feature has to be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(new SampleView(this));
		main_start();

	}

	
	/**
	 * The timer thread calls startActivity and finish. Any exception, including an interrupted
	 * sleep, is caught and ignored, which leaves the splash on screen.
	 */
	void main_start() {

		Thread timer = new Thread() {

			public void run() {
				try {
					sleep(300);

					Intent i = new Intent(Frist_load.this,
							MainActivity.class);
					startActivity(i);

					if (frist_excute != true)
						mProgressDialog.dismiss();
					finish();

				} catch (Exception ex) {

				}
			}

		};
		timer.start();

	}

	/**
	 * Stretches each axis on its own, so the aspect ratio is not kept. Because the targets are
	 * floats, the division is floating point: a 400x300 bitmap scaled to 1080x1920 gets factors
	 * 2.7 and 6.4. A null bitmap returns null, and the true flag asks for filtered, smoother
	 * scaling.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmapToScale, float newWidth,
			float newHeight) {
		if (bitmapToScale == null)
			return null;
		// get the original width and height
		int width = bitmapToScale.getWidth();
		int height = bitmapToScale.getHeight();
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		matrix.postScale(newWidth / width, newHeight / height);

		// recreate the new Bitmap and set it back
		return Bitmap.createBitmap(bitmapToScale, 0, 0,
				bitmapToScale.getWidth(), bitmapToScale.getHeight(), matrix,
				true);
	}

	class SampleView extends View {
		private Bitmap bitmap;

		private Handler mHandler;

		public SampleView(Context context) {
			super(context);
			// The logo is decoded once, when the view is built, and the stream is closed right
			// after.
			InputStream is = context.getResources().openRawResource(
					R.drawable.logolandscope);
			bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
			}

		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Reads the display's pixel size on each draw and draws a freshly scaled copy at the
			// top-left corner.
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int device_width = metrics.widthPixels;
			int device_height = metrics.heightPixels;
			
			canvas.drawBitmap(scaleBitmap(bitmap, device_width, device_height), 0, 0, null);
		}
	}

}
