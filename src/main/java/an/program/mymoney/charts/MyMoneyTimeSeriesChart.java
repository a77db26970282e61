/*
 * Builds a time series line chart view from an XY dataset, a title and two axis labels.
 * createChart styles the title, plot, legend, both axes and the first three series for a dark
 * background. The constructor passes the finished chart to setChart of GraphsView.
 */
package an.program.mymoney.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;

import org.afree.chart.AFreeChart;
import org.afree.chart.ChartFactory;
import org.afree.chart.axis.DateAxis;
import org.afree.chart.axis.ValueAxis;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.chart.title.LegendTitle;
import org.afree.chart.title.TextTitle;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;
import org.afree.ui.RectangleInsets;

public class MyMoneyTimeSeriesChart extends GraphsView {

	private static AFreeChart createChart(final XYDataset dataset,final String titre, final String titreX, final String titreY) {

        // The three flags request a legend, tooltips and no URLs; the legend must exist because
        // getLegend below styles it.
        AFreeChart chart = ChartFactory.createTimeSeriesChart(
            titre,
            titreX,
            titreY,
            dataset,
            true,
            true,
            false
        );

        chart.setBackgroundPaintType(new SolidColor(Color.BLACK));
        
        TextTitle titreTemp = chart.getTitle();
        titreTemp.setPaintType(new SolidColor(Color.WHITE));
        titreTemp.setFont(new Font("SansSerif", Typeface.BOLD, 14));
        
        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setBackgroundPaintType(new SolidColor(Color.LTGRAY));
        plot.setDomainGridlinePaintType(new SolidColor(Color.BLACK));
        plot.setRangeGridlinePaintType(new SolidColor(Color.BLACK));
        // Leaves 5 units of space between the plot area and each axis.
        plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
        
        // Crosshairs mark the selected point on both the date axis and the value axis.
        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);
        
        chart.setBorderVisible(false);
        plot.setOutlineVisible(false);
        
        LegendTitle legende = chart.getLegend();
        legende.setBackgroundPaintType(new SolidColor(Color.BLACK));
        legende.setItemPaintType(new SolidColor(Color.WHITE));
        
        ValueAxis domainAxis = plot.getDomainAxis();
        domainAxis.setLabelPaintType(new SolidColor(Color.WHITE));
        domainAxis.setTickLabelPaintType(new SolidColor(Color.LTGRAY));
        domainAxis.setTickMarkPaintType(new SolidColor(Color.WHITE));
        domainAxis.setAxisLinePaintType(new SolidColor(Color.WHITE));
        
        ValueAxis rangeAxis = plot.getRangeAxis();
        rangeAxis.setLabelPaintType(new SolidColor(Color.WHITE));
        rangeAxis.setTickLabelPaintType(new SolidColor(Color.LTGRAY));
        rangeAxis.setTickMarkPaintType(new SolidColor(Color.WHITE));
        rangeAxis.setAxisLinePaintType(new SolidColor(Color.WHITE));
        
        XYItemRenderer renderer = plot.getRenderer();
        // Point shapes and series colours are set only when the plot uses a line-and-shape
        // renderer; other renderers keep their defaults.
        if (renderer instanceof XYLineAndShapeRenderer) {
        	XYLineAndShapeRenderer renderer2 = (XYLineAndShapeRenderer) renderer;
        	renderer2.setBaseShapesVisible(true);
        	renderer2.setBaseShapesFilled(true);
        	renderer2.setDrawSeriesLineAsPath(true);
        	
        	// Series are coloured by index: 0 gets a fixed hex colour, 1 red and 2 blue, while
        	// later series keep the renderer's default paints.
        	renderer2.setSeriesPaintType(0, new SolidColor(Color.parseColor("#005b00")));
        	renderer2.setSeriesPaintType(1, new SolidColor(Color.RED));
        	renderer2.setSeriesPaintType(2, new SolidColor(Color.BLUE));  
        }
        
        // The domain axis of a time series chart is a DateAxis, so the cast holds; its ticks then
        // show the abbreviated month name and the four-digit year.
        DateAxis axis = (DateAxis) plot.getDomainAxis();
        SimpleDateFormat formatDate = new SimpleDateFormat("MMM-yyyy");
        axis.setDateFormatOverride(formatDate);
        
        return chart;   
    }

    public MyMoneyTimeSeriesChart(final Context context,
							   final XYDataset dataset,
							   final String titre,
							   final String titreX,
							   final String titreY)
    {
    	super(context);
        final AFreeChart chart = createChart(dataset,titre,titreX,titreY);
        
        setChart(chart);
    }


		
}
