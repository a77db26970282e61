/*
 * Drives the transactions screens under Robolectric with the RealTabs shadows, so the framework's
 * own tab code runs. TransactionsActivity is a tabbed screen whose tabs are child activities. tab
 * reaches a tab's screen as a user would, and pickMenuItem fires the host's action-bar menu, which
 * holds the current tab's items. pickDate sets date fields through their dialog. The tests cover
 * the menu of each tab, and the add, search, detail, edit and delete flows for expenses and
 * revenues. They also check how DBhelper handles a given id and names containing a quote.
 */
package an.program.mymoney.transactions;

import static an.program.mymoney.Ui.ago;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import an.program.mymoney.R;
import an.program.mymoney.Ui;
import an.program.mymoney.model.Budget;
import an.program.mymoney.model.Compte;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealTabActivity.class,
		RealTabs.RealActivityGroup.class, RealTabs.NoSandbox.class})
public class TransactionsTest {

	// Reads a TextView's text anywhere in a view tree, often a screen's decor view.
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The activity of the tab, as the user opens it. */
	static Activity tab(int index) {
		// After setCurrentTab, the local activity manager holds the chosen tab's activity as its
		// current one.
		TransactionsActivity tabs = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
		tabs.getTabHost().setCurrentTab(index);
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Picks the item of the action bar's menu of the screen that hosts the tab, as a touch on its overflow does. */
	static void pickMenuItem(Activity tab, int id) {
		// Pending work is run first, so the host's menu reflects the current tab before an item is
		// picked.
		Ui.idle();
		// Robolectric's getParent() answers null: the host is read from the field that Android sets
		Activity host = ReflectionHelpers.getField(tab, "mParent");
		// performIdentifierAction returns false when no item has this id, which fails the
		// assertion instead of passing silently.
		assertTrue(shadowOf(host).getOptionsMenu().performIdentifierAction(id, 0));
	}

	/** Picks the date in the date picker that the field opens. */
	static void pickDate(EditText field, Calendar date) {
		// Clicking the field opens a DatePickerDialog, taken here as the latest dialog shown.
		field.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, just as Calendar stores it, so the fields pass
		// through unchanged.
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		// Only the positive button hands the date to the field, and Ui.idle then runs the work it
		// queues.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
	}

	@Test
	public void threeTabsRunTheirOwnScreens() {
		TransactionsActivity tabs = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
		TabHost host = tabs.getTabHost();
		// Three tabs: expenses, revenues and transfers, as the TYPE -1, TYPE 1 and
		// TransfertTabActivity checks below show.
		assertEquals(3, host.getTabWidget().getTabCount());
		TransactionTabActivity expenses = (TransactionTabActivity) tabs.getLocalActivityManager().getCurrentActivity();
		assertEquals(-1, expenses.getIntent().getIntExtra(TransactionTabActivity.TYPE, 0));
		// The empty expenses list shows the no_transactions tip.
		assertEquals(tabs.getString(R.string.no_transactions), text(expenses.getWindow().getDecorView(), R.id.ligneastuce));
		// The host has an action bar, and the menu of each tab is shown there.
		assertNotNull(tabs.getActionBar());
		Ui.idle();
		// The menu belongs to the host, and this same object is read again after the tab switches.
		Menu menu = shadowOf((Activity) tabs).getOptionsMenu();
		assertEquals(tabs.getString(R.string.search), menu.findItem(1).getTitle().toString());
		host.setCurrentTab(1);
		assertEquals(1, tabs.getLocalActivityManager().getCurrentActivity().getIntent().getIntExtra(TransactionTabActivity.TYPE, 0));
		host.setCurrentTab(2);
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof TransfertTabActivity);
		// On the transfers tab the menu is rebuilt to the single add-transfer item 0, and search,
		// item 1, is gone.
		Ui.idle();
		assertEquals(1, menu.size());
		assertEquals(tabs.getString(R.string.addtransfert), menu.findItem(0).getTitle().toString());
		assertNull(menu.findItem(1));
	}

