package com.alvodex.BW4002.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvodex.BW4002.R;
import com.alvodex.BW4002.db.DatabaseOpenHelper;
import com.alvodex.BW4002.db.WordListHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Moves through the word-list screens as a user does, from the top screen: taps, and the screen each tap starts. */
final class WordListScreens {
	static final int[] ROUNDS = {R.id.stage_list_round_1, R.id.stage_list_round_2, R.id.stage_list_round_3,
			R.id.stage_list_round_4, R.id.stage_list_round_5, R.id.stage_list_round_6, R.id.stage_list_round_7,
			R.id.stage_list_round_8};
	static final int[] STAGES = {R.id.stage_list_stage_1, R.id.stage_list_stage_2, R.id.stage_list_stage_3,
			R.id.stage_list_stage_4, R.id.stage_list_stage_5};

	private WordListScreens() {
	}

	/** The state a finished first start leaves, with Top's news feed answered by a closed local port. */
	static Context installData() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SettingTest.installDataWithoutFeed(context);
		return context;
	}

	/** Top, then its word-list button: the stage list in word mode. */
	static ActivityController<StageListActivity> stageList() {
		ActivityController<TopActivity> top = open(TopActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopActivity.class));
		tap(top.get(), R.id.top_btn_word_list);
		return next(top, StageListActivity.class);
	}

	static View stage(Activity stageList, int stage) {
		return stageList.findViewById(ROUNDS[(stage - 1) / 5]).findViewById(STAGES[(stage - 1) % 5]);
	}

	/** The stage list's button for that stage, tapped: the stage's word list. */
	static ActivityController<WordListActivity> wordList(int stage) {
		ActivityController<StageListActivity> stages = stageList();
		tap(stage(stages.get(), stage).findViewById(R.id.stage_list_stage_layout));
		return next(stages, WordListActivity.class);
	}

	/** The stage list's search button: the search list. */
	static ActivityController<WordListActivity> searchList() {
		ActivityController<StageListActivity> stages = stageList();
		tap(stages.get(), R.id.header_btn_right);
		return next(stages, WordListActivity.class);
	}

	/** The activity the last tap on {@code from} started, opened; {@code from} is paused and stopped behind it. */
	static <T extends Activity> ActivityController<T> next(ActivityController<? extends Activity> from, Class<T> type) {
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertNotNull("no screen started from " + from.get().getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		from.pause().stop();
		return open(type, intent);
	}

	/** Opens a screen as the system does: created, shown, laid out, then given the window's focus. */
	static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		controller.windowFocusChanged(true);
		idle();
		return controller;
	}

	/** Gives {@code back} the result the finished {@code closed} left, then brings {@code back} to the front. */
	static void returnTo(ActivityController<? extends Activity> back, ActivityController<? extends Activity> closed) {
		Activity gone = closed.get();
		closed.pause().stop().destroy();
		shadowOf(back.get()).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
		back.restart().start().resume();
		idle();
	}

	/** A finger's tap on the view's centre: down, up, and the click the view posts. */
	static void tap(View view) {
		touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		idle();
	}

	static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** A finger's swipe across the pager, once the page turned last has settled: negative pages go forward. */
	static void swipe(ViewPager pager, int pages) {
		settle(pager);
		pager.beginFakeDrag();
		for (int i = 0; i < 10; i++) {
			pager.fakeDragBy(pager.getWidth() * pages / 10f);
		}
		pager.endFakeDrag();
		settle(pager);
	}

	/** The frames the display draws while a page turns: each one moves the pager's scroll on. */
	static void settle(ViewPager pager) {
		for (int i = 0; i < 3; i++) {
			idle();
			pager.computeScroll();
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The list's row at position, scrolled into view. */
	static View row(ListView list, int position) {
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A tap on the row's word, which the list turns into its item click. */
	static void tapRow(ListView list, int position) {
		View row = row(list, position);
		touch(list, row.findViewById(R.id.word_list_word).getLeft() + 5f, row.getTop() + row.getHeight() / 2f);
	}

	/** The word numbers the list holds, in its order. */
	static List<Integer> numbers(ListView list) {
		List<Integer> numbers = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			numbers.add(((WordListHolder) list.getAdapter().getItem(i)).getNumber());
		}
		return numbers;
	}

	/** The pager's page on screen. */
	static View page(ViewPager pager) {
		return pager.findViewWithTag(pager.getCurrentItem());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static void sql(Context context, String statement) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
		helper.getWritableDatabase().execSQL(statement);
		helper.close();
	}

	static int intQuery(Context context, String query) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
		Cursor cursor = helper.getReadableDatabase().rawQuery(query, null);
		cursor.moveToFirst();
		int value = cursor.getInt(0);
		cursor.close();
		helper.close();
		return value;
	}
}
