package com.cylalix.impay.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses the reader's answer for a swiped card: records of one tag byte, one length byte and the
 * value, in the order the reader sends them. Parsing stops at the first byte that is not one of
 * the tags (the status word or the empty rest of the buffer).
 */
public class TrackDataParser {
	private final byte[] tags;
	/** Where reading goes on in the answer being parsed. */
	protected int pos;

	public TrackDataParser(byte[] tags) {
		this.tags = tags;
	}

	/** The elements read, or null when a record runs past the end of the data. */
	public DataElement[] parse(byte[] data) {
		List<DataElement> elements = new ArrayList<DataElement>();
		pos = 0;
		while (pos < data.length && isTag(data[pos])) {
			pos++;
			int length = readLength(data);
			if (length < 0 || pos + length > data.length) {
				return null;
			}
			elements.add(new DataElement(Arrays.copyOfRange(data, pos, pos + length)));
			pos += length;
		}
		return elements.toArray(new DataElement[elements.size()]);
	}

	/** Reads the length at pos and moves past it; -1 when it cannot be read. */
	protected int readLength(byte[] data) {
		if (pos >= data.length) {
			return -1;
		}
		return data[pos++] & 0xFF;
	}

	private boolean isTag(byte b) {
		for (byte tag : tags) {
			if (tag == b) {
				return true;
			}
		}
		return false;
	}
}
