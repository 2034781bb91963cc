/*
 * Boots the app's Application under Robolectric on a 360x640 dp xhdpi screen and starts the
 * activity that the manifest marks as LAUNCHER. It then does the host's work in a fixed order:
 * idle the main looper, run the services the app started, idle again. Finally it prints the texts
 * of the shown views and draws the decor view into a PNG file. The NATIVE graphics mode is what
 * lets draw() produce real pixels in the bitmap.
 */
package ru.taltavia.faktura.jur.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import ru.taltavia.faktura.standin.device.AndroidKeyStoreStandIn;

/**
 * Not a unit test (its name matches none of surefire's patterns): run by {@link AppLauncher}.
 * Boots the manifest's Application, resolves the LAUNCHER activity, does the host's part (runs the
 * services the app started, idles the main looper), prints the visible texts and writes a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreen {

  @Test
  public void start() throws Exception {
    // Installed before the launcher activity is built, so the app's key store calls made during
    // startup reach it.
    AndroidKeyStoreStandIn.install();
    Application app = RuntimeEnvironment.getApplication();
    System.out.println("Application: " + app.getClass().getName() + " (package " + app.getPackageName() + ")");

    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
    // The run fails fast with a plain message instead of an index error on the next line.
    if (found.isEmpty()) throw new IllegalStateException("no LAUNCHER activity in the manifest");
    // If several activities match, the first one is used.
    String name = found.get(0).activityInfo.name;
    System.out.println("Launcher activity: " + name);

    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
    // The launch intent is reused with its class name set, so the activity gets the same action
    // and category a launcher would send. setup() takes it through create, start and resume.
    Activity activity = Robolectric.buildActivity(cls, launch.setClassName(app, name)).setup().get();
    // Each idle runs tasks posted up to one second ahead: the first idle covers work the activity
    // posted, and the second covers results from the services run in between.
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    HostPart.runStartedServices(app);
    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    View root = activity.getWindow().getDecorView();
    System.out.println("Visible texts:");
    dump(root, "  ");

    // The screenshot path can be set with the launcher.screenshot system property and defaults to
    // a file under target.
    String path = System.getProperty("launcher.screenshot", "target/start-screen.png");
    // The size comes from the laid-out decor view: at xhdpi (2 px per dp), a view filling the
    // 360x640 dp screen is 720x1280 px.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File out = new File(path);
    out.getParentFile().mkdirs();
    try (FileOutputStream os = new FileOutputStream(out)) {
      // PNG is lossless, so the quality argument of 100 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    System.out.println("Screenshot: " + out.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
  }

  /**
   * Walks the view tree depth first. A view that is not shown is skipped together with all its
   * children, and the indent is passed on unchanged, so the printed list stays flat.
   */
  private static void dump(View v, String indent) {
    if (!v.isShown()) return;
    if (v instanceof TextView) {
      CharSequence t = ((TextView) v).getText();
      if (t != null && t.length() > 0) {
        // Only views with an id get a "#name " prefix, using the id's resource entry name.
        String id = v.getId() == View.NO_ID ? "" : "#" + v.getResources().getResourceEntryName(v.getId()) + " ";
        System.out.println(indent + id + "[" + v.getClass().getSimpleName() + "] " + t);
      }
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
    }
  }
}
