/*
 * Robolectric tests of the budget screens and of the budget figures DBhelper computes. A list row
 * shows this month's spending against the budget amount, with a progress bar. The form picks a
 * name from the default budgets or Custom, and saving or deleting budgets moves or keeps their
 * expenses. Data is set up directly through DBhelper, and each screen is built again after a
 * change so that it reloads from the database.
 */
package an.program.mymoney.budgets;

import static an.program.mymoney.Ui.ago;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import an.program.mymoney.R;
import an.program.mymoney.Ui;
import an.program.mymoney.comptes.RapportActivity;
import an.program.mymoney.model.Budget;
import an.program.mymoney.model.Compte;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transaction;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BudgetsTest {

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Finds the spinner entry by its displayed text and fails the test when no entry matches.
	 */
	private static int position(Spinner spinner, String nom) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (spinner.getAdapter().getItem(i).toString().equals(nom))
				return i;
		throw new AssertionError(nom + " not offered");
	}

	/** Picks the budget in the form's spinner, types the amount (and the custom name) and saves. */
	private static void save(AddorupdateBudgetActivity form, String nom, String montant, String custom) {
		Spinner spinner = (Spinner) form.findViewById(R.id.selection);
		spinner.setSelection(position(spinner, nom));
		Ui.idle();
		// The custom name field shows only when Custom is picked; the idle before this lets the
		// selection listener run.
		assertEquals(custom != null ? View.VISIBLE : View.GONE, form.findViewById(R.id.custombudget).getVisibility());
		if (custom != null)
			((EditText) form.findViewById(R.id.custombudget)).setText(custom);
		((EditText) form.findViewById(R.id.montant)).setText(montant);
		form.findViewById(R.id.save).performClick();
		assertTrue(form.isFinishing());
	}

	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		ProgressBar bar = (ProgressBar) row.findViewById(R.id.budgetbar);
		// A row reads as the name, then spent/amount as displayed, then the bar's progress and
		// secondary progress.
		return text(row, R.id.nom) + " " + text(row, R.id.montant) + " " + bar.getProgress() + "/" + bar.getSecondaryProgress();
	}

	@Test
	public void addEditAndDeleteBudgets() {
		BudgetsActivity budgets = Robolectric.buildActivity(BudgetsActivity.class).setup().get();
		// With no budgets the hint row stays hidden; it shows once budgets are listed.
		assertEquals(0, budgets.getListView().getAdapter().getCount());
		assertEquals(View.GONE, budgets.findViewById(R.id.ligneastuce).getVisibility());

		shadowOf(budgets).clickMenuItem(0);
		AddorupdateBudgetActivity form = Ui.follow(budgets, AddorupdateBudgetActivity.class);
		Spinner spinner = (Spinner) form.findViewById(R.id.selection);
		String[] defaults = form.getResources().getStringArray(R.array.budgets);
		// The spinner offers every default name plus one Custom entry; Bills is at position 0 and
		// Custom is selected at first.
		assertEquals(defaults.length + 1, spinner.getAdapter().getCount());
		assertEquals("Bills", spinner.getAdapter().getItem(0).toString());
		assertEquals("Custom", spinner.getSelectedItem().toString());
		save(form, "Food", "200", null);
		shadowOf(budgets).clickMenuItem(0);
		// An empty amount is accepted, and it saves Pets with an amount of 0.
		save(Ui.follow(budgets, AddorupdateBudgetActivity.class), "Custom", "", "Pets");

		DBhelper db = Ui.db();
		int compte = db.addorupdateCompte(new Compte("Bank", 0));
		int food = db.findBudgetbyNom("Food").getId();
		db.addorupdateTransaction(new Transaction("Market", ago(Calendar.MINUTE, 1), 50, -1, food, compte, false, 0, 0, null));
		db.close();

		budgets = Robolectric.buildActivity(BudgetsActivity.class).setup().get();
		ListView list = budgets.getListView();
		assertEquals(View.VISIBLE, budgets.findViewById(R.id.ligneastuce).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// Food has 50 spent of 200, so both bar values show 25 percent.
		assertEquals("Food 50/200 25/25", row(list, 0));
		assertTrue(row(list, 1).startsWith("Pets 0/0 "));

		// Context item 2 on row 0 opens the edit form filled in with that budget.
		budgets.onContextItemSelected(Ui.contextItem(2, 0));
		form = Ui.follow(budgets, AddorupdateBudgetActivity.class);
		assertEquals("Food", ((Spinner) form.findViewById(R.id.selection)).getSelectedItem().toString());
		assertEquals("200", ((EditText) form.findViewById(R.id.montant)).getText().toString());
		((EditText) form.findViewById(R.id.montant)).setText("2,5");
		form.findViewById(R.id.save).performClick();
		assertFalse(form.isFinishing());
		// Switching the edited Food budget to Health moves its expense and makes Food inactive
		// rather than deleting it.
		save(form, "Health", "300", null);

		budgets = Robolectric.buildActivity(BudgetsActivity.class).setup().get();
		list = budgets.getListView();
		// 50 of 300 is 16.67 percent, which the bar shows as 16.
		assertEquals("Health 50/300 16/16", row(list, 0));
		db = Ui.db();
		assertFalse(db.findBudgetbyNom("Food").isActif());
		assertEquals(db.findBudgetbyNom("Health").getId(), db.listTransactions(-1).get(0).getIdBudget());
		db.close();

		// Context item 3 deletes a budget. Pets, which has no expenses, disappears entirely;
		// Health, a default, stays in the database with an amount of 0.
		budgets.onContextItemSelected(Ui.contextItem(3, 1));
		assertEquals(1, list.getAdapter().getCount());
		budgets.onContextItemSelected(Ui.contextItem(3, 0));
		assertEquals(0, budgets.getListView().getAdapter().getCount());
		db = Ui.db();
		assertNull(db.findBudgetbyNom("Pets"));
		assertEquals(0, db.findBudgetbyNom("Health").getMontant(), 0);
		db.close();
	}

	@Test
	public void editingADefaultBudgetIntoACustomOneMovesItsExpenses() {
		DBhelper db = Ui.db();
		int compte = db.addorupdateCompte(new Compte("Bank", 0));
		db.addorupdateBudget(new Budget(1, "Food", 100, true));
		db.addorupdateTransaction(new Transaction("Market", ago(Calendar.DATE, 1), 5, -1, 1, compte, false, 0, 0, null));
		db.close();
		BudgetsActivity budgets = Robolectric.buildActivity(BudgetsActivity.class).setup().get();
		budgets.onContextItemSelected(Ui.contextItem(2, 0));
		// Turning a default budget into a custom one creates Groceries at 80 and moves the
		// existing expense to it.
		save(Ui.follow(budgets, AddorupdateBudgetActivity.class), "Custom", "80", "Groceries");
		db = Ui.db();
		Budget groceries = db.findBudgetbyNom("Groceries");
		assertTrue(groceries.isActif());
		assertEquals(80, groceries.getMontant(), 0);
		assertFalse(db.findBudgetbyId(1).isActif());
		Transaction market = db.listTransactions(-1).get(0);
		assertEquals(groceries.getId(), market.getIdBudget());
		assertEquals("Groceries", market.getNomBudgetDTF());
		db.close();
	}

	@Test
	public void monthAndAverageCountOneOffAndRecurringExpenses() {
		DBhelper db = Ui.db();
		int compte = db.addorupdateCompte(new Compte("Bank", 0));
		db.addorupdateBudget(new Budget(1, "Food", 100, true));
		db.addorupdateBudget(new Budget(2, "Housing", 100, true));
		// One minute in the past keeps this expense inside the current month.
		db.addorupdateTransaction(new Transaction("Now", ago(Calendar.MINUTE, 1), 30, -1, 1, compte, false, 0, 0, null));
		db.addorupdateTransaction(new Transaction("Before", ago(Calendar.MONTH, 2), 90, -1, 1, compte, false, 0, 0, null));
		Calendar start = ago(Calendar.MONTH, 2);
		// One minute before two months ago, so the third monthly payment falls just before now and
		// counts this month.
		start.add(Calendar.MINUTE, -1);
		db.addorupdateTransaction(new Transaction("Monthly", start, 10, -1, 1, compte, true, 1, Calendar.MONTH, null));
		// The expense in budget 2 and the income must not change Food's figures.
		db.addorupdateTransaction(new Transaction("Other", ago(Calendar.MINUTE, 1), 7, -1, 2, compte, false, 0, 0, null));
		db.addorupdateTransaction(new Transaction("Income", ago(Calendar.MINUTE, 1), 1000, 1, -1, compte, false, 0, 0, null));
		List<Budget> budgets = db.listBudgets(DBhelper.BUDGET_ACTIF);
		db.close();
		// The test does not rely on the order listBudgets returns; it picks Food by its id.
		Budget food = budgets.get(0).getId() == 1 ? budgets.get(0) : budgets.get(1);
		// this month: 30 and the third monthly payment
		assertEquals(40, food.getValmois(), 1e-9);
		// all of it, 150, over the three months since the oldest expense's month
		assertEquals(50, food.getValcumul(), 1e-9);
	}

	@Test
	public void deletingABudgetResetsDefaultsAndKeepsCustomOnesThatHaveExpenses() {
		DBhelper db = Ui.db();
		int compte = db.addorupdateCompte(new Compte("Bank", 0));
		db.addorupdateBudget(new Budget(1, "Food", 100, true));
		int empty = db.addorupdateBudget(new Budget("Pets", 10, true));
		int used = db.addorupdateBudget(new Budget("Car", 10, true));
		db.addorupdateTransaction(new Transaction("Fuel", ago(Calendar.DATE, 1), 5, -1, used, compte, false, 0, 0, null));
		// Default budget 1 is reset rather than removed and the empty custom budget is removed.
		// The used custom budget is only made inactive, so its expense keeps the budget name.
		db.deleteBudget(1);
		db.deleteBudget(empty);
		db.deleteBudget(used);
		assertEquals("Food", db.findBudgetbyId(1).getNom());
		assertFalse(db.findBudgetbyId(1).isActif());
		assertEquals(0, db.findBudgetbyId(1).getMontant(), 0);
		assertNull(db.findBudgetbyId(empty));
		assertFalse(db.findBudgetbyId(used).isActif());
		assertEquals("Car", db.listTransactions(-1).get(0).getNomBudgetDTF());
		db.close();
	}

	@Test
	public void budgetReportShowsTheMonthThenTheOneBefore() {
		DBhelper db = Ui.db();
		int compte = db.addorupdateCompte(new Compte("Bank", 0));
		db.addorupdateBudget(new Budget(1, "Food", 100, true));
		db.addorupdateTransaction(new Transaction("Shop", ago(Calendar.MINUTE, 1), 30, -1, 1, compte, false, 0, 0, null));
		db.addorupdateTransaction(new Transaction("Old", ago(Calendar.MONTH, 1), 20, -1, 1, compte, false, 0, 0, null));
		db.close();
		// The report loads through an AsyncTask, so tasks are set to run inline before the screen
		// is built.
		Ui.inlineTasks();
		BudgetsActivity budgets = Robolectric.buildActivity(BudgetsActivity.class).setup().get();
		// Clicking a budget row opens the RapportActivity report for it.
		Ui.clickRow(budgets.getListView(), 0);
		RapportActivity rapport = Ui.follow(budgets, RapportActivity.class);
		// Idling delivers the first month's result and runs the layout passes that follow.
		Ui.idle();
		String rows = Ui.rows(rapport.getListView());
		// the month before loads once the end of the list shows
		assertTrue(rows, rows.startsWith("Total 30|Shop 30|Total 20|Old 20|Total "));
	}
}
