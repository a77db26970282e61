/*
 * Fills the home-screen widget layout and binds three tap targets to activities. The widget body
 * opens the password check, the add-transaction view opens the transaction editor preset to an
 * expense with an id of -1, and the listen view opens the voice entry screen. The finished views
 * are pushed through the AppWidgetManager on every update.
 */
package an.program.mymoney;

import an.program.mymoney.model.DBhelper;
import an.program.mymoney.transactions.AddorupdateTransactionActivity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class MyMoneyWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_program);
		// Updating by this ComponentName rather than by the appWidgetIds argument applies the same
		// views to every placed instance of this provider.
		ComponentName thisWidget = new ComponentName(context,
				MyMoneyWidget.class);

		// Create an Intent to launch the password check (application entry)
		Intent defineIntent = new Intent(context, PasswordCheckActivity.class);

		// All three PendingIntents use request code 0 and no flags, yet stay distinct because
		// their intents name different target components.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				defineIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);

		// Create an Intent to launch Add Transaction Activity
		Intent defineIntent1 = new Intent(context,
				AddorupdateTransactionActivity.class);
		// The editor opens with the expense type already chosen, the same type the voice screen
		// uses when it saves.
		defineIntent1.putExtra(AddorupdateTransactionActivity.TYPE, DBhelper.TRANSACTION_TYPE_DEPENSE);
		defineIntent1.putExtra(AddorupdateTransactionActivity.ID_TRANSACTION,
				-1);

		PendingIntent pendingtransactionIntent = PendingIntent.getActivity(
				context, 0, defineIntent1, 0);
		remoteViews.setOnClickPendingIntent(R.id.addtransaction,
				pendingtransactionIntent);

		// Create an Intent to launch Voice Recognition Activity
		Intent defineIntent2 = new Intent(context,
				VoiceRecognitionActivity.class);

		PendingIntent pendinglistentransactionIntent = PendingIntent
				.getActivity(context, 0, defineIntent2, 0);
		remoteViews.setOnClickPendingIntent(R.id.listentransaction,
				pendinglistentransactionIntent);

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(thisWidget, remoteViews);
	}

}
