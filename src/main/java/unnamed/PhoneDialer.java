package unnamed;

import FenmeTor.FenmeTorMidlet;

/**
 * Dials a phone number.
 */
final class PhoneDialer implements Runnable {
	private DialTask contact;

	PhoneDialer(DialTask contact) {
		this.contact = contact;
	}

	/**
	 * When the call cannot be placed, reports the error naming the number.
	 */
	public final void run() {
		// If platformRequest throws, the error is logged with the number filled into string 132.
		try {
			FenmeTorMidlet.getInstance().platformRequest("tel:" + contact.number);
		} catch (Exception e) {
			ErrorLog.reportError(TextUtil.fillPlaceholder(
				ResourceStore.getString((short) 132), contact.number), e);
		}
	}
}
