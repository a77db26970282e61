/*
 * Builds a pie chart view from a dataset and a title, with a white bold title, white label links,
 * a black background and no legend. The constructor creates the chart with createChart and hands
 * it to setChart of GraphsView.
 */
package an.program.mymoney.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import org.afree.chart.AFreeChart;
import org.afree.chart.ChartFactory;
import org.afree.chart.plot.PiePlot;
import org.afree.chart.title.TextTitle;
import org.afree.data.general.PieDataset;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;

public class MyMoneyPieChart extends GraphsView {
	
	private static AFreeChart createChart(PieDataset dataset, String titre) {
		// The flags ask for no legend, tooltips and no URLs; removeLegend below drops any legend
		// in either case.
		AFreeChart chart = ChartFactory.createPieChart(titre, dataset,false, true, false);
		
		PaintType black = new SolidColor(Color.BLACK);
		PaintType white = new SolidColor(Color.WHITE);
		
		TextTitle titreTemp = chart.getTitle();
		titreTemp.setPaintType(white);
		titreTemp.setFont(new Font("SansSerif", Typeface.BOLD, 14));
				
		PiePlot plot = (PiePlot) chart.getPlot();
		plot.setLabelFont(new Font("SansSerif", Typeface.NORMAL, 10));
		plot.setCircular(true); //Définit si le graphe est sous forme de cercle ou d'ellipse
		plot.setBackgroundPaintType(black);
		chart.setBorderVisible(false);
		plot.setOutlineVisible(false);
		plot.setLabelLinkPaintType(white);
		plot.setLabelLinkStroke(1.0f);
		
		/* Suppression de la légende*/
		chart.removeLegend();
		
		// Slices with null or zero values are left out, so they get no empty label.
		plot.setIgnoreNullValues(true);
		plot.setIgnoreZeroValues(true);
		
		plot.setLabelGap(0.02);
		
		chart.setBackgroundPaintType(black);

		return chart;
	}
	
	public MyMoneyPieChart(Context context, PieDataset dataset, String titre) {
		super(context);
		AFreeChart chart = createChart(dataset,titre);
		setChart(chart);
	}

}
