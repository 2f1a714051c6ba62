/*
 * Robolectric tests of the maintenance case screens. They cover listing by time and by category
 * with a name search, creating a case with camera and album photos, showing and zooming a case's
 * pictures, editing and deleting a case, and exporting one to PDF. Screens are reached as a user
 * reaches them, by clicking and then building the next activity from the Intent the previous one
 * started. Each test starts from the cases the app seeds in its database, and reads the newest one
 * back through CaseDAO to compare with what the screens show and save.
 */
package com.lorbevo.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.coleparmer.digisenseconnectirthermometer.R;
import com.lorbevo.temperature.activity.MaintainseActivity;
import com.lorbevo.temperature.activity.MaintainseEditActivity;
import com.lorbevo.temperature.activity.MaitaincaseListContentActivity;
import com.lorbevo.temperature.activity.MaitainseCaseNewActivity;
import com.lorbevo.temperature.activity.SettingActivity;
import com.lorbevo.temperature.activity.TouchImageActivity;
import com.lorbevo.temperature.dao.CaseDAO;
import com.lorbevo.temperature.dao.DAO;
import com.lorbevo.temperature.model.Case;
import com.lorbevo.temperature.service.SettingService;
import com.lorbevo.temperature.util.FileUtil;
import com.lorbevo.temperature.widget.TouchImageView;
import com.lorbevo.temperature.widget.stickylistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CasesTest {

	/**
	 * Reads and writes cases for the checks, through the test application's context.
	 */
	private final CaseDAO caseDAO = new CaseDAO(RuntimeEnvironment.getApplication());

	private static <T extends Activity> ActivityController<T> open(Class<T> type, Activity from) {
		// Fails unless the activity started exactly the expected screen. That Intent, with its
		// extras, then builds the next activity so it gets the same inputs.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static ListView list(Activity activity, int id) {
		ListView list = activity.findViewById(id);
		// Measuring and laying out at 480 by 2000 pixels makes the list create its row views,
		// which getChildAt then returns. The height leaves room for every row these tests expect.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Searches from the window's decor view so any view in the activity is found.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Opens the list, then the first case's detail screen. */
	private MaitaincaseListContentActivity openSeededCase() {
		MaintainseActivity cases = Robolectric.buildActivity(MaintainseActivity.class).setup().get();
		ListView times = list(cases, R.id.list_time);
		// Row 0 of the time list is the newest case, which is the first seeded one.
		times.performItemClick(times.getChildAt(0), 0, 0);
		return open(MaitaincaseListContentActivity.class, cases).get();
	}

	private Case seeded() {
		// An empty name filter with newest-first order; the first result is the case
		// openSeededCase opens.
		return caseDAO.findLikeName("", "cTime desc", "en").get(0);
	}

	@Test
	public void listsCasesByTimeAndByCategoryAndSearchesByName() {
		// Given an old time so it sorts after the seeded case in the newest-first list.
		Case other = new Case();
		other.setcName("Bearing");
		other.setCategory("Motors");
		other.setcTime("2000-01-01 00:00:00");
		other.setimgHead("");
		other.setcImages("");
		caseDAO.insertCase(other);
		// The settings page opens the library. (The home screen has opened SettingService before,
		// and the page lists the phone's notification sounds.)
		SettingService.getInstance(RuntimeEnvironment.getApplication());
		for (String title : new String[] { "Chime", "Beep" }) {
			ContentValues sound = new ContentValues();
			sound.put(MediaStore.Audio.Media.TITLE, title);
			sound.put(MediaStore.Audio.Media.IS_NOTIFICATION, 1);
			// Adds two notification sounds so the settings screen has sounds to list before
			// opening the case list.
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, sound);
		}
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.more_case).performClick();
		MaintainseActivity cases = open(MaintainseActivity.class, settings).get();
		// The seeded case (this locale's copy) comes first, newest first.
		ListView times = list(cases, R.id.list_time);
		assertEquals(2, times.getCount());
		// The seeded case comes first and the older Bearing second, by cTime descending.
		assertEquals("CA7180A2E", text(times.getChildAt(0), R.id.child_title));
		assertEquals("Hongqi", text(times.getChildAt(0), R.id.text_catogery));
		assertEquals("Bearing", text(times.getChildAt(1), R.id.child_title));

		cases.findViewById(R.id.bt_maintainse_category).performClick();
		StickyListHeadersListView categories = (StickyListHeadersListView) list(cases, R.id.list_category);
		assertEquals(View.GONE, times.getVisibility());
		assertEquals(View.VISIBLE, categories.getVisibility());
		// By category: each row starts its own section, so each shows its header above it.
		assertEquals("Hongqi", text(categories.getChildAt(0), R.id.tx_m_catogary));
		assertEquals("Motors", text(categories.getChildAt(1), R.id.tx_m_catogary));
		// getItemAtPosition uses adapter positions directly, so position 1 is the second case even
		// though headers are drawn inside rows.
		assertEquals("Bearing", ((Case) categories.getItemAtPosition(1)).getcName());

		((EditText) cases.findViewById(R.id.search_edit)).setText(" bear ");
		// The search " bear " finds Bearing, so the surrounding spaces are ignored and case does
		// not matter, leaving a single row.
		assertEquals(1, categories.getCount());
		// A null view is enough because the click is resolved by position alone.
		categories.performItemClick(null, 0, 0);
		assertEquals("Bearing", text(open(MaitaincaseListContentActivity.class, cases).get(), R.id.tx_item_title));
	}

	@Test
	public void newCaseNeedsNameAndCategoryAndSavesWithPhotos() throws Exception {
		// The seeded cases are stamped when the database is made; make them older than the new one.
		DAO.getDataHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("update CaseTable set cTime = '2000-01-01 00:00:00'");
		ActivityController<MaintainseActivity> list = Robolectric.buildActivity(MaintainseActivity.class).setup();
		MaintainseActivity cases = list.get();
		cases.findViewById(R.id.bt_m_case_add).performClick();
		MaitainseCaseNewActivity form = open(MaitainseCaseNewActivity.class, cases).get();
		EditText name = form.findViewById(R.id.ed_new_name);
		EditText category = form.findViewById(R.id.ed_new_category);
		View save = form.findViewById(R.id.bt_m_case_new_save);
		// With both fields empty the name is flagged first. With only the name filled, the
		// category is flagged, and the form stays open both times.
		save.performClick();
		assertNotNull(name.getError());
		name.setText("Pump");
		save.performClick();
		assertNotNull(category.getError());
		assertFalse(form.isFinishing());

		// Head photo from the camera: the shot is written where the camera was told to. (Below API 30
		// Android scans that file into the media store first, which Robolectric has not.)
		form.getApplicationInfo().targetSdkVersion = 30;
		form.findViewById(R.id.img_head).performClick();
		// Item 0 of the source dialog leads to the camera and item 1 to the album, as the intents
		// checked below show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes the image to the camera's EXTRA_OUTPUT location before returning RESULT_OK, as a
		// camera would.
		writePicture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		// The head photo's row becomes visible once a head photo is set.
		assertEquals(View.VISIBLE, form.findViewById(R.id.horlayout).getVisibility());
		// A photo from the album goes through the crop first.
		form.findViewById(R.id.img_add).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
		// Returns an album pick. The form then asks to crop that same URI, and the cropped result
		// goes to the crop's EXTRA_OUTPUT.
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Uri.parse("content://media/1"), crop.getData());
		writePicture((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);
		// After one album photo the picture strip holds two children.
		assertEquals(2, ((ViewGroup) form.findViewById(R.id.view_pic_add)).getChildCount());

		category.setText("Pumps");
		((EditText) form.findViewById(R.id.ed_new_detail)).setText("Hot bearing");
		((EditText) form.findViewById(R.id.ed_new_note)).setText("Check grease");
		save.performClick();
		assertTrue(form.isFinishing());
		Case saved = caseDAO.findLikeName("Pump", "cTime desc", "en").get(0);
		assertEquals("Pumps", saved.getCategory());
		assertEquals("Hot bearing", saved.getcDescription());
		assertEquals("Check grease", saved.getcNote());
		assertTrue(new File(saved.getimgHead()).isFile());
		String[] photos = saved.getcImages().split(",");
		// The head photo is kept in imgHead, so cImages, a comma-separated list, holds only the
		// album photo.
		assertEquals(1, photos.length);
		assertTrue(new File(photos[0]).isFile());
		// Back on the list, the new case shows first.
		list.pause().resume();
		assertEquals("Pump", ((Case) list(cases, R.id.list_time).getItemAtPosition(0)).getcName());
	}

	private static void writePicture(Uri target) throws Exception {
		// Files.copy without options fails if the target exists, so each picture must go to a new
		// path.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("case_001.png")) {
			Files.copy(in, new File(target.getPath()).toPath());
		}
	}

	@Test
	public void showsCaseWithItsPhotosAndZoomsATappedOne() {
		Case seeded = seeded();
		MaitaincaseListContentActivity detail = openSeededCase();
		assertEquals("CA7180A2E", text(detail, R.id.tx_item_title));
		assertEquals(seeded.getcDescription(), text(detail, R.id.tx_detail));
		ViewGroup photos = detail.findViewById(R.id.view_pic_show);
		// The head photo and the five others, the head photo first.
		assertEquals(6, photos.getChildCount());
		// Child 0 is the head photo, so its path is the one passed to the zoom screen.
		photos.getChildAt(0).findViewById(R.id.itemImg).performClick();
		Intent zoom = shadowOf(detail).getNextStartedActivity();
		assertEquals(seeded.getimgHead(), zoom.getStringExtra("picPath"));

		TouchImageActivity viewer = Robolectric.buildActivity(TouchImageActivity.class, zoom).setup().get();
		TouchImageView image = viewer.findViewById(R.id.snoop);
		assertNotNull(image.getDrawable());
		// A fixed 400 by 400 layout gives a known fitted scale to measure the zoom against.
		image.layout(0, 0, 400, 400);
		float fitted = scale(image);
		// Two fingers spread far apart: the zoom stops at four times the fitted size.
		pinch(image, 150, 250, -300, 700);
		// The fingers go from 100 to 1000 pixels apart, ten times the distance, yet the scale
		// stops at four times the fitted size.
		assertEquals(4 * fitted, scale(image), 0.01f);
		// A tap closes the viewer.
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart count as a tap.
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 200, 0));
		assertTrue(viewer.isFinishing());
	}

	private static float scale(TouchImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// Reads the horizontal scale of the image matrix as the zoom level.
		return values[Matrix.MSCALE_X];
	}

	/** Two fingers on a horizontal line through y = 200 move from (from1, from2) to (to1, to2). */
	private static void pinch(View view, float from1, float from2, float to1, float to2) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// The second finger gets id 1; the first keeps the default id 0.
		props[1].id = 1;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, props, from1, from2));
		// ACTION_POINTER_DOWN with index 1 in the pointer-index bits adds the second finger to the
		// one already down.
		view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, from1, from2));
		// Ten moves, 20 ms apart, interpolated linearly. At step 5 the first finger is at 150 +
		// (-450)*5/10 = -75 and the second at 475.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(event(t + 20 * i, MotionEvent.ACTION_MOVE, 2, props,
					from1 + (to1 - from1) * i / 10, from2 + (to2 - from2) * i / 10));
		}
		// Lifts the second finger first, then the first with ACTION_UP, closing the gesture.
		view.dispatchTouchEvent(event(t + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, to1, to2));
		view.dispatchTouchEvent(event(t + 240, MotionEvent.ACTION_UP, 1, props, to1, to2));
	}

	private static MotionEvent event(long time, int action, int count, MotionEvent.PointerProperties[] props, float x1, float x2) {
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = x1;
		coords[1].x = x2;
		coords[0].y = coords[1].y = 200;
		// Each event uses its own time as both down time and event time. count decides how many of
		// the two pointers the event carries.
		return MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void editsCaseTextsAndPhotosThenDeletesItAfterConfirm() {
		Case seeded = seeded();
		MaitaincaseListContentActivity detail = openSeededCase();
		detail.findViewById(R.id.bt_m_case_edit).performClick();
		// Pressing edit closes the detail screen before the edit screen opens.
		assertTrue(detail.isFinishing());
		MaintainseEditActivity edit = open(MaintainseEditActivity.class, detail).get();
		EditText name = edit.findViewById(R.id.ed_name);
		assertEquals("CA7180A2E", name.getText().toString());
		assertEquals("Hongqi", ((EditText) edit.findViewById(R.id.ed_category)).getText().toString());
		name.setText(" ");
		edit.findViewById(R.id.bt_m_case_edit_save).performClick();
		// A name of only spaces counts as empty, so saving is refused and the screen stays open.
		assertNotNull(name.getError());
		assertFalse(edit.isFinishing());
		// A picture's delete button takes it out of the case; tapping the picture does not.
		ViewGroup photos = edit.findViewById(R.id.view_pic_show);
		assertEquals(6, photos.getChildCount());
		photos.getChildAt(0).findViewById(R.id.img_item).performClick();
		// Tapping a picture itself leaves the count unchanged; only its delete button removes it.
		assertEquals(6, photos.getChildCount());
		photos.getChildAt(0).findViewById(R.id.bt_delete_pic).performClick();
		assertEquals(5, photos.getChildCount());
		name.setText("CA7180A2E engine");
		((EditText) edit.findViewById(R.id.ed_note)).setText("New note");
		edit.findViewById(R.id.bt_m_case_edit_save).performClick();
		assertTrue(edit.isFinishing());
		Case edited = caseDAO.findById(seeded.getCaseID());
		assertEquals("CA7180A2E engine", edited.getcName());
		assertEquals("New note", edited.getcNote());
		assertEquals(seeded.getimgHead(), edited.getimgHead());
		assertEquals(4, edited.getcImages().split(",").length);

		detail = openSeededCase();
		detail.findViewById(R.id.bt_m_case_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel leaves the case in place. findById still returns an object after deletion, with a
		// null name, which is what the last checks rely on.
		confirm.getWindow().findViewById(R.id.bt_cancle).performClick();
		assertNotNull(caseDAO.findById(seeded.getCaseID()).getcName());
		detail.findViewById(R.id.bt_m_case_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.bt_ok).performClick();
		assertNull(caseDAO.findById(seeded.getCaseID()).getcName());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void exportsCaseToPdfInTheExportFolder() throws Exception {
		// Runs AsyncTasks on the calling thread so the export finishes within the click and the
		// looper idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MaitaincaseListContentActivity detail = openSeededCase();
		detail.findViewById(R.id.bt_m_case_export).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bt_phone_memory).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(detail.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
		File pdf = new File(FileUtil.getSavePath("/iThermo/case/") + "CA7180A2E.pdf");
		// ISO-8859-1 maps every byte to one character, so the binary PDF can be searched as text
		// without decoding errors.
		String content = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
		assertTrue(content.startsWith("%PDF"));
		// The texts are set in the CJK font, and the six pictures are in.
		assertTrue(content.contains("/BaseFont/STSong-Light-UniGB-UCS2-H"));
		// Splitting on the marker gives one more part than there are occurrences, so the count is
		// six images.
		assertEquals(6, content.split("/Subtype/Image").length - 1);
	}
}
