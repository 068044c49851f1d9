package unnamed;

final class SoundTask implements Runnable {

	private SoundPlayer owner;
	private final MediaResource payload;
	private final int code;

	SoundTask(SoundPlayer owner, MediaResource resource, int mode) {
		this.owner = owner;
		this.payload = resource;
		this.code = mode;
	}

	/**
	 * When the player is busy, the resource and the mode are queued as two consecutive elements,
	 * so the consumer must read them in pairs. Exceptions are dropped.
	 */
	public final void run() {
		try {
			if (SoundPlayer.idle) {
				SoundPlayer.playWithVolume(this.owner, this.payload, this.code);
			} else {
				SoundPlayer.getPending().addElement(this.payload);
				SoundPlayer.getPending().addElement(new Integer(this.code));
			}
		} catch (final Exception e) {
			return;
		}
	}

}
