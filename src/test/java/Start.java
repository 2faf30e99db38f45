import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app here, under Robolectric: the manifest's launcher activity, its tasks and looper
 * until it moves on, then prints the screen that shows. Not part of the test run (mvn test
 * -Dtest=Start runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = launch(intent);
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			activity = launch(intent);
		}
		System.out.println("Showing " + activity.getClass().getSimpleName() + ":");
		print(activity.getWindow().getDecorView(), "  ");
	}

	/** Starts the activity and lets its tasks and looper run for up to ten seconds, or until it starts another. */
	static Activity launch(Intent intent) throws Exception {
		System.out.println("Starting " + intent.getComponent().getShortClassName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		return activity;
	}

	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		String line = view.getClass().getSimpleName();
		if (view.getId() > 0) line += " #" + view.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) line += " rows: " + ((AdapterView<?>) view).getAdapter().getCount();
		System.out.println(indent + line);
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
