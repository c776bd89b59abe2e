// Stand-in for the map SDK's text label description; the styling values are only stored.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Chained description of a Text label. */
public class TextOptions extends OverlayOptions {
	private int bgColor;
	private int fontSize;
	private int fontColor;
	private String text;
	private int alignX;
	private int alignY;
	private LatLng position;

	public TextOptions bgColor(int bgColor) {
		this.bgColor = bgColor;
		return this;
	}

	public TextOptions fontSize(int fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	public TextOptions fontColor(int fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions align(int alignX, int alignY) {
		this.alignX = alignX;
		this.alignY = alignY;
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public String getText() {
		return text;
	}

	public LatLng getPosition() {
		return position;
	}

	@Override
	Overlay createOverlay() {
		// Only the text reaches the Text; position and styling stay here, while the SDK's Text
		// carries them too.
		return new Text(text);
	}
}
