/*
 * Checks that resources in the app's compiled resource table resolve through the constants in R.
 * It reads a string, a string array's length, the application theme's entry name, and the main
 * menu inflated into a menu.
 */
package com.pelnevio.zone;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.PopupMenu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource table that aapt builds answers the numbers of R.java. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void resourcesAnswerUnderTheirRNumbers() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("http://localhost:18080/login", app.getString(R.string.loginUrl));
		assertEquals(4, app.getResources().getStringArray(R.array.lbs_distances).length);
		assertEquals("xTheme", app.getResources().getResourceEntryName(app.getApplicationInfo().theme));
		// The PopupMenu only supplies an empty Menu to inflate into.
		Menu menu = new PopupMenu(app, new View(app)).getMenu();
		new MenuInflater(app).inflate(R.menu.main_menu, menu);
		assertEquals(R.id.menu_logout, menu.findItem(R.id.menu_logout).getItemId());
		// The main menu is expected to hold five items.
		assertEquals(5, menu.size());
	}
}
