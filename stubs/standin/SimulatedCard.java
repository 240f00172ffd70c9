/*
 * Stand-in for the card in a card reader, shared by the readers' stand-in SDKs: a run or a test
 * hands a card (and how the read ends) to SimulatedCard, and every stand-in reader reads that
 * card. Nothing here is real card data or real encryption: tracks travel as plain hex.
 */
package standin;

import java.nio.charset.StandardCharsets;

public final class SimulatedCard {

	/** How the next read ends. */
	public enum Outcome {
		READ, TIMEOUT, CANCEL, DECODE_ERROR
	}

	/** Whether a reader is plugged in / in Bluetooth range. */
	public static volatile boolean readerPresent = true;
	public static volatile Outcome outcome = Outcome.READ;
	/** The card in the readers until another is handed. */
	public static final SimulatedCard DEFAULT = new SimulatedCard("6222020200112233445", "2812", "ZHANG/SAN", "123456",
			null);
	private static volatile SimulatedCard current = DEFAULT;

	public final String pan;
	/** YYMM */
	public final String expiryDate;
	public final String holderName;
	/** The PIN typed on readers with a keypad. */
	public final String pin;
	/** The chip's answer as hex TLV; null for a magnetic-stripe card. */
	public final String icData;

	public SimulatedCard(String pan, String expiryDate, String holderName, String pin, String icData) {
		this.pan = pan;
		this.expiryDate = expiryDate;
		this.holderName = holderName;
		this.pin = pin;
		this.icData = icData;
	}

	/** Puts the card into every stand-in reader; the next reads end normally. */
	public static void hand(SimulatedCard card) {
		current = card;
		outcome = Outcome.READ;
		readerPresent = true;
	}

	public static SimulatedCard current() {
		return current;
	}

	public boolean isIC() {
		return icData != null;
	}

	/** First six and last four digits, the rest masked. */
	public String maskedPan() {
		return pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
	}

	/** ISO 9564 format 0, in the clear: PIN field XOR the 12 PAN digits before the check digit. */
	public String pinBlock() {
		String pinField = ("0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16);
		String panField = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
		return String.format("%016X", Long.parseUnsignedLong(pinField, 16) ^ Long.parseLong(panField, 16));
	}

	/** Track 2 text: PAN=YYMM, service code 201 (chip) or 101. */
	public String track2() {
		return pan + "=" + expiryDate + (isIC() ? "201" : "101") + "0000000000";
	}

	/** Track 2 as hex text, in place of the reader's encrypted tracks. */
	public String encTracks() {
		return hex(track2().getBytes(StandardCharsets.US_ASCII));
	}

	public static String hex(byte[] data) {
		StringBuilder out = new StringBuilder();
		for (byte b : data) {
			out.append(String.format("%02X", b & 0xFF));
		}
		return out.toString();
	}
}
