package com.cylalix.impay.device;

/**
 * One element of the reader's card answer: the value of a tag-length-value record.
 */
public class DataElement {
	private final byte[] value;

	public DataElement(byte[] value) {
		this.value = value;
	}

	public byte[] getValue() {
		return value;
	}
}