	@Test
	public void withoutABudgetTheAddScreenAsksForOneAndCloses() {
		Activity expenses = tab(0);
		pickMenuItem(expenses, 0);
		// The intent the menu item started is built into the form here. With no budget stored,
		// setup shows the creerbudget dialog, and its positive button finishes the form.
		Intent add = Ui.assertStarted(expenses, AddorupdateTransactionActivity.class);
		AddorupdateTransactionActivity form = Robolectric.buildActivity(AddorupdateTransactionActivity.class, add).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.creerbudget), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
		assertTrue(form.isFinishing());
	}

	@Test
	public void addSearchEditShowAndDeleteAnExpense() {
		DBhelper db = Ui.db();
		int bank = db.addorupdateCompte(new Compte("Bank", 0));
		db.addorupdateBudget(new Budget(1, "Food", 100, true));
		// Bread is stored so the name field has a stored name to suggest.
		db.addorupdateTransaction(new Transaction("Bread", ago(Calendar.DATE, 5), 2, -1, 1, bank, false, 0, 0, null));
		db.close();

		Activity expenses = tab(0);
		pickMenuItem(expenses, 0);
		AddorupdateTransactionActivity form = Ui.follow(expenses, AddorupdateTransactionActivity.class);
		AutoCompleteTextView nom = (AutoCompleteTextView) form.findViewById(R.id.nom);
		// The name field suggests stored names, so Bread is offered.
		assertEquals("Bread", nom.getAdapter().getItem(0));
		nom.setText("Gas bill");
		((EditText) form.findViewById(R.id.montant)).setText("12.5");
		Calendar start = ago(Calendar.MONTH, 2);
		// The date is picked two months back, which also makes the new expense older than Bread.
		pickDate((EditText) form.findViewById(R.id.date), start);
		// The frequency line stays hidden until recurrent is ticked, and the end date stays
		// disabled until fin is ticked.
		assertEquals(View.GONE, form.findViewById(R.id.lignefrequence).getVisibility());
		((CheckBox) form.findViewById(R.id.recurrent)).setChecked(true);
		assertEquals(View.VISIBLE, form.findViewById(R.id.lignefrequence).getVisibility());
		((EditText) form.findViewById(R.id.frequence)).setText("1");
		((Spinner) form.findViewById(R.id.selectionunitefreq)).setSelection(1);
		assertTrue(!form.findViewById(R.id.datefinrecurr).isEnabled());
		((CheckBox) form.findViewById(R.id.fin)).setChecked(true);
		// The end date, six months ahead, comes after the start, so it is kept, as the detail
		// screen shows later.
		pickDate((EditText) form.findViewById(R.id.datefinrecurr), ago(Calendar.MONTH, -6));
		form.findViewById(R.id.save).performClick();
		assertTrue(form.isFinishing());

		expenses = tab(0);
		ListView list = ((TransactionTabActivity) expenses).getListView();
		// Bread, five days old, is row 0, and the two-month-old Gas bill is row 1. Row 1 shows its
		// picked date, red as an expense, its budget, and the recurring mark that Bread lacks.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Gas bill", text(row, R.id.nom));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(start.getTime()), text(row, R.id.date));
		assertEquals("12.5", text(row, R.id.montant));
		assertEquals(Color.RED, ((TextView) row.findViewById(R.id.montant)).getCurrentTextColor());
		assertEquals("Budget: Food", text(row, R.id.budget));
		assertEquals(View.VISIBLE, row.findViewById(R.id.recurring).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.recurring).getVisibility());

		// Ui.inlineTasks before searching, and Ui.idle after each confirm, let the results reach
		// the list before the assertions read it.
		Ui.inlineTasks();
		pickMenuItem(expenses, 1);
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((LinearLayout) shadowOf(search).getView()).getChildAt(0)).setText("gas");
		// The search text goes into the first child of the dialog's layout. "gas" matches Gas bill
		// although the case differs.
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Gas bill", text(list.getAdapter().getView(0, null, list), R.id.nom));
		pickMenuItem(expenses, 1);
		search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((LinearLayout) shadowOf(search).getView()).getChildAt(0)).setText("nothing");
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
		// With no match the list is empty and the tip changes to no_transactionscompte.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(expenses.getString(R.string.no_transactionscompte), text(expenses.getWindow().getDecorView(), R.id.ligneastuce));

		// A new tab shows both rows again, so row 1 is Gas bill when it is opened.
		expenses = tab(0);
		Ui.clickRow(((TransactionTabActivity) expenses).getListView(), 1);
		DisplayTransactionActivity detail = Ui.follow(expenses, DisplayTransactionActivity.class);
		assertEquals(expenses.getString(R.string.expensedetails), text(detail.getWindow().getDecorView(), R.id.titredetail));
		assertEquals("Food", text(detail.getWindow().getDecorView(), R.id.budget));
		assertEquals("Bank", text(detail.getWindow().getDecorView(), R.id.compte));
		// Spinner position 1 shows as months on the detail screen.
		assertEquals("1", text(detail.getWindow().getDecorView(), R.id.frequence));
		assertEquals("months", text(detail.getWindow().getDecorView(), R.id.unitefreq));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(ago(Calendar.MONTH, -6).getTime()),
				text(detail.getWindow().getDecorView(), R.id.datefinrecurr));

		// Context action 2 on row 1 opens the edit form with Gas bill's stored name, amount and
		// ticked end date.
		expenses.onContextItemSelected(Ui.contextItem(2, 1));
		form = Ui.follow(expenses, AddorupdateTransactionActivity.class);
		assertEquals("Gas bill", ((EditText) form.findViewById(R.id.nom)).getText().toString());
		assertEquals("12.5", ((EditText) form.findViewById(R.id.montant)).getText().toString());
		assertTrue(((CheckBox) form.findViewById(R.id.fin)).isChecked());
		((EditText) form.findViewById(R.id.montant)).setText("15,5");
		// 15,5 is refused: the form stays open and shows montantinvalide as a toast.
		form.findViewById(R.id.save).performClick();
		assertTrue(!form.isFinishing());
		assertEquals(form.getString(R.string.montantinvalide), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.montant)).setText("15");
		((EditText) form.findViewById(R.id.frequence)).setText("");
		// With the frequency cleared, the expense is saved as not recurrent.
		form.findViewById(R.id.save).performClick();

		db = Ui.db();
		// listTransactions(-1) reads expenses only. Index 1 is Gas bill, in the same order as the
		// list, now stored with 15 and no recurrence.
		List<Transaction> saved = db.listTransactions(-1);
		assertEquals(2, saved.size());
		Transaction gas = saved.get(1);
		assertEquals(15, gas.getMontant(), 0);
		assertTrue(!gas.isRecurrent());
		db.close();

		expenses = tab(0);
		// Context action 3 on row 0 deletes Bread and leaves Gas bill.
		expenses.onContextItemSelected(Ui.contextItem(3, 0));
		list = ((TransactionTabActivity) expenses).getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Gas bill", text(list.getAdapter().getView(0, null, list), R.id.nom));
	}

	@Test
	public void aRevenueHasNoBudgetAndShowsNoEndDateAsNA() {
		DBhelper db = Ui.db();
		db.addorupdateCompte(new Compte("Bank", 0));
		db.addorupdateBudget(new Budget(1, "Food", 100, true));
		db.close();
		Activity revenues = tab(1);
		pickMenuItem(revenues, 0);
		AddorupdateTransactionActivity form = Ui.follow(revenues, AddorupdateTransactionActivity.class);
		// The form opened from the revenues tab hides the budget line.
		assertEquals(View.GONE, form.findViewById(R.id.lignebudget).getVisibility());
		((EditText) form.findViewById(R.id.nom)).setText("Salary");
		((EditText) form.findViewById(R.id.montant)).setText("2000");
		((CheckBox) form.findViewById(R.id.recurrent)).setChecked(true);
		((EditText) form.findViewById(R.id.frequence)).setText("1");
		((Spinner) form.findViewById(R.id.selectionunitefreq)).setSelection(1);
		// an end date that is not after the start date is not kept
		((CheckBox) form.findViewById(R.id.fin)).setChecked(true);
		pickDate((EditText) form.findViewById(R.id.datefinrecurr), ago(Calendar.DATE, 3));
		form.findViewById(R.id.save).performClick();

		revenues = tab(1);
		ListView list = ((TransactionTabActivity) revenues).getListView();
		// Revenue amounts are drawn green.
		assertEquals(Color.GREEN, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.montant)).getCurrentTextColor());
		Ui.clickRow(list, 0);
		DisplayTransactionActivity detail = Ui.follow(revenues, DisplayTransactionActivity.class);
		assertEquals(View.GONE, detail.findViewById(R.id.lignebudget).getVisibility());
		// The end date was dropped, so the detail screen shows N/A.
		assertEquals("N/A", text(detail.getWindow().getDecorView(), R.id.datefinrecurr));
		db = Ui.db();
		// listTransactions(1) reads revenues. The stored salary has budget -1, a monthly unit from
		// spinner position 1 and no end date, and nothing was saved as an expense.
		Transaction salary = db.listTransactions(1).get(0);
		assertEquals(-1, salary.getIdBudget());
		assertEquals(Calendar.MONTH, salary.getUniteFrequence());
		assertNull(salary.getDatefinrecurrence());
		assertEquals(0, db.listTransactions(-1).size());
		db.close();
	}

	@Test
	public void aTransactionWithAGivenIdIsInsertedUnderIt() {
		DBhelper db = Ui.db();
		int bank = db.addorupdateCompte(new Compte("Bank", 0));
		// This constructor takes the id first. addorupdateTransaction inserts the row under 42 and
		// returns it, and a second call with the same id updates that row instead of adding one.
		Transaction kept = new Transaction(42, "Gift", ago(Calendar.DATE, 1), 10, 1, -1, bank, false, 0, 0, null);
		assertEquals(42, db.addorupdateTransaction(kept));
		kept.setMontant(11);
		assertEquals(42, db.addorupdateTransaction(kept));
		assertEquals(1, db.listTransactions(DBhelper.ALL_TRANSACTIONS).size());
		assertEquals(11, db.findTransactionbyId(42).getMontant(), 0);
		db.close();
	}

	@Test
	public void searchFindsNamesWithAQuote() {
		DBhelper db = Ui.db();
		int bank = db.addorupdateCompte(new Compte("Bank", 0));
		db.addorupdateBudget(new Budget(1, "Food", 100, true));
		db.addorupdateTransaction(new Transaction("Joe's diner", ago(Calendar.DATE, 1), 10, -1, 1, bank, false, 0, 0, null));
		db.addorupdateTransaction(new Transaction("Joe's tip", ago(Calendar.DATE, 1), 1, 1, -1, bank, false, 0, 0, null));
		// Type -1 searches expenses and 1 searches revenues. The quote is matched as a plain
		// character, while a doubled quote finds nothing, so it is not read as one quote.
		assertEquals("Joe's diner", db.searchTransactionByName("e's d", -1, null).get(0).getNom());
		assertEquals(1, db.searchTransactionByName("Joe's", 1, null).size());
		assertEquals(0, db.searchTransactionByName("Joe''s", 1, null).size());
		db.close();
	}
}
