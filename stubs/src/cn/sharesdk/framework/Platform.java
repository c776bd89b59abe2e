// Stand-in for the sharing SDK's target platform and its share parameters.
package cn.sharesdk.framework;

/** A share target, known by its id. */
public class Platform {
	private final int id;

	public Platform(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** Title and text about to be shared. */
	public static class ShareParams {
		private String title;
		private String text;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
