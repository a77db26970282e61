/*
 * Creates one MyMoneyWidget through Robolectric's widget manager and clicks each of its three
 * views. For each click it checks the activity started, including the extras that open the
 * transaction form for a new expense.
 */
package an.program.mymoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import an.program.mymoney.transactions.AddorupdateTransactionActivity;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyMoneyWidgetTest.WidgetManager.class)
public class MyMoneyWidgetTest {

	/** Robolectric's widget manager lacks the update by provider that the widget uses. */
	@Implements(AppWidgetManager.class)
	public static class WidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	public void theThreeButtonsOpenTheGateAnExpenseAndVoiceEntry() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// createWidgets returns the ids of the widgets it made; with a count of 1, index 0 is the
		// only one.
		int id = widgets.createWidgets(MyMoneyWidget.class, R.layout.widget_program, 1)[0];
		View widget = widgets.getViewFor(id);

		widget.findViewById(R.id.widget).performClick();
		assertEquals(PasswordCheckActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		widget.findViewById(R.id.addtransaction).performClick();
		Intent add = shadowOf(app).getNextStartedActivity();
		assertEquals(AddorupdateTransactionActivity.class.getName(), add.getComponent().getClassName());
		// TYPE -1 is an expense and ID_TRANSACTION -1 a new transaction; the default of 0 makes a
		// missing extra fail.
		assertEquals(-1, add.getIntExtra(AddorupdateTransactionActivity.TYPE, 0));
		assertEquals(-1, add.getIntExtra(AddorupdateTransactionActivity.ID_TRANSACTION, 0));
		widget.findViewById(R.id.listentransaction).performClick();
		assertEquals(VoiceRecognitionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
