package support;

/**
 * A dotted numeric version such as "3.8.0", compared part by part; a missing part counts as 0.
 * AnnouncementHost and AnnouncementUtil use it for the host version bounds.
 */
public final class Version implements Comparable<Version> {
	private final int[] parts;
	private final String text;

	public Version(String text) {
		if (text == null || !text.matches("\\d+(\\.\\d+)*")) {
			throw new IllegalArgumentException("Not a version: '" + text + "'");
		}
		String[] fields = text.split("\\.");
		parts = new int[fields.length];
		for (int i = 0; i < fields.length; i++) {
			parts[i] = Integer.parseInt(fields[i]);
		}
		this.text = text;
	}

	@Override
	public int compareTo(Version other) {
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			int a = i < parts.length ? parts[i] : 0;
			int b = i < other.parts.length ? other.parts[i] : 0;
			if (a != b) {
				return a < b ? -1 : 1;
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		return text;
	}
}
