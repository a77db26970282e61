package an.program.mymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transfert;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests do as a user would: follow started screens, click rows, pick context menu items. */
public final class Ui {

	private Ui() {
	}

	public static Intent assertStarted(Activity from, Class<?> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens the screen that from started, as Android would. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return Robolectric.buildActivity(expected, assertStarted(from, expected)).setup().get();
	}

	public static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
	}

	/** The context menu item id, as picked after a long press on row position. */
	public static MenuItem contextItem(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	/** AsyncTasks then run at once; their results reach the screen when the main looper idles. */
	public static void inlineTasks() {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	/** Runs what the main looper has due, then a few frames (layout passes). */
	public static void idle() {
		ShadowLooper.idleMainLooper();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	public static DBhelper db() {
		return new DBhelper(RuntimeEnvironment.getApplication()).open();
	}

	/** A transfer with these values, id -1 (new) or the first leg's id (edit). */
	public static Transfert transfert(int id, String nom, Calendar date, double montant, int from, int to) {
		Transfert transfert = new Transfert();
		transfert.setId(id);
		transfert.setNom(nom);
		transfert.setDate(date);
		transfert.setMontant(montant);
		transfert.setIdFromAccount(from);
		transfert.setIdToAccount(to);
		return transfert;
	}

	/** The name and amount of each row of a report or list, as the screen shows them. */
	public static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.nom)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.montant)).getText()).append('|');
		}
		return rows.toString();
	}

	/** Now moved by amount of the Calendar field. */
	public static Calendar ago(int field, int amount) {
		Calendar date = new GregorianCalendar(DBhelper.defaultTimeZone);
		date.add(field, -amount);
		return date;
	}
}
