package com.cylalix.impay.device;

/**
 * Parses the reader's answer for a chip card. Like the swiped card's answer, but lengths are BER
 * coded, since the chip data can pass 127 bytes: below 0x80 the byte is the length, 0x81 and 0x82
 * are followed by the length in one or two bytes; any other form is not an answer.
 */
public class IcDataParser extends TrackDataParser {

	public IcDataParser(byte[] tags) {
		super(tags);
	}

	@Override
	protected int readLength(byte[] data) {
		int first = super.readLength(data);
		if (first < 0x80) {
			return first;
		}
		int count = first - 0x80;
		if (count < 1 || count > 2 || pos + count > data.length) {
			return -1;
		}
		int length = 0;
		for (int i = 0; i < count; i++) {
			length = (length << 8) | (data[pos++] & 0xFF);
		}
		return length;
	}
}
