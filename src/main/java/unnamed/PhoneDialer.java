package unnamed;

import FenmeTor.FenmeTorMidlet;

import javax.microedition.midlet.MIDlet;

/**
 * 拨打电话号码的任务。
 */
final class PhoneDialer implements Runnable {
	private DialTask contact;

	PhoneDialer(DialTask contact) {
		this.contact = contact;
	}

	/**
	 * 如果被叫失败，就警告一下，并显示被叫失败的号码。
	 */
	public final void run() {
		// If platformRequest throws, the error is logged with the number filled into string 132.
		try {
			((MIDlet) FenmeTorMidlet.getInstance()).platformRequest("tel:" + contact.number);
		} catch (Exception e) {
			ErrorLog.reportError(TextUtil.fillPlaceholder(
				ResourceStore.getString((short) 132), contact.number), e);
		}
	}
}
