/*
 * Checks the statistics screens and the database queries behind them under Robolectric. charts
 * builds the statistics list, opens every row in turn and collects the view each GraphActivity
 * shows. The first test compares each view with the no-data screen, then reads the plotted data
 * back through reflection on private fields of GraphsView and XYPlot. It reads the month labels by
 * drawing the chart onto a canvas that records text. The last two tests call the account and
 * budget statistics queries directly and compare their rows, flattened by lines, with worked
 * totals.
 */
package an.program.mymoney.statistiques;

import static an.program.mymoney.Ui.ago;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import an.program.mymoney.R;
import an.program.mymoney.Ui;
import an.program.mymoney.charts.GraphsView;
import an.program.mymoney.charts.MyMoneyPieChart;
import an.program.mymoney.charts.MyMoneyTimeSeriesChart;
import an.program.mymoney.model.Budget;
import an.program.mymoney.model.Compte;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.LigneRapport;
import an.program.mymoney.model.Transaction;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.afree.chart.AFreeChart;
import org.afree.chart.plot.XYPlot;
import org.afree.data.xy.XYDataset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatistiquesTest {

	/** What each row of the statistics list opens. */
	private static List<View> charts() {
		// A new screen on each call, so the charts reflect what the database holds at that moment.
		StatistiquesActivity stats = Robolectric.buildActivity(StatistiquesActivity.class).setup().get();
		ListView list = stats.getListView();
		List<View> shown = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Ui.clickRow(list, i);
			GraphActivity graph = Ui.follow(stats, GraphActivity.class);
			// Each row passes its position as the GraphActivity.REQUEST extra, so row i asks for
			// chart i.
			assertEquals(i, graph.getIntent().getIntExtra(GraphActivity.REQUEST, -1));
			// The first child of the content frame is the view the graph screen set as its
			// content.
			shown.add(((ViewGroup) graph.findViewById(android.R.id.content)).getChildAt(0));
		}
		return shown;
	}

	@Test
	public void eachChartOrTheNoDataScreen() throws Exception {
		StatistiquesActivity stats = Robolectric.buildActivity(StatistiquesActivity.class).setup().get();
		View first = stats.getListView().getAdapter().getView(0, null, stats.getListView());
		assertEquals("Spending by budget", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
		// With an empty database, every chart screen is a group whose first child shows the
		// nodataset message.
		for (View shown : charts()) {
			assertTrue(shown instanceof ViewGroup);
			assertEquals(shown.getContext().getString(R.string.nodataset), ((TextView) ((ViewGroup) shown).getChildAt(0)).getText().toString());
		}

		DBhelper db = Ui.db();
		int bank = db.addorupdateCompte(new Compte("Bank", 100));
		db.addorupdateBudget(new Budget(1, "Food", 100, true));
		db.addorupdateBudget(new Budget(2, "Housing", 100, true));
		db.addorupdateBudget(new Budget(3, "Transport", 100, true));
		db.addorupdateTransaction(new Transaction("a", ago(Calendar.MONTH, 2), 70, -1, 1, bank, false, 0, 0, null));
		db.addorupdateTransaction(new Transaction("a", ago(Calendar.MONTH, 1), 30, -1, 1, bank, false, 0, 0, null));
		db.addorupdateTransaction(new Transaction("a", ago(Calendar.MINUTE, 1), 40, -1, 1, bank, false, 0, 0, null));
		db.addorupdateTransaction(new Transaction("b", ago(Calendar.MONTH, 1), 200, -1, 2, bank, false, 0, 0, null));
		db.addorupdateTransaction(new Transaction("w", ago(Calendar.MONTH, 2), 900, 1, -1, bank, false, 0, 0, null));
		db.addorupdateTransaction(new Transaction("w", ago(Calendar.MONTH, 1), 950, 1, -1, bank, false, 0, 0, null));
		db.close();
		List<View> shown = charts();
		// Row 0 gives a pie chart, and rows 1 and 2 give time charts: account totals, then
		// spending per budget.
		assertTrue(shown.get(0) instanceof MyMoneyPieChart);
		assertTrue(shown.get(1) instanceof MyMoneyTimeSeriesChart);
		assertTrue(shown.get(2) instanceof MyMoneyTimeSeriesChart);
		// largest average first; a budget with nothing spent gets no slice
		assertEquals("[Housing, Food]", legend(shown.get(0)));
		// each month's figures under that month; the balance is the one each month starts with
		String m2 = month(2), m1 = month(1), m0 = month(0);
		// Worked: two months back the balance starts at 100, with 900 in and 70 out. Last month
		// starts at 100 + 900 - 70 = 930, with 950 in and 30 + 200 = 230 out. This month starts at
		// 930 + 950 - 230 = 1650. This month's 40 gets no Expenses point, and only Total reaches
		// this month.
		assertEquals("Revenues{" + m2 + " 900 " + m1 + " 950 } Expenses{" + m2 + " 70 " + m1 + " 230 } Total{"
				+ m2 + " 100 " + m1 + " 930 " + m0 + " 1650 } ", series(shown.get(1)));
		// Budget series do reach this month: Food shows the 40 spent now, Housing shows 0, and
		// Transport, never spent from, has no points.
		assertEquals("Food{" + m2 + " 70 " + m1 + " 30 " + m0 + " 40 } Housing{" + m1 + " 200 " + m0
				+ " 0 } Transport{} ", series(shown.get(2)));
		// the date axis labels each month once, left to right
		assertEquals(Arrays.asList(m2, m1, m0), monthLabels(shown.get(1)));
		assertEquals(Arrays.asList(m2, m1, m0), monthLabels(shown.get(2)));
	}

	private static AFreeChart chart(View view) throws Exception {
		// mChart is private in GraphsView, so it is opened by reflection. get throws if the view
		// is not a GraphsView.
		Field chart = GraphsView.class.getDeclaredField("mChart");
		chart.setAccessible(true);
		return (AFreeChart) chart.get(view);
	}

	private static String legend(View view) throws Exception {
		// The names in the plot's legend, written as a list such as [Housing, Food].
		return chart(view).getPlot().getLegendItems().keySet().toString();
	}

	/** Months as the charts' date axis writes them. */
	private static final SimpleDateFormat MONTH = new SimpleDateFormat("MMM-yyyy");

	private static String month(int ago) {
		// The label of the month a given number of months back, as the date axis writes it.
		return MONTH.format(ago(Calendar.MONTH, ago).getTime());
	}

	/** Each series of a time chart as its plot holds it: name{month value ...}. */
	private static String series(View view) throws Exception {
		// The dataset is held in a private field of XYPlot, read here by reflection.
		Field field = XYPlot.class.getDeclaredField("dataset");
		field.setAccessible(true);
		XYDataset dataset = (XYDataset) field.get(chart(view).getPlot());
		StringBuilder text = new StringBuilder();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			text.append(dataset.getSeriesKey(s)).append('{');
			// X values are epoch milliseconds, so each becomes a Date written as its month. Y
			// values are rounded to whole numbers.
			for (int i = 0; i < dataset.getItemCount(s); i++)
				text.append(MONTH.format(new Date((long) dataset.getXValue(s, i))))
						.append(' ').append(Math.round(dataset.getYValue(s, i))).append(' ');
			text.append("} ");
		}
		return text.toString();
	}

	/** The month labels that the chart draws, left to right. */
	private static List<String> monthLabels(View view) {
		final TreeMap<Float, String> labels = new TreeMap<Float, String>();
		// The view is drawn onto a bitmap of its own size, through a Canvas whose drawText keeps
		// only text shaped like a month label: non-digits, a dash, four digits.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// put returns any label already stored at the same x, so two labels drawn at one
				// position fail the test. The TreeMap keeps the rest ordered left to right.
				if (text.matches("\\D+-\\d{4}"))
					assertEquals(null, labels.put(x, text));
			}
		});
		return new ArrayList<String>(labels.values());
	}

	private static String lines(List<LigneRapport> lignes) {
		StringBuilder text = new StringBuilder();
		// Each row becomes nature:rounded amount, such as 4:140, and the rows are joined by
		// spaces.
		for (LigneRapport ligne : lignes)
			text.append(ligne.getNature()).append(':').append(Math.round(ligne.getMontant())).append(' ');
		return text.toString().trim();
	}

	@Test
	public void accountStatsGiveEachPastMonthsTotalsWithoutTransfers() {
		DBhelper db = Ui.db();
		// Worked: the start is 100 + 20 = 120, the last row. Two months back, -30 gives 90, and
		// last month +50 gives 140. Each month's 4 row is therefore the balance it ends with.
		int bank = db.addorupdateCompte(new Compte("Bank", 100));
		int cash = db.addorupdateCompte(new Compte("Cash", 20));
		db.addorupdateTransaction(new Transaction("a", ago(Calendar.MONTH, 2), 30, -1, 1, bank, false, 0, 0, null));
		db.addorupdateTransaction(new Transaction("b", ago(Calendar.MONTH, 1), 50, 1, -1, cash, false, 0, 0, null));
		db.addorupdateTransaction(new Transaction("now", ago(Calendar.MINUTE, 1), 7, 1, -1, cash, false, 0, 0, null));
		// This transfer from Bank to Cash, and the 7 earned this month, show up in none of the
		// rows below.
		db.addorupdateTransfert(Ui.transfert(-1, "move", ago(Calendar.MONTH, 1), 40, bank, cash));
		// newest first: last month's total, expenses, revenues, then the month before, then the start
		assertEquals("4:140 2:0 3:50 4:90 2:-30 3:0 4:120", lines(db.getRapportComptesStats()));
		db.close();
	}

	@Test
	public void budgetStatsGiveEachMonthsSpendingUpToNow() {
		DBhelper db = Ui.db();
		int bank = db.addorupdateCompte(new Compte("Bank", 0));
		db.addorupdateTransaction(new Transaction("a", ago(Calendar.MONTH, 2), 30, -1, 1, bank, false, 0, 0, null));
		// Starting a month and a minute back, the monthly b has come twice, once last month and
		// once a minute ago.
		Calendar start = ago(Calendar.MONTH, 1);
		start.add(Calendar.MINUTE, -1);
		db.addorupdateTransaction(new Transaction("b", start, 5, -1, 1, bank, true, 1, Calendar.MONTH, null));
		db.addorupdateTransaction(new Transaction("other", ago(Calendar.MONTH, 1), 99, -1, 2, bank, false, 0, 0, null));
		// Newest first: 5 this month, 5 last month, and a's 30 two months back. The 99 in budget 2
		// is not counted for budget 1.
		assertEquals("4:5 4:5 4:30", lines(db.getRapportBudgetStats(1)));
		db.close();
	}
}
