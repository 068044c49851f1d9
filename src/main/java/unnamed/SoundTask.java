package unnamed;

final class SoundTask implements Runnable {

	private SoundPlayer owner;
	private final MediaResource resource;
	private final int volume;

	SoundTask(SoundPlayer owner, MediaResource resource, int volume) {
		this.owner = owner;
		this.resource = resource;
		this.volume = volume;
	}

	/**
	 * When the player is busy, the resource and the volume are queued as two consecutive elements,
	 * so the consumer must read them in pairs. Exceptions are dropped.
	 */
	public final void run() {
		try {
			if (SoundPlayer.idle) {
				SoundPlayer.playWithVolume(this.owner, this.resource, this.volume);
			} else {
				SoundPlayer.getPending().addElement(this.resource);
				SoundPlayer.getPending().addElement(new Integer(this.volume));
			}
		} catch (final Exception e) {
			return;
		}
	}

}
