/*
 * Runs the sample book through MainActivity under Robolectric, either served online by a
 * ContentServer or bundled into the app's assets, and prints the visible texts, the cover size and
 * the index rows. main stores the mode in the wk.mode property and runs the show test through
 * JUnit. The test points the saved conf at the server, in bundled mode builds and adds an APK
 * before the activity exists, waits for the page to finish loading, then prints what is shown and
 * writes a PNG of the window. The static helpers are public so they can be reused.
 */
package com.tordevio.wk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.dll.bookreader.FileUtils;
import com.tordevio.stubs.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: the sample book in MainActivity, under Robolectric as the
 * Android host, against the stand-in content server. Prints what the screen shows
 * and writes target/start-MODE.png. MODE: online (default) or bundled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		// Set before runClasses because show reads the mode from this property, with the same
		// online default.
		System.setProperty("wk.mode", args.length > 0 ? args[0] : "online");
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The exit code is 0 only when every test passed; each failure's trace goes to stderr
		// first.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void show() throws Exception {
		String mode = System.getProperty("wk.mode", "online");
		ContentServer server = new ContentServer(new File("sample/books")).start();
		// Done before the activity is built, so its page finds pub_url and wfile_url already in
		// the conf.
		WkApplication app = pointAt(server);
		if (mode.equals("bundled")) {
			// Added before the activity is built because BasePage.onCreate decides bundled mode
			// once, from whether the assets list anything under data.
			addAssets(app, bundle(new File("sample/books/1-2"), "sample"));
		}
		// au_id 1 and o_id 2 match the sample folder 1-2; setup drives the activity through
		// create, start and resume.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("au_id", 1).putExtra("o_id", 2))
				.setup().get();
		ListView index = activity.findViewById(1006);
		View screen = activity.getWindow().getDecorView();
		// Waits until the view with id 1006 lists rows and no shown text still starts with the
		// loading message that MainActivity sets first.
		waitFor(() -> index.getAdapter() != null && index.getAdapter().getCount() > 0
				&& texts(screen).stream().noneMatch(text -> text.startsWith("加载中")));

		System.out.println("== " + mode + ": the screen shows");
		for (String text : texts(screen)) {
			System.out.println(text);
		}
		// The view with id 1009 holds the cover; a null drawable prints as missing.
		Drawable cover = ((ImageView) activity.findViewById(1009)).getDrawable();
		System.out.println("[cover image " + (cover == null ? "missing"
				: cover.getIntrinsicWidth() + "x" + cover.getIntrinsicHeight()) + "]");
		System.out.println("== the index: " + ((TextView) activity.findViewById(1007)).getText());
		for (String row : indexRows(index)) {
			System.out.println(row);
		}
		// The mode names the file, for example target/start-bundled.png.
		File png = new File("target/start-" + mode + ".png");
		writePng(screen, png);
		System.out.println("== wrote " + png);
		server.stop();
	}

	/** Points the wk conf at the server. */
	public static WkApplication pointAt(ContentServer server) throws Exception {
		WkApplication app = (WkApplication) RuntimeEnvironment.getApplication();
		// Both puts change the JSONObject that the application's WkConf wraps, so a wfile named
		// img/a b.png resolves to the wfile_url followed by img%2Fa+b.png.
		app.getAppJsonConf().put("pub_url", server.url("/pub"))
				.put("wfile_url", server.url("/wfile?name="));
		// Saved to wk.json in the data home, which readWkJsonConf prefers over the shipped asset
		// on a later start.
		app.saveWkJsonConf();
		return app;
	}

	/** An APK whose assets hold the book as a bundled book: data/AU-O/ and its files by cache name. */
	public static File bundle(File book, String name) throws Exception {
		JSONObject pubInfo = new JSONObject(new String(
				Files.readAllBytes(new File(book, "pubInfo.json").toPath()), "UTF-8"));
		// au_id 1 and o_id 2 give 1-2, the same key BasePage.getPubKey builds for those ids, so
		// readAsset looks under data/1-2/.
		String key = pubInfo.optInt("au_id") + "-" + pubInfo.optInt("o_id");
		File assets = new File("target/bundles/" + name + "/assets/data");
		File data = new File(assets, key);
		data.mkdirs();
		Files.write(new File(assets, key + "-book").toPath(), key.getBytes());
		// pubInfo.json is stored without its extension, as pubInfo.
		Files.copy(new File(book, "pubInfo.json").toPath(), new File(data, "pubInfo").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Every other file is stored flat under its cache name, the same name BasePage.loadCover
		// passes to bookFile.
		copyWfiles(book, book, data);
		File apk = new File("target/bundles/" + name + ".apk");
		// aapt packages the assets folder's parent as the asset root of the APK; the framework
		// resources path can be set with the framework.res property.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml",
				"-I", System.getProperty("framework.res", "/usr/share/android-framework-res/framework-res.apk"),
				"-A", assets.getParent(), "-F", apk.getPath()).inheritIO().start();
		if (aapt.waitFor() != 0) {
			// A nonzero exit fails the run before the APK is used.
			throw new IllegalStateException("aapt failed");
		}
		return apk;
	}

	private static void copyWfiles(File book, File dir, File data) throws Exception {
		for (File file : dir.listFiles()) {
			// The path is relative to the book root, so a file in a subfolder keeps its folder in
			// the wfile name.
			String wfile = book.toPath().relativize(file.toPath()).toString();
			if (file.isDirectory()) {
				copyWfiles(book, file, data);
			} else if (!wfile.equals("pubInfo.json")) {
				Files.copy(file.toPath(), new File(data, FileUtils.toCacheName(wfile)).toPath(),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Adds the APK's assets to the app's, as if the APK held them. */
	public static void addAssets(Context context, File apk) throws Exception {
		AssetManager assets = context.getAssets();
		// Calls AssetManager's hidden addAssetPath by reflection; it returns a cookie, and 0 means
		// the path was not added.
		int cookie = (Integer) AssetManager.class.getMethod("addAssetPath", String.class)
				.invoke(assets, apk.getAbsolutePath());
		if (cookie == 0) {
			throw new IllegalStateException("assets not added: " + apk);
		}
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 tries with a 20 ms sleep each give about ten seconds; when time runs out it returns
		// without failing, and the caller prints whatever is shown.
		for (int i = 0; i < 500; i++) {
			// Idling the main looper runs posted work, such as PriorityTask results, before each
			// check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
	}

	/** The texts of the shown TextViews, in tree order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Hidden or empty TextViews add nothing.
		if (view instanceof TextView && view.isShown()
				&& ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are walked in order, so the texts come out in tree order.
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}

	/** The index rows, each indented by its depth. */
	public static List<String> indexRows(ListView index) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = index.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// The adapter builds each row fresh; the view with id 1021 in it is read as the title.
			View row = adapter.getView(i, null, index);
			TextView title = row.findViewById(1021);
			// Any left padding gives a single four-space indent, whatever the depth.
			rows.add((row.getPaddingLeft() > 0 ? "    " : "") + title.getText());
		}
		return rows;
	}

	public static void writePng(View view, File png) throws Exception {
		// The view must already be laid out, because createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// The quality value of 100 is ignored for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
