/*
 * Tests the start-up upload cache: rows go into BootAppCacheDBUtil,
 * BaseApplication.toRequestBootCache or onCreate works through them, and the tests wait on the
 * test server, the file-backed object store and the row count. A row may carry a request for
 * COMMENT_URL, a local file to upload or an object key to delete; finished rows leave the table,
 * failed ones stay.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.database.BootAppCacheDBUtil;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubserver.AppServer;

/** Job 12: the upload cache (BaseApplication.toRequestBootCache with BootAppCacheDBUtil) and its order, taken mark, delete and keep rules. */
public class UploadCacheTest extends AppTestCase {

	private static final String COMMENT_URL = AppConstants.App_AppOprUrl + "Zuowen/AddComment/";

	/**
	 * Builds a request body the app's way, with a single MContext entry, which server.comments()
	 * then reports for each comment.
	 */
	private String comment(String text) throws Exception {
		return CommFunClass.getHttpRequestXML(Collections.singletonMap("MContext", text));
	}

	/**
	 * Path of a stored object: the oss.dir folder, then zaldevel/Zuowen and the key, so
	 * Forum/new.jpg becomes <oss.dir>/zaldevel/Zuowen/Forum/new.jpg.
	 */
	private File store(String key) {
		return new File(System.getProperty("oss.dir"), "zaldevel/Zuowen/" + key);
	}

	@Test
	public void rowsGoOneByOneToStoreAndServerThenLeaveTheTable() throws Exception {
		final BootAppCacheDBUtil cache = BootAppCacheDBUtil.getInstance(app);
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), new byte[] {7, 8, 9});
		File old = store("Forum/old.jpg");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), new byte[] {1});

		// The rows are an upload with a comment, a comment alone, and a delete of Forum/old.jpg
		// (last argument true) with no request, so only two comments should reach the server.
		cache.insertImage(comment("first"), COMMENT_URL, photo.getPath(), "Forum/new.jpg", false);
		cache.insertXmlData(comment("second"), COMMENT_URL, null, null, false);
		cache.insertImage(null, null, "gone.jpg", "Forum/old.jpg", true);
		app.toRequestBootCache();
		waitUntil("the cache to empty", new Callable<Boolean>() {
			public Boolean call() {
				return cache.getCount() == 0;
			}
		});
		assertArrayEquals(new byte[] {7, 8, 9}, Files.readAllBytes(store("Forum/new.jpg").toPath()));
		assertFalse(old.exists());
		assertEquals(2, server.comments().size());
		assertEquals("first", server.comments().get(0).get("MContext"));
		assertEquals("second", server.comments().get(1).get("MContext"));
	}

	@Test
	public void oldestUntakenFirstAndFailedRowsKept() throws Exception {
		final BootAppCacheDBUtil cache = BootAppCacheDBUtil.getInstance(app);
		// get hands out the oldest row not yet taken and marks it, so a then b come back and a
		// third call finds nothing; delete then removes both.
		int a = cache.insertXmlData(comment("a"), COMMENT_URL, null, null, false);
		int b = cache.insertXmlData(comment("b"), COMMENT_URL, null, null, false);
		assertEquals(String.valueOf(a), cache.get().get("SysID"));
		assertEquals(String.valueOf(b), cache.get().get("SysID"));
		assertNull(cache.get());
		cache.delete(String.valueOf(a));
		cache.delete(String.valueOf(b));

		cache.insertImage(null, null, "/no/such/file.jpg", "Forum/none.jpg", false);
		cache.insertXmlData(comment("lost"), AppConstants.App_AppOprUrl + "Zuowen/NoSuchAction/", null, null, false);
		cache.insertXmlData(comment("kept"), COMMENT_URL, null, null, false);
		// The second call must not resend anything: the wait wants exactly one comment with two
		// rows left, and get gives null because the failed rows are still marked taken.
		app.toRequestBootCache();
		app.toRequestBootCache();
		waitUntil("the good row", new Callable<Boolean>() {
			public Boolean call() {
				return server.comments().size() == 1 && cache.getCount() == 2;
			}
		});
		assertEquals("kept", server.comments().get(0).get("MContext"));
		assertFalse(store("Forum/none.jpg").exists());
		assertNull(cache.get());
	}

	/** Waits until no cache request thread runs, then lets the main looper take their results. */
	private void waitForTheTries() throws Exception {
		// A thread counts as a cache request when its class is nested in BaseApplication, so its
		// class name starts with that name and a dollar sign.
		waitUntil("the failed tries", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(BaseApplication.class.getName() + "$")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fileRowsStayWhenTheirRequestCannotReachTheServer() throws Exception {
		// With the server down the file work still runs, uploading the photo and deleting the old
		// object, but both rows stay because their comment requests fail.
		server.stop();
		BootAppCacheDBUtil cache = BootAppCacheDBUtil.getInstance(app);
		File photo = File.createTempFile("photo", ".jpg");
		File old = store("Forum/old.jpg");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), new byte[] {1});
		cache.insertImage(comment("uploaded"), COMMENT_URL, photo.getPath(), "Forum/new.jpg", false);
		cache.insertImage(comment("deleted"), COMMENT_URL, "gone.jpg", "Forum/old.jpg", true);
		app.toRequestBootCache();
		waitUntil("the upload and the delete", () -> store("Forum/new.jpg").exists() && !old.exists());
		waitForTheTries();
		assertEquals(2, cache.getCount());
	}

	@Test
	public void rowKeptByAFailureGoesAtTheNextStart() throws Exception {
		server.stop();
		final BootAppCacheDBUtil cache = BootAppCacheDBUtil.getInstance(app);
		cache.insertXmlData(comment("offline"), COMMENT_URL, null, null, false);
		app.toRequestBootCache();
		waitForTheTries();
		assertEquals(1, cache.getCount());

		// the next start: the server is back, a new process has no cache object yet, the application starts
		server = AppServer.start();
		// Clearing the private static instance makes getInstance build a new cache object, as a
		// new process would, and onCreate then sends the row kept in the table.
		Field instance = BootAppCacheDBUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		app.onCreate();
		waitUntil("the kept row", () -> server.comments().size() == 1 && BootAppCacheDBUtil.getInstance(app).getCount() == 0);
		assertEquals("offline", server.comments().get(0).get("MContext"));
	}
}
