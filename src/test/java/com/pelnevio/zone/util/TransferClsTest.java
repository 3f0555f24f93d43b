/*
 * Checks the TransferCls helpers that validate form input (names, e-mail addresses, Chinese
 * characters and phone numbers), parse dates and format distances. Also checks that JWYCrypto's
 * encrypt and decrypt round-trip a string with the same key, and that SaxReadXml turns an update
 * document into a list of maps keyed by XMLContentHandler's constants.
 */
package com.pelnevio.zone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnevio.zone.network.JWYCrypto;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks that register, log-in, profile and hotspot forms rest on, the crypto of names and passwords, and the update document. */
@RunWith(RobolectricTestRunner.class)
public class TransferClsTest {

	@Test
	public void formChecksAcceptAndRefuse() {
		assertTrue(TransferCls.isValidName("ann_01"));
		assertFalse(TransferCls.isValidName("ann 01"));
		assertTrue(TransferCls.isEmail("ann@mail.example.com"));
		assertFalse(TransferCls.isEmail("ann@mail"));
		// Text with Chinese characters is flagged; plain ASCII is not.
		assertTrue(TransferCls.isContainChr("pass密码"));
		assertFalse(TransferCls.isContainChr("password"));
		assertTrue(TransferCls.isTelephone("+86-10-1234567"));
		assertFalse(TransferCls.isTelephone("12a4"));
		// java.util.Date.getYear counts from 1900, so 1990 gives 90; text that does not parse
		// gives null.
		assertEquals(90, TransferCls.parseToDate("1990-3-7").getYear());
		assertNull(TransferCls.parseToDate("March"));
		assertEquals("850m", TransferCls.distanceTransfer("850"));
		// 850 metres stays in metres; 2460 metres is 2.46 km, shown rounded as 2.5km.
		assertEquals("2.5km", TransferCls.distanceTransfer("2460"));
	}

	@Test
	public void cryptoGivesBackWhatItWasGiven() throws Exception {
		// The same key seals and opens the text, and the sealed form differs from the plain one.
		String sealed = JWYCrypto.encrypt("JWYZONE8", "secret pass");
		assertNotEquals("secret pass", sealed);
		assertEquals("secret pass", JWYCrypto.decrypt("JWYZONE8", sealed));
	}

	@Test
	public void theUpdateDocumentIsRead() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><updateApp><app_name>Zone</app_name>"
				+ "<app_package>com.pelnevio.zone</app_package></updateApp></root>";
		// The single updateApp element yields one map, with app_name under NAME and app_package
		// under PACKAGE.
		List<HashMap<String, String>> apps = SaxReadXml.readXml(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals(1, apps.size());
		assertEquals("Zone", apps.get(0).get(XMLContentHandler.NAME));
		assertEquals("com.pelnevio.zone", apps.get(0).get(XMLContentHandler.PACKAGE));
	}
}
