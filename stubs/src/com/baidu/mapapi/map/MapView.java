// Stand-in for the map SDK's map view: a plain background with a dot per marker;
// it tells its BaiduMap its size on layout.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/** View showing one BaiduMap. */
public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
		markerPaint.setColor(0xFFE53935);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		markerPaint.setColor(0xFFE53935);
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		map.setViewSize(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only a flat background and a dot for each Marker are drawn; the real view draws map
		// tiles and each marker's icon.
		canvas.drawColor(0xFFEDEAE2);
		Projection projection = map.getProjection();
		float radius = 4 * getResources().getDisplayMetrics().density;
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				Point p = projection.toScreenLocation(((Marker) o).getPosition());
				canvas.drawCircle(p.x, p.y, radius, markerPaint);
			}
		}
	}
}
