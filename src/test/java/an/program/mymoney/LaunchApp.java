/*
 * Opens the launcher activity with a MAIN/LAUNCHER intent. While the current screen is finishing,
 * it opens the activity that screen started, and it saves the last screen reached as a PNG.
 */
package an.program.mymoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): opens the launcher activity as the launcher would, follows the
 * screens it starts, and saves the screen reached as target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("an.program.mymoney", PasswordCheckActivity.class.getName());
		Activity activity = Robolectric.buildActivity(PasswordCheckActivity.class, intent).setup().get();
		Intent next;
		// The loop stops at the first screen that starts nothing or stays open, such as the
		// password gate when a password is set.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null && activity.isFinishing()) {
			Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(started, next).setup().get();
		}
		save(activity, new File("target/screen.png"));
		System.out.println("screen " + activity.getClass().getSimpleName() + " saved as target/screen.png");
	}

	static void save(Activity activity, File file) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size as laid out by setup under the configured
		// qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
