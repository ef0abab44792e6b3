/*
 * Runs the app's start-up chain under Robolectric, with native graphics so that drawing gives real
 * pixels. Each pass resolves the current intent through the package manager, builds and sets up
 * that activity, then uses the intent it started as the next one. The last activity built is the
 * one reported. Its window's view tree is printed depth first, and the same decor view is drawn
 * into a bitmap and saved as a PNG.
 */
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the system would, with Robolectric as its host: the launcher activity, then
 * each activity that the one before starts. Prints what the last screen shows and saves a picture
 * of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Limiting the launcher intent to the app's own package makes resolution pick this app's
        // entry activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        while (intent != null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            Class<? extends Activity> next = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            System.out.println("== " + next.getSimpleName());
            activity = Robolectric.buildActivity(next, intent).setup().get();
            // Takes the intent this activity started, or null when it started none, which ends the
            // loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so a missing target folder makes opening
        // the stream fail.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: target/start.png");
    }

    private static void printTexts(View view) {
        // Invisible and gone views print nothing, and neither do any of their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
