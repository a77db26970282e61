/*
 * Robolectric tests of the app's entry path: the PasswordCheckActivity gate, the settings that
 * turn it on, the main menu's rows and items, and the budget repair MyMoneyActivity does on start.
 * The gate reads a flag from the default shared preferences and the password from
 * MyMoneyPreferenceActivity's private preferences, so gate() writes both before building it. The
 * two budget tests change the MYMONEY database directly with SQL to set up the state that start-up
 * must repair.
 */
package an.program.mymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import an.program.mymoney.budgets.BudgetsActivity;
import an.program.mymoney.comptes.ComptesActivity;
import an.program.mymoney.model.Compte;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transaction;
import an.program.mymoney.statistiques.StatistiquesActivity;
import an.program.mymoney.transactions.TransactionsActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Takes the next started intent off the queue, so repeated calls check successive starts in
	 * order.
	 */
	private static void assertStarted(android.app.Activity from, Class<?> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
	}

	@Test
	public void launcherWithoutPasswordOpensTheMenu() {
		// With no password flag stored, the gate starts the menu at once and finishes itself.
		PasswordCheckActivity activity = Robolectric.buildActivity(PasswordCheckActivity.class).setup().get();
		assertStarted(activity, MyMoneyActivity.class);
		assertTrue(activity.isFinishing());
	}

	/**
	 * commit writes the values synchronously, so they are stored before the activity reads them
	 * during setup.
	 */
	private PasswordCheckActivity gate(String password) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.passwordIsSetKey), true).commit();
		context.getSharedPreferences(MyMoneyPreferenceActivity.PRIVATE_PREFERENCES, 0).edit()
				.putString(MyMoneyPreferenceActivity.PASSWORD, password).commit();
		return Robolectric.buildActivity(PasswordCheckActivity.class).setup().get();
	}

	private static void enter(PasswordCheckActivity activity, String password) {
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.enterbutton).performClick();
	}

	@Test
	public void rightPasswordOpensTheMenu() {
		PasswordCheckActivity activity = gate("secret");
		// With the flag set, setup starts nothing until a password is entered.
		assertNull(shadowOf(activity).getNextStartedActivity());
		enter(activity, "secret");
		assertStarted(activity, MyMoneyActivity.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPasswordsCountThenTheThirdCloses() {
		PasswordCheckActivity activity = gate("secret");
		assertEquals(View.GONE, activity.findViewById(R.id.lignetries).getVisibility());
		enter(activity, "guess");
		// A wrong entry clears the field and shows how many attempts have failed so far.
		assertEquals("", ((EditText) activity.findViewById(R.id.password)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lignetries).getVisibility());
		assertEquals("1", ((TextView) activity.findViewById(R.id.tries)).getText().toString());
		enter(activity, "other");
		assertEquals("2", ((TextView) activity.findViewById(R.id.tries)).getText().toString());
		assertFalse(activity.isFinishing());
		// The third failure finishes the gate without starting the menu.
		enter(activity, "again");
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static void clickRow(ListView list, int position) {
		// Builds the row view the adapter would show and clicks it with that row's position and
		// id, as a tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
	}

	@Test
	public void settingsTurnOnTheGateWithThePasswordChosen() {
		MyMoneyActivity menu = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		// Item 4 of the main menu opens the settings.
		shadowOf(menu).clickMenuItem(4);
		assertStarted(menu, MyMoneyPreferenceActivity.class);

		MyMoneyPreferenceActivity settings = Robolectric.buildActivity(MyMoneyPreferenceActivity.class).setup().get();
		ListView list = settings.getListView();
		clickRow(list, 1); // the protection checkbox, under its category
		clickRow(list, 2); // the password item opens its dialog
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout content = (LinearLayout) shadowOf(dialog).getView();
		EditText input = (EditText) content.getChildAt(0);
		// The password field starts masked; checking the box beside it removes the masking so the
		// typed text shows.
		assertNotNull(input.getTransformationMethod());
		((CheckBox) content.getChildAt(1)).setChecked(true);
		assertNull(input.getTransformationMethod());
		input.setText("1234");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// A fresh gate now reads the flag and password saved from the dialog, so it waits for
		// input.
		PasswordCheckActivity activity = Robolectric.buildActivity(PasswordCheckActivity.class).setup().get();
		assertNull(shadowOf(activity).getNextStartedActivity());
		enter(activity, "1234");
		assertStarted(activity, MyMoneyActivity.class);
	}

	@Test
	public void menuRowsHaveIconsAndOpenTheirScreens() {
		MyMoneyActivity menu = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		ListView list = menu.getListView();
		// Four rows, in the same order as screens below; row 0 is checked for its label and its
		// icon.
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Accounts", ((TextView) row.findViewById(R.id.menu)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
		Class<?>[] screens = {ComptesActivity.class, BudgetsActivity.class, TransactionsActivity.class,
				StatistiquesActivity.class};
		for (int i = 0; i < screens.length; i++) {
			// assertStarted takes each click's start off the queue before the next row is clicked.
			clickRow(list, i);
			assertStarted(menu, screens[i]);
		}
	}

	@Test
	public void aLocaleChangeRenamesTheDefaultBudgets() {
		// Opening and closing once creates the database with its default budgets before the SQL
		// below changes it.
		DBhelper db = new DBhelper(context);
		db.open();
		db.close();
		SQLiteDatabase sql = context.openOrCreateDatabase("MYMONEY", 0, null);
		// Renames default budget 1 so it no longer matches the current resource name.
		sql.execSQL("update budget set nom='Nourriture' where _id=1");
		sql.close();
		Locale before = Locale.getDefault();
		try {
			// The activity starts under a different default locale. The check below expects budget
			// 1 to take the first name in R.array.budgets as the resources return it.
			Locale.setDefault(Locale.FRANCE);
			Robolectric.buildActivity(MyMoneyActivity.class).setup();
		} finally {
			Locale.setDefault(before);
		}
		db.open();
		assertEquals(context.getResources().getStringArray(R.array.budgets)[0], db.findBudgetbyId(1).getNom());
		db.close();
	}

	@Test
	public void anUpdateWithMoreDefaultBudgetsMovesTheUserBudgetsAside() {
		// as left by a build with five default budgets, the user's Car and Gifts coming next
		DBhelper db = Ui.db();
		int bank = db.addorupdateCompte(new Compte("Bank", 0));
		// Tyres is filed under budget id 6, which the SQL below turns into the user's active Car
		// budget.
		db.addorupdateTransaction(new Transaction("Tyres", Calendar.getInstance(), 80, -1, 6, bank, false, 0, 0, null));
		db.close();
		SQLiteDatabase sql = context.openOrCreateDatabase("MYMONEY", 0, null);
		sql.execSQL("update budget set nom='Car', actif=1 where _id=6");
		sql.execSQL("update budget set nom='Gifts' where _id=7");
		// Version 0, together with a stored count of five defaults, makes start-up treat the
		// database as older and holding fewer defaults than the array now has.
		sql.execSQL("update mmversion set versionmm=0");
		sql.close();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("budgetsdefaut", 5).commit();

		Robolectric.buildActivity(MyMoneyActivity.class).setup();
		db = Ui.db();
		String[] defaults = context.getResources().getStringArray(R.array.budgets);
		// Ids 6 and 7 now hold the sixth and seventh defaults. Car, still active, has moved to a
		// new id with its expense, and Gifts still exists.
		assertEquals(defaults[5], db.findBudgetbyId(6).getNom());
		assertEquals(defaults[6], db.findBudgetbyId(7).getNom());
		assertTrue(db.findBudgetbyNom("Car").isActif());
		assertEquals(db.findBudgetbyNom("Car").getId(), db.listTransactions(-1).get(0).getIdBudget());
		assertNotNull(db.findBudgetbyNom("Gifts"));
		db.close();
	}

	@Test
	public void aboutShowsTheVersionName() throws Exception {
		MyMoneyActivity menu = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		shadowOf(menu).clickMenuItem(1);
		Dialog about = ShadowDialog.getLatestDialog();
		String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		// The about dialog's text is compared with the package's versionName, which this test
		// expects to be 1.0.
		assertEquals("1.0", versionName);
		assertEquals(versionName, ((TextView) about.findViewById(R.id.version)).getText().toString());
	}
}
