// Stand-in for the map SDK's text label overlay.
package com.baidu.mapapi.map;

/** A text label. */
public class Text extends Overlay {
	private final String text;

	Text(String text) {
		super(null);
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
