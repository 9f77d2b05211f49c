/*
 * Robolectric tests for InteractiveViewActivity, the conversation screen. They cover the friend's
 * details and picture, wobbling with its counters, wheels and push, offline behaviour, the options
 * menu, the decay timer and the full-screen picture. Each test builds a device through device(),
 * stores a friend row with friend() and opens the screen with open(). Afterwards cleanUp cancels
 * every opened screen's timer and restores the shared static state, so tests don't leak into each
 * other. Pictures are told apart by the width of generated JPEGs.
 */
package com.raldetec.wobblerApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.*;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.raldetec.algo.ProgressWheel;
import com.raldetec.host.Backend;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.*;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ChemistryTest {
	/**
	 * The picture folder as it was before any test; device() swaps in a temp folder and cleanUp
	 * puts this one back.
	 */
	static final File PICS = Backend.pics;
	/**
	 * Screens opened through open(), kept so that their timers can be cancelled after each test.
	 */
	static final List<InteractiveViewActivity> OPEN = new ArrayList<>();
	Controller app;

	@Before
	public void setUp() throws Exception {
		app = device("Bob");
	}

	@After
	public void tearDown() {
		cleanUp();
	}

	static void cleanUp() {
		// null resets the default time zone, undoing any test that changed it.
		TimeZone.setDefault(null);
		for (InteractiveViewActivity a : OPEN)
			a.timer.cancel();
		OPEN.clear();
		Backend.pics = PICS;
	}

	// the device (Ann) with contact Bob; users registered with the backend
	static Controller device(String... users) throws Exception {
		// Device.prepare returns the application object, cast to Controller so that register can
		// be called on it.
		Controller app = (Controller) Device.prepare("Bob", "+1 555 010 0001");
		Device.register("Ann", "1", "5550100009");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With invalid image data disallowed, decoding bytes that aren't an image gives null, so
		// the picture checks depend on real JPEGs.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// A fresh temp folder per device, so pictures from one test never appear in another.
		Backend.pics = Files.createTempDirectory("pics").toFile();
		// Ann is registered with the same phone given to Device.register above and with
		// Device.IMEI, the id that open() passes as sendfrom.
		app.register(app, "Ann", "a@mail.example", "US", "1", "5550100009", "Female", "1/Jan/1985", "token-15550100009", Device.IMEI);
		for (String u : users)
			app.register(app, u, "x@mail.example", "US", "1", phone(u), "Male", "1/Jan/1990", "r" + u, "imei" + u);
		return app;
	}

	static String phone(String n) {
		// Bob ends in 1, Cara in 2 and anyone else in 3, so Bob's phone is 5550100001.
		return "555010000" + (n.equals("Bob") ? 1 : n.equals("Cara") ? 2 : 3);
	}

	/**
	 * Posts the form body to the given file under server.example/app and returns the reply as
	 * text.
	 */
	static String http(String file, String form) throws Exception {
		java.net.URLConnection c = new URL("http://server.example/app/" + file).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes());
		return new String(c.getInputStream().readAllBytes());
	}

	static void jpeg(File f, int w) throws Exception {
		f.getParentFile().mkdirs();
		// A black JPEG that is w pixels wide and 20 high; the tests tell which picture a view
		// shows by its width.
		ImageIO.write(new BufferedImage(w, 20, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}

	// waits for the picture that ImageLoader saves off the main thread
	static void awaitSaved(String phone) throws Exception {
		File saved = new File(Environment.getExternalStorageDirectory(), "Wobbler/" + phone + ".jpg");
		// Polls every 20 ms for up to 200 rounds, about 4 seconds, until the file is non-empty; it
		// doesn't fail on timeout and leaves that to the assertions that follow.
		for (int t = 0; t < 200 && saved.length() == 0; t++) Thread.sleep(20);
	}

	static void friend(String perc, String lastByMe, long byFriend) {
		// Stores Bob as a friend with the given percentage, last-wobbled-by-me text and count from
		// the friend; every other value stays fixed.
		DBAdapter.addFriendData("Bob", perc, "rBob", lastByMe, "", "", "15550100001", "50", 0.0, 0, byFriend, false, "imeiBob", "Male");
	}

	static InteractiveViewActivity open(Context app) {
		// The extras name Bob, with his imei and regid, as the partner and Device.IMEI as the
		// sender.
		OPEN.add(Device.open(InteractiveViewActivity.class, new Intent(app, InteractiveViewActivity.class).putExtra("name", "Bob")
				.putExtra("imei", "imeiBob").putExtra("sendfrom", Device.IMEI).putExtra("regid", "rBob").putExtra("message", "pk")));
		return OPEN.get(OPEN.size() - 1);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static float wheel(Activity a, int id) throws Exception {
		Field f = ProgressWheel.class.getDeclaredField("progress");
		f.setAccessible(true);
		// progress is private in ProgressWheel, so it is read by reflection from the view with
		// that id.
		return f.getFloat(a.findViewById(id));
	}

	static Bitmap bitmap(View v) {
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
	}

	static int width(View v) {
		return bitmap(v).getWidth();
	}

	static MenuBuilder menu(InteractiveViewActivity a) {
		MenuBuilder m = new MenuBuilder(a);
		// Creating and then preparing the panel menu runs both callbacks in the order the
		// framework uses, so the items are set up as on a device.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		return m;
	}

	static void select(InteractiveViewActivity a, MenuBuilder m, int id) {
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(id));
		// Selecting an item may post work, so the queued tasks run before the caller checks
		// results.
		Device.idle();
	}

	@Test
	public void friendShowsAndWobbleRaisesWheelsAndPushes() throws Exception {
		// Width 37 marks Bob's server picture so that the profile image check below can recognise
		// it.
		jpeg(new File(Backend.pics, "15550100001_imeiBob.jpg"), 37);
		http("sendpush.php", "data3=imeiBob&phoneno=15550100009&perc=70");
		friend("40", "", 3);
		InteractiveViewActivity a = open(app);
		assertEquals("Bob", text(a, R.id.textName));
		assertEquals("Bob", text(a, R.id.textContactName));
		assertTrue(text(a, R.id.textLastSeen), text(a, R.id.textLastSeen).startsWith(" last wobbled today"));
		// friend() was given 3 as byFriend, which the screen shows as the rewobble count.
		assertEquals("3", text(a, R.id.cntInteractiveRewobble));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.flipInteractiveWobble).getVisibility());
		assertEquals(37, width(a.findViewById(R.id.imgInteractiveProfile)));
		assertEquals(40f, wheel(a, R.id.progressBarTwo), 0.01);

		// A wobble sets my count to 1, resets the friend's count to 0, shows the flip view, raises
		// both wheels, records one history entry and pushes Ann's name with the stored 40 to
		// wobbler_15550100001.
		a.findViewById(R.id.btnWobble).performClick();
		Device.idle();
		assertEquals("1", text(a, R.id.cntInteractiveWobble));
		assertEquals("0", text(a, R.id.cntInteractiveRewobble));
		assertEquals(View.VISIBLE, a.findViewById(R.id.flipInteractiveWobble).getVisibility());
		assertTrue(wheel(a, R.id.progressBarTwo) > 40f);
		assertTrue(wheel(a, R.id.progressBarOne) > 0f);
		assertEquals(1, DBAdapter.getPokesbyme("rBob"));
		assertFalse(DBAdapter.getFriendData("rBob").getLstpkme().isEmpty());
		assertEquals(1, DBAdapter.getHistoryData().size());
		String push = Backend.lastPush("wobbler_15550100001");
		assertTrue(push, push.contains("\"name\":\"Ann\"") && push.contains("\"perc\":\"40\""));
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void offlineShowsSavedPictureAlsoFullScreenAndConnectionAlert() throws Exception {
		friend("40", "", 0);
		jpeg(new File(Backend.pics, "15550100001_imeiBob.jpg"), 41);
		Device.open(FriendListActivity.class, new Intent()); // saves the picture that the screens show offline
		awaitSaved("15550100001");
		// A null active network makes Controller.isConnectingToInternet report offline for the
		// rest of the test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		InteractiveViewActivity a = open(app);
		// Width 41 is the picture saved while FriendListActivity was open online.
		assertEquals(41, width(a.findViewById(R.id.imgInteractiveProfile)));
		assertEquals("", text(a, R.id.textLastSeen));
		a.findViewById(R.id.imgInteractiveProfile).performClick();
		assertEquals(41, width(Device.open(FullScreenProfileActivity.class, Device.nextStarted()).findViewById(R.id.fullProfilePic)));
		a.findViewById(R.id.btnWobble).performClick();
		assertEquals("Internet Connection Error", alert());
		assertEquals(0, DBAdapter.getPokesbyme("rBob"));
		assertNull(Backend.lastPush("wobbler_15550100001"));
		// Reset so that the next check sees only the dialog raised by the delivery item, not the
		// earlier one.
		ShadowAlertDialog.reset();
		select(a, menu(a), R.id.item_delivery);
		assertEquals("Internet Connection Error", alert());
	}

	@Test
	public void menuBlocksReportsDeliveryAndSharesScreenshot() throws Exception {
		friend("40", "", 0);
		InteractiveViewActivity a = open(app);
		MenuBuilder m = menu(a);
		View wobble = a.findViewById(R.id.btnWobble);
		select(a, m, R.id.menu_item_block);
		// Preparing again refreshes the menu, so the block item's title follows the new state.
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		assertTrue(DBAdapter.getFriendData("rBob").isBlocked());
		assertFalse(wobble.isEnabled());
		assertEquals("UNBLOCK", m.findItem(R.id.menu_item_block).getTitle());
		select(a, m, R.id.menu_item_block);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		assertFalse(DBAdapter.getFriendData("rBob").isBlocked());
		assertTrue(wobble.isEnabled());

		wobble.performClick();
		select(a, m, R.id.item_delivery);
		StringBuilder b = new StringBuilder();
		Dialog d = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.text_sentcnt, R.id.text_deliveredcnt, R.id.text_sentcnt_daily, R.id.txt_updated })
			b.append(((TextView) d.findViewById(id)).getText()).append(' ');
		// The delivery dialog's four fields: one sent, none delivered, one sent today, updated
		// today.
		assertEquals("1 0 1 TODAY ", b.toString());

		// in the overflow, so that selecting it sets the intent before the targets are listed
		assertFalse(((MenuItemImpl) m.findItem(R.id.menu_item_share)).requestsActionButton());
		select(a, m, R.id.menu_item_share);
		// The share intent is held by the chooser model for the history file "share_history.xml",
		// reached here by reflection.
		Class<?> c = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		Method get = c.getMethod("get", Context.class, String.class), intent = c.getMethod("getIntent");
		get.setAccessible(true);
		intent.setAccessible(true);
		Intent share = (Intent) intent.invoke(get.invoke(null, a, "share_history.xml"));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		// The attached stream has to point at a non-empty file, the screenshot written when share
		// was selected.
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void timerDecaysTheWheelAfterAPause() throws Exception {
		// The last wobble was six minutes ago (360000 ms), in the yyyy.MM.dd|HH:mm:ss form that
		// the screen reads.
		friend("80", new SimpleDateFormat("yyyy.MM.dd'|'HH:mm:ss").format(new Date(System.currentTimeMillis() - 360000)), 0);
		InteractiveViewActivity a = open(app);
		// The timer task runs directly instead of waiting for the timer.
		a.new RemindTask().run();
		Device.idle();
		int perc = Integer.parseInt(DBAdapter.getFriendData("rBob").getPerc());
		assertTrue("" + perc, perc < 80);
		// The wheel shows the decayed stored value, to within 1.
		assertEquals(perc, wheel(a, R.id.progressBarTwo), 1);
		assertTrue(wheel(a, R.id.progressBarOne) > 0);
	}

	@Test
	public void timerDecaysTheWheelWhenTheLastWobbleWasOnAnEarlierDay() throws Exception {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1); // same clock time: only the date tells the day passed
		friend("80", new SimpleDateFormat("yyyy.MM.dd'|'HH:mm:ss").format(yesterday.getTime()), 0);
		// The screen isn't kept in a variable, but open() still records it, so cleanUp cancels its
		// timer.
		open(app).new RemindTask().run();
		Device.idle();
		assertTrue(Integer.parseInt(DBAdapter.getFriendData("rBob").getPerc()) < 80);
	}

	@Test
	public void shareWithoutMountedStorageDoesNotCrash() throws Exception {
		friend("40", "", 0);
		// With storage unmounted, sharing has nowhere to write the screenshot, and the screen
		// still has to stay open.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		InteractiveViewActivity a = open(app);
		MenuBuilder m = menu(a);
		select(a, m, R.id.menu_item_share);
		assertFalse(a.isFinishing());
	}

	@Test
	public void pictureOpensFullScreenWithPlaceholder() throws Exception {
		friend("40", "", 0);
		InteractiveViewActivity a = open(app);
		a.findViewById(R.id.imgInteractiveProfile).performClick();
		Intent i = Device.nextStarted();
		assertEquals(FullScreenProfileActivity.class.getName(), i.getComponent().getClassName());
		FullScreenProfileActivity f = Device.open(FullScreenProfileActivity.class, i);
		assertEquals("Bob", text(f, R.id.fullName));
		assertEquals("Bob", text(f, R.id.fullContactName));
		// sameAs compares pixels, so this proves that the placeholder drawable is what the
		// full-screen view shows.
		assertTrue(bitmap(f.findViewById(R.id.fullProfilePic)).sameAs(BitmapFactory.decodeResource(f.getResources(), R.drawable.placeholder)));
	}
}
