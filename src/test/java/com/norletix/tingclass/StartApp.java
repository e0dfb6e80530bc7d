/*
 * Runs the app's screens outside a test suite. main starts the stub server first so the server
 * properties are set, then runs Launch through JUnit so Robolectric can host the activities.
 * Launch builds the start screen and uses next to wait for and build each screen the previous one
 * starts. It prints the push title and Home's page count and tile texts. main prints any failure
 * trace and exits with 1 on failure, 0 otherwise.
 */
package com.norletix.tingclass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norletix.tingclass.activity.DailyPushActivity;
import com.norletix.tingclass.activity.HomeActivity;
import com.norletix.tingclass.activity.R;
import com.norletix.tingclass.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The start (no test): runs the stub server with the sample data and launches StartActivity under
 * Robolectric as its host, following the screens it opens and printing each one.
 * Run: mvn -q test-compile exec:exec
 */
public class StartApp {

	public static void main(String[] args) throws Exception {
		System.out.println("content server: " + StubServerSupport.start());
		Result result = new JUnitCore().run(Launch.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {

		@Test
		public void start() {
			Robolectric.buildActivity(StartActivity.class).setup();
			System.out.println("StartActivity");
			DailyPushActivity push = next(DailyPushActivity.class);
			System.out.println("DailyPushActivity: "
					+ ((TextView) push.findViewById(R.id.push_popup_title)).getText());
			// Leaving the push screen by its back_to_home button is what starts HomeActivity.
			push.findViewById(R.id.back_to_home).performClick();
			HomeActivity home = next(HomeActivity.class);
			ViewPager pager = (ViewPager) home.findViewById(R.id.myviewpager);
			List<String> tiles = new ArrayList<String>();
			collect(pager, tiles);
			System.out.println("HomeActivity: " + pager.getAdapter().getCount() + " page(s), tiles " + tiles);
		}

		/**
		 * Gathers clickable Button texts depth-first. A Button is never searched inside, and a
		 * view that is neither a clickable Button nor a group adds nothing.
		 */
		private static void collect(View view, List<String> tiles) {
			if (view instanceof Button && view.isClickable()) {
				tiles.add(((Button) view).getText().toString());
			} else if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					collect(((ViewGroup) view).getChildAt(i), tiles);
				}
			}
		}

		private static <T extends Activity> T next(Class<T> screen) {
			ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
			Intent[] started = new Intent[1];
			// await keeps draining the main looper until an activity start is recorded, and the
			// array lets the lambda hand the intent out. After the 20 s limit started[0] stays
			// null, which the check below reports.
			StubServerSupport.await(() -> (started[0] = app.getNextStartedActivity()) != null);
			if (started[0] == null || !started[0].getComponent().getClassName().equals(screen.getName())) {
				throw new AssertionError("expected " + screen.getSimpleName() + ", got " + started[0]);
			}
			// The activity is built from the recorded intent so it receives the extras the
			// previous screen set.
			return Robolectric.buildActivity(screen, started[0]).setup().get();
		}
	}
}
