package com.pelnevio.zone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnevio.location.MyLocationManager;
import com.pelnevio.zone.stub.ContactsProvider;
import com.pelnevio.zone.stub.MediaProvider;
import com.pelnevio.zone.stub.SmsProvider;
import com.pelnevio.zone.stub.ZoneServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;
import org.robolectric.shadows.ShadowToast;

/** What the tests do as a user would: start the stand-in, wait for the app's threads, read and fill screens. */
public class Screens {

	/** starts the stand-in server empty, and the phone's stand-ins */
	public static void server() throws Exception {
		ZoneServer.start();
		ZoneServer.clear();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		push();
	}

	private static ServiceController<IMPushService> push;

	/** runs the new-message push service afresh, for the app to bind as Android would; gives the service */
	public static IMPushService push() {
		if (push != null) {
			push.destroy();
		}
		push = Robolectric.buildService(IMPushService.class).create();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMPushService.class), push.get().onBind(null));
		return push.get();
	}

	/** lets the main looper run what the app's threads post to it, until the condition holds */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the screen did not change in time");
			}
			Thread.sleep(20);
		}
	}

	/** lets the app's threads run for about a second, the main looper running what they post to it */
	public static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			until(() -> true);
			Thread.sleep(100);
		}
	}

	/** the latest toast, once one is shown */
	public static String toast() throws Exception {
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** clicks the button, and gives the toast that the click shows */
	public static String toastAfter(Activity screen, int button) throws Exception {
		ShadowToast.reset();
		click(screen, button);
		return toast();
	}

	/** the latest dialog that is not a progress dialog, if one is showing */
	public static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
	}

	/** starts the activity that the given one asked for, as the system would */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		Intent[] intent = new Intent[1];
		until(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		String name = intent[0].getComponent() != null ? intent[0].getComponent().getClassName()
				: from.getPackageManager().resolveActivity(intent[0], 0).activityInfo.name;
		return start((Class<T>) Class.forName(name), new Intent(intent[0]));
	}

	/** hands the result of a finished activity back to the one that asked for it, as the system would */
	public static void result(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** takes a picture with the camera that the screen opened, and hands it back */
	public static void photo(Activity asker) throws Exception {
		Activity cam = next(asker);
		surface((SurfaceView) cam.findViewById(R.id.cama_view));
		click(cam, R.id.cama_take);
		click(cam, R.id.cama_ok);
		result(asker, cam);
	}

	/** lets the surface of a SurfaceView come up, as the window would on a phone */
	public static void surface(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 320, 240);
		}
	}

	/**
	 * shows the tab's activity inside the tab activity, as Android's TabHost does: Robolectric's TabHost keeps
	 * the tabs but starts no activity
	 */
	public static Activity tab(TabActivity tabs, String tag) {
		ShadowTabSpec spec = Shadow.extract(shadowOf(tabs.getTabHost()).getSpecByTag(tag));
		tabs.getLocalActivityManager().startActivity(tag, spec.getContentAsIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return tabs.getLocalActivityManager().getActivity(tag);
	}

	/** puts the phone at a place: its GPS reports the position, as the device's would */
	public static void at(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		shadowOf(lm).simulateLocation(l);
	}

	/** puts the phone, its GPS off, in a cell of the network, whose stand-in makes the position from it */
	public static void cell(int lac, int cid) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(lac, cid);
		shadowOf(tm).setCellLocation(cell);
		shadowOf(tm).setNetworkOperator("46000");
		MyLocationManager.reset();
	}

	/** touches the screen once, as a finger would */
	public static void tap(Activity screen) {
		long now = android.os.SystemClock.uptimeMillis();
		screen.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		screen.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** swipes across the screen, to the left when the finger moves left */
	public static void swipe(Activity screen, boolean left) {
		long now = android.os.SystemClock.uptimeMillis();
		float from = left ? 300 : 20, to = left ? 20 : 300;
		screen.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 100, 0));
		screen.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
		screen.onTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, to, 100, 0));
	}

	/** the view of the popup window that shows last */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** types the text and sends it with the button; waits for the list to show one more row */
	public static void write(Activity screen, int edit, int button, AbsListView list, String text) throws Exception {
		int before = rows(list).size();
		type(screen, edit, text);
		click(screen, button);
		until(() -> rows(list).size() > before);
	}

	/** waits until a gallery screen shows its big picture, which its thread has by then written whole to the cache */
	public static void bigPicture(Activity gallery) throws Exception {
		ImageView big = (ImageView) gallery.findViewById(R.id.img_big_pic);
		until(() -> shadowOf(big.getDrawable()).getCreatedFromResId() != R.drawable.img_nothing);
	}

	/** clicks the view; the phone then draws what the click changed */
	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** starts an activity from its manifest entry, as the host would, and lets the phone draw it */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/**
	 * sends a broadcast of the phone to the receivers that the manifest names for it, as Android does: Robolectric
	 * hands a manifest's receivers only the actions of their filters, not the data
	 */
	public static void broadcast(Intent intent) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the rows that a list shows, each as the texts it shows joined by |, with the stand-in's times as <time> */
	public static List<String> rows(AbsListView list) throws Exception {
		until(() -> true);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			rows.add(text(row(list, i)).trim().replace('\n', '|').replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d", "<time>"));
		}
		return rows;
	}

	/** the view of a row of a list, as the list would show it */
	public static View row(AbsListView list, int position) {
		return adapter(list).getView(position, null, list);
	}

	/** clicks a row of a list, as a finger would */
	public static void clickRow(AbsListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/** clicks the view in the row that shows the text */
	public static void clickText(View row, String text) {
		if (row instanceof TextView && text.equals(((TextView) row).getText().toString())) {
			row.performClick();
		} else if (row instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				clickText(((ViewGroup) row).getChildAt(i), text);
			}
		}
	}

	private static ListAdapter adapter(AbsListView list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** the texts that the screen shows, one a line */
	public static String text(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
