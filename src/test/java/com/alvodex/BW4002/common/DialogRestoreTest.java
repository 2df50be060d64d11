/*
 * Checks that a CustomDialogFragment and a CustomProgressDialog shown on a FragmentActivity are
 * gone once the activity is made again. Both are shown and committed, then the controller
 * recreates the activity, and the new instance's fragment manager is searched by each tag.
 */
package com.alvodex.BW4002.common;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The dialog fragments when their activity is made again, as after a rotation or a process restore.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogRestoreTest {

	@Test
	public void shownDialogsCloseWhenTheirActivityIsMadeAgain() {
		// setup() takes the activity through create, start and resume, so the fragment manager
		// accepts the show() calls below.
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity activity = controller.get();
		CustomDialogFragment.newInstance(new AlertDialog.Builder(activity).setMessage("m").create())
				.show(activity.getSupportFragmentManager(), "DIALOG");
		CustomProgressDialog progress = new CustomProgressDialog();
		progress.doCreateDialog(activity);
		progress.show(activity.getSupportFragmentManager(), "PROGRESS");
		// show() commits its transaction asynchronously. Idling the main looper runs those
		// commits, so both fragments are added before the activity is made again.
		shadowOf(Looper.getMainLooper()).idle();

		// recreate() replaces the instance that controller.get() returns. The idle that follows
		// runs any transaction the restored fragments post.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("DIALOG"));
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("PROGRESS"));
	}
}
