package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the launcher activity from the manifest under Robolectric against the backend stand-in serving a
 * data folder (-Dbackend.data, default stubs/backend/data), and prints each screen the app reaches with its texts.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        File data = new File(System.getProperty("backend.data", "stubs/backend/data"));
        long seconds = Long.parseLong(System.getProperty("start.seconds", "20"));
        try (Backend backend = new Backend(data).start()) {
            AppHost.pointAt(backend);
            Application app = RuntimeEnvironment.getApplication();
            AppHost.grantRuntimePermissions();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = show(launch);
            long end = System.currentTimeMillis() + seconds * 1000;
            while (System.currentTimeMillis() < end) {
                AppHost.run(200);
                Intent next;
                while ((next = AppHost.nextStarted()) != null) {
                    if (next.getComponent() != null) {
                        screen = show(next);
                    }
                }
            }
            System.out.println("== " + screen.getClass().getSimpleName() + " (last screen): " + AppHost.visibleTexts(screen));
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppHost.run(300);
        System.out.println("== " + cls.getSimpleName() + ": " + AppHost.visibleTexts(activity));
        return activity;
    }
}
