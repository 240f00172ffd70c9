/*
 * Holds one saved payee as an immutable pair of card number and holder name. It is Serializable,
 * and serialVersionUID fixes its stream form.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * A saved payee: card number and holder name.
 */
public class TransferSuperPaycontactsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String itCardId;
	private final String itName;

	public TransferSuperPaycontactsInfo(String itCardId, String itName) {
		this.itCardId = itCardId;
		this.itName = itName;
	}

	public String getItCardId() {
		return itCardId;
	}

	public String getItName() {
		return itName;
	}
}
