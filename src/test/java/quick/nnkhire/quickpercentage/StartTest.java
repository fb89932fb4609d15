/*
 * Finds the launcher activity the way the system does, from the package manager's launch intent,
 * and builds it with that same intent. It then checks that the main list has its entries and has
 * bound views. Finally it draws the whole window into a bitmap and writes it as a PNG under
 * target, and the test fails if the file is empty.
 */
package quick.nnkhire.quickpercentage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start: opens the manifest's launcher activity as a user would and saves what shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsMainListAndSavesScreenshot() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // This is null if the manifest declares no launcher activity, and the next line would then
        // throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        RecyclerView all = activity.findViewById(R.id.recycler_view0);
        // The adapter must report 16 entries; a positive child count shows the list was laid out
        // and bound, not merely given data.
        assertEquals(16, all.getAdapter().getItemCount());
        assertTrue(all.getChildCount() > 0);

        View decor = activity.getWindow().getDecorView();
        // The decor size comes from the layout done during setup; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }
}
