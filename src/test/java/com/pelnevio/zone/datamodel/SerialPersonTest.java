/*
 * Checks that a Person converted to SerialPerson survives Java serialisation through an in-memory
 * byte stream and converts back. The id and token return through toPerson, and the nickname and
 * address can be read on the SerialPerson. The bitmap does not come back.
 */
package com.pelnevio.zone.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The logged-in user survives a restart as a SerialPerson, head image and all left behind. */
@RunWith(RobolectricTestRunner.class)
public class SerialPersonTest {

	@Test
	public void personSurvivesSerialisation() throws Exception {
		Person pp = new Person();
		pp.setUserID("7");
		pp.setNickname("Ann");
		pp.setAddress("Lyon");
		pp.setAccessToken("tok");
		// A bitmap is set so the test can show it is not carried through.
		pp.setBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(pp.toSerialPerson());
		SerialPerson back = (SerialPerson) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		Person again = back.toPerson();
		assertEquals("7", again.getUserID());
		assertEquals("tok", again.getAccessToken());
		assertEquals("Ann", back.getNickname());
		// toLine gives "Lyon" here, the only address field set.
		assertEquals("Lyon", back.toLine());
		// The head image is left behind, so the restored Person has no bitmap.
		assertNull(again.getBitmap());
	}
}
