/*
 * Covers the photo choice dialog with its two items and the three requests behind it: camera with
 * request code 10001, album picker with 20001 and crop with 30001. The first test runs them
 * through real screens. A camera shot is counted on the forum form and deleted when that form is
 * destroyed, the picker lists the newest photo first and holds to one choice, and the cropped head
 * image is copied under the user's sysId. The second test runs the same flow from a
 * BaseImageFragment subclass and checks that each result reaches its callback with its request
 * code and the extra argument given to SelectPhoto.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseImageFragment;
import com.zaldevel.commutils.SerializableList;
import com.zaldevel.imageloader.ImageLoaderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ui.forum.ForumIssueActivity;

/** Job 10: the photo choice dialog, camera, picker (ImageLoaderActivity) and crop of BaseImageActivity / BaseImageFragment. */
public class PhotoTest extends AppTestCase {

	/** Opens the choice dialog's item and returns the request it started. */
	private IntentForResult choose(Activity host, int item) {
		// Also checks the dialog's title and its two items in order, so item 0 is the camera and
		// item 1 the album.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("选择照片", dialog.getTitle());
		assertArrayEquals(new CharSequence[] {"拍照", "从相册中选择"}, dialog.getItems());
		dialog.clickOnItem(item);
		return shadowOf(host).getNextStartedActivityForResult();
	}

	private String tackPath() {
		// The camera's target path is kept under "TackPath" in the default preferences; the empty
		// string means none is set.
		return PreferenceManager.getDefaultSharedPreferences(app).getString("TackPath", "");
	}

	private File jpg(File dir, String name, long modified) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		// A 4x4 JPEG; the modification time passed in is what orders the files in the picker
		// below.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		f.setLastModified(modified);
		return f;
	}

	@Test
	public void cameraPickerAndCropReachTheScreens() throws Exception {
		ActivityController<ForumIssueActivity> forum = Robolectric.buildActivity(ForumIssueActivity.class).setup();
		ForumIssueActivity issue = forum.get();
		issue.findViewById(R.id.rbUpImage).performClick();
		IntentForResult camera = choose(issue, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(10001, camera.requestCode);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.zaldevel.zuowen.fileprovider", output.getAuthority());
		// The camera writes to the path saved in preferences, and its file name must match the
		// last segment of the Uri.
		File shot = new File(tackPath());
		assertEquals(shot.getName(), output.getLastPathSegment());
		// A single byte is enough here: a cancel must leave the count empty, and an OK then counts
		// one image.
		Files.write(shot.toPath(), new byte[] {1});
		shadowOf(issue).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals("", ((TextView) issue.findViewById(R.id.tvImage)).getText().toString());
		shadowOf(issue).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals("一共选择了：1 张图片", ((TextView) issue.findViewById(R.id.tvImage)).getText().toString());
		// Destroying the form deletes the camera shot that was never sent.
		forum.pause().stop().destroy();
		assertFalse(shot.exists());

		String sysId = login("photo1", "pw1");
		// as on a phone, the public folders lie inside the external storage root
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// old.jpg is dated 1e12 ms and trip/new.jpg 1.5e12 ms; the subfolder is scanned too, and
		// the newer file sits at position 0, as the crop path below confirms.
		jpg(pictures, "old.jpg", 1000000000000L);
		jpg(new File(pictures, "trip"), "new.jpg", 1500000000000L);
		Activity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
		edit.findViewById(R.id.rivHeadIcon).performClick();
		IntentForResult pick = choose(edit, 1);
		assertEquals(20001, pick.requestCode);
		Activity loader = Robolectric.buildActivity(ImageLoaderActivity.class, pick.intent).setup().get();
		GridView grid = (GridView) loader.findViewById(R.id.gvPhotos);
		assertEquals(2, grid.getCount());
		// With a limit of 1, the second tap is refused with a toast and only position 0 stays
		// checked.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		assertEquals("最多只能选择1张照片", ShadowToast.getTextOfLatestToast());
		assertTrue(((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.ckbPhoto)).isChecked());
		assertFalse(((CheckBox) grid.getAdapter().getView(1, null, grid).findViewById(R.id.ckbPhoto)).isChecked());
		loader.findViewById(R.id.tvOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(loader).getResultCode());
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(loader).getResultIntent());

		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(30001, crop.requestCode);
		assertEquals("com.zaldevel.zuowen.fileprovider", crop.intent.getData().getAuthority());
		// The crop data is a FileProvider Uri for the picked file, mapped here under "external".
		assertEquals("/external/Pictures/trip/new.jpg", crop.intent.getData().getPath());
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(cropped.toPath(), new byte[] {5, 6});
		// The crop result carries no data: the output file's bytes end up in
		// ImageHead/<sysId>.jpg.
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertArrayEquals(new byte[] {5, 6}, Files.readAllBytes(
				new File(BaseApplication.SDcardCommDir, "ImageHead/" + sysId + ".jpg").toPath()));
	}

	/** A fragment screen as subclasses write them: it records the callbacks it gets. */
	public static class PhotoFragment extends BaseImageFragment {
		/**
		 * Callbacks in the order they arrive, each written as "kind path-or-list requestCode arg".
		 */
		final List<String> got = new ArrayList<String>();

		@Override
		public void onTackPhotoSuccess(String path, int requestCode, int arg) {
			got.add("tack " + path + " " + requestCode + " " + arg);
		}

		@Override
		public void onPickPhotoSuccess(List<String> paths, int requestCode, int arg) {
			got.add("pick " + paths + " " + requestCode + " " + arg);
		}

		@Override
		public void onCropPhotoSuccess(String path, int requestCode, int arg) {
			got.add("crop " + path + " " + requestCode + " " + arg);
		}
	}

	@Test
	public void fragmentGetsCameraPickerAndCropResults() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PhotoFragment fragment = new PhotoFragment();
		host.getSupportFragmentManager().beginTransaction().add(fragment, "photo").commitNow();
		// 3 becomes MaxPhotoNum for the picker, and 7 comes back as arg in each callback.
		fragment.SelectPhoto(3, 7);
		Intent camera = choose(host, 0).intent;
		assertEquals("com.zaldevel.zuowen.fileprovider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
		// A camera result with no data still reports the TackPath file.
		shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
		fragment.SelectPhoto(3, 7);
		IntentForResult pick = choose(host, 1);
		assertEquals(ImageLoaderActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(3, pick.intent.getIntExtra("MaxPhotoNum", 0));
		SerializableList chosen = new SerializableList();
		chosen.setList(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"));
		shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("urlList", chosen));

		File photo = jpg(app.getFilesDir(), "p.jpg", 1000000000000L);
		String save = new File(app.getFilesDir(), "crop.jpg").getPath();
		// The last argument is the save path, which the crop callback reports back.
		fragment.CropPhoto(photo.getPath(), 1, 1, 600, 600, save);
		IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
		// Files in getFilesDir appear under the provider's "files" path.
		assertEquals("content://com.zaldevel.zuowen.fileprovider/files/p.jpg", crop.intent.getData().toString());
		shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// Three callbacks in order, with codes 10001, 20001 and 30001, each carrying arg 7.
		assertEquals(Arrays.asList("tack " + tackPath() + " 10001 7", "pick [/sdcard/a.jpg, /sdcard/b.jpg] 20001 7",
				"crop " + save + " 30001 7"), fragment.got);
	}
}
