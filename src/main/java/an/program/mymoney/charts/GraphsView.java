package an.program.mymoney.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import org.afree.chart.AFreeChart;

/**
 * View that draws one chart over its whole area. Sizes in the chart are in dp.
 */
public class GraphsView extends View {

	private AFreeChart mChart;

	public GraphsView(Context context) {
		super(context);
	}

	public void setChart(AFreeChart chart) {
		mChart = chart;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mChart == null)
			return;
		float density = getResources().getDisplayMetrics().density;
		canvas.save();
		canvas.scale(density, density);
		mChart.draw(canvas, new RectF(0, 0, getWidth() / density, getHeight() / density));
		canvas.restore();
	}
}
