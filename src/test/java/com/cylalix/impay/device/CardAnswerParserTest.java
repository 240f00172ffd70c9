package com.cylalix.impay.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The record rules of the Whty reader's card answers. */
public class CardAnswerParserTest {
	private static final byte[] TAGS = { 0x01, 0x02, 0x03, 0x04, 0x05 };

	@Test
	public void stripeAnswerEndsAtTheFirstByteThatIsNoTagAndATruncatedRecordIsNoAnswer() {
		TrackDataParser parser = new TrackDataParser(TAGS);
		DataElement[] elements = parser.parse(GPMethods.str2bytes("0102ABCD" + "0200" + "0481" + "EE".repeat(129)
				+ "9000" + "0000"));
		assertEquals(3, elements.length);
		assertArrayEquals(GPMethods.str2bytes("ABCD"), elements[0].getValue());
		assertEquals(0, elements[1].getValue().length);
		assertEquals(129, elements[2].getValue().length);
		assertNull(parser.parse(GPMethods.str2bytes("0102ABCD" + "0205EE")));
	}

	@Test
	public void chipAnswerReadsBerLengthsAndRejectsOtherForms() {
		IcDataParser parser = new IcDataParser(TAGS);
		DataElement[] elements = parser.parse(GPMethods.str2bytes("0105" + "1122334455" + "038180" + "AB".repeat(128)
				+ "0482012C" + "CD".repeat(300) + "0501EE" + "9000"));
		assertEquals(4, elements.length);
		assertArrayEquals(GPMethods.str2bytes("1122334455"), elements[0].getValue());
		assertEquals(128, elements[1].getValue().length);
		assertEquals(300, elements[2].getValue().length);
		assertArrayEquals(new byte[] { (byte) 0xEE }, elements[3].getValue());
		assertNull(parser.parse(GPMethods.str2bytes("0183000001" + "EE")));
		assertNull(parser.parse(GPMethods.str2bytes("0182FF")));
	}
}
