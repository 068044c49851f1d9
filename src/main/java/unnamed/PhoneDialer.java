package unnamed;

import FenmeTor.FenmeTorMidlet;

/**
 * Dials a phone number.
 */
final class PhoneDialer implements Runnable {
	private StringTask contact;

	PhoneDialer(StringTask contact) {
		this.contact = contact;
	}

	/**
	 * When the call cannot be placed, reports the error naming the number.
	 */
	public final void run() {
		// If platformRequest throws, the error is logged with the number filled into string 132.
		try {
			FenmeTorMidlet.getInstance().platformRequest("tel:" + contact.text);
		} catch (Exception e) {
			ErrorLog.reportError(TextUtil.fillPlaceholder(
				ResourceStore.getString((short) 132), contact.text), e);
		}
	}
}
