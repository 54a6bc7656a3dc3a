package ralrorel;

/** Runs an action on another thread after a real pause, while a test's call waits. */
final class Background {

	private Background() {
	}

	static void after(long delayMs, Runnable action) {
		new Thread(() -> {
			try {
				Thread.sleep(delayMs);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			action.run();
		}).start();
	}
}
