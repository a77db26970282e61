/*
 * Drives the accounts screens under Robolectric and checks each account's balance against what the
 * database holds. Data goes in either through the add and edit form, using fill, or straight
 * through DBhelper; the helper is closed before a new ComptesActivity is built and read. A balance
 * is the starting value plus every transaction up to now, and a recurring one counts once per
 * period that has passed. The tests cover the list, its red or green total, each account's
 * month-by-month report, and what deleting an account takes with it.
 */
package an.program.mymoney.comptes;

import static an.program.mymoney.Ui.ago;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import an.program.mymoney.R;
import an.program.mymoney.Ui;
import an.program.mymoney.model.Compte;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transaction;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ComptesTest {

	/**
	 * Types the name and starting value and saves. The check that the form is finishing fails the
	 * test right here if the form refuses the input, so callers pass only values the form accepts.
	 */
	private static void fill(AddorupdateCompteActivity form, String nom, String valdepart) {
		((EditText) form.findViewById(R.id.nom)).setText(nom);
		((EditText) form.findViewById(R.id.valdepart)).setText(valdepart);
		form.findViewById(R.id.save).performClick();
		assertTrue(form.isFinishing());
	}

	/**
	 * Reads the text of one view inside a row built by the adapter's getView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void addListEditAndDeleteAccounts() {
		// setup() takes the activity through create, start and resume, so its list is loaded
		// before the menu is used.
		ComptesActivity comptes = Robolectric.buildActivity(ComptesActivity.class).setup().get();
		// Menu item 0 of the accounts screen starts the add form, and Ui.follow hands back the
		// form that this click started.
		shadowOf(comptes).clickMenuItem(0);
		fill(Ui.follow(comptes, AddorupdateCompteActivity.class), "Bank", "100");
		shadowOf(comptes).clickMenuItem(0);
		// An empty starting value is accepted and stored as zero, as the assertion below shows.
		fill(Ui.follow(comptes, AddorupdateCompteActivity.class), "Cash", "");

		// Ids are looked up by name because the form does not return them.
		DBhelper db = Ui.db();
		int bank = db.findComptebyNom("Bank").getId();
		int cash = db.findComptebyNom("Cash").getId();
		assertEquals(0, db.findComptebyId(cash).getValDepart(), 0);
		// a monthly expense started three months and a day ago has come four times
		db.addorupdateTransaction(new Transaction("Rent", ago(Calendar.DATE, 1), 10, -1, 1, bank, false, 0, 0, null));
		// Going back one more day puts each monthly due date a day before today. That way the
		// start and the dates two months and one month back, a day early each, and one day ago are
		// all past: four payments in all.
		Calendar start = ago(Calendar.MONTH, 3);
		start.add(Calendar.DATE, -1);
		db.addorupdateTransaction(new Transaction("Phone", start, 10, -1, 1, bank, true, 1, Calendar.MONTH, null));
		db.addorupdateTransaction(new Transaction("Trip", ago(Calendar.DATE, 1), 300, -1, 1, cash, false, 0, 0, null));
		db.close();

		comptes = Robolectric.buildActivity(ComptesActivity.class).setup().get();
		ListView list = comptes.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Worked: Bank is 100 minus Rent 10 minus four Phone payments of 10, which gives 50. Cash
		// is 0 minus Trip 300, which gives -300. The total is -250, and negative figures are drawn
		// red.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bank", text(row, R.id.nom));
		assertEquals("50", text(row, R.id.montant));
		row = list.getAdapter().getView(1, null, list);
		assertEquals("-300", text(row, R.id.montant));
		assertEquals(Color.RED, ((TextView) row.findViewById(R.id.montant)).getCurrentTextColor());
		TextView total = (TextView) comptes.findViewById(R.id.totalcomptes);
		assertEquals("-250", total.getText().toString());
		assertEquals(Color.RED, total.getCurrentTextColor());

		// The context action Ui.contextItem(2, 1) opens the edit form for the second row, Cash,
		// filled with its stored values.
		comptes.onContextItemSelected(Ui.contextItem(2, 1));
		AddorupdateCompteActivity form = Ui.follow(comptes, AddorupdateCompteActivity.class);
		assertEquals("Cash", ((EditText) form.findViewById(R.id.nom)).getText().toString());
		assertEquals("0", ((EditText) form.findViewById(R.id.valdepart)).getText().toString());
		((EditText) form.findViewById(R.id.valdepart)).setText("400,5");
		// A comma as the decimal separator is refused, so the form stays open and the same
		// instance is filled again below.
		form.findViewById(R.id.save).performClick();
		assertTrue(!form.isFinishing());
		fill(form, "Wallet", "400.5");

		comptes = Robolectric.buildActivity(ComptesActivity.class).setup().get();
		// Saving the renamed account updates it rather than adding one. Wallet is 400.5 minus Trip
		// 300, which gives 100.5, and the total, 50 plus 100.5, is 150.5, drawn green.
		row = comptes.getListView().getAdapter().getView(1, null, comptes.getListView());
		assertEquals("Wallet", text(row, R.id.nom));
		assertEquals("100.5", text(row, R.id.montant));
		assertEquals("150.5", ((TextView) comptes.findViewById(R.id.totalcomptes)).getText().toString());
		assertEquals(Color.GREEN, ((TextView) comptes.findViewById(R.id.totalcomptes)).getCurrentTextColor());

		// Context action 3 on row 0 deletes Bank. One row is left, the total falls to Wallet's
		// 100.5, and of the three transactions only Trip remains, so Bank's Rent and Phone were
		// deleted with it.
		comptes.onContextItemSelected(Ui.contextItem(3, 0));
		assertEquals(1, comptes.getListView().getAdapter().getCount());
		assertEquals("100.5", ((TextView) comptes.findViewById(R.id.totalcomptes)).getText().toString());
		db = Ui.db();
		assertEquals(1, db.listTransactions(DBhelper.ALL_TRANSACTIONS).size());
		db.close();
	}

	@Test
	public void accountReportGoesBackMonthByMonth() {
		DBhelper db = Ui.db();
		// addorupdateCompte returns the new account's id, which the transactions below refer to.
		int bank = db.addorupdateCompte(new Compte("Bank", 100));
		int empty = db.addorupdateCompte(new Compte("Empty", 5));
		db.addorupdateTransaction(new Transaction("Shop", ago(Calendar.MINUTE, 1), 30, -1, 1, bank, false, 0, 0, null));
		db.addorupdateTransaction(new Transaction("Salary", ago(Calendar.MINUTE, 2), 45, 1, -1, bank, false, 0, 0, null));
		db.addorupdateTransaction(new Transaction("Old", ago(Calendar.MONTH, 2), 20, -1, 1, bank, false, 0, 0, null));
		db.close();

		// Ui.inlineTasks is set before the report screen exists, and each Ui.idle afterwards runs
		// pending work so the rows are filled before they are read.
		Ui.inlineTasks();
		ComptesActivity comptes = Robolectric.buildActivity(ComptesActivity.class).setup().get();
		Ui.clickRow(comptes.getListView(), 0);
		RapportActivity rapport = Ui.follow(comptes, RapportActivity.class);
		Ui.idle();
		ListView list = rapport.getListView();
		// Worked: the first Total 95 is today's balance, 100 - 20 - 30 + 45. This month then lists
		// its expense and revenue sums and each transaction, and closes with the balance it began
		// with, 80 = 100 - 20. The month before has no activity and also begins at 80.
		assertTrue(Ui.rows(list), Ui.rows(list).startsWith(
				"Total 95|Expenses -30|Revenues 45|Shop -30|Salary 45|Total 80|Expenses 0|Revenues 0|Total 80|"));
		// Row 3 is Shop, an expense, drawn red.
		assertEquals(Color.RED, ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.montant)).getCurrentTextColor());
		// scrolled to the end, the report loads the month before
		list.setSelection(list.getCount() - 1);
		Ui.idle();
		assertTrue(Ui.rows(list), Ui.rows(list).endsWith("|Expenses -20|Revenues 0|Old -20|Total 100|"));

		// Menu item 1 asks for a date. Confirming two months back makes the report start at that
		// month, so its Expenses line comes first with no current Total before it.
		shadowOf(rapport).clickMenuItem(1);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar old = ago(Calendar.MONTH, 2);
		picker.updateDate(old.get(Calendar.YEAR), old.get(Calendar.MONTH), old.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
		assertTrue(Ui.rows(list), Ui.rows(list).startsWith("Expenses -20|Revenues 0|Old -20|Total 100|"));

		comptes = Robolectric.buildActivity(ComptesActivity.class).setup().get();
		// Row 1 is Empty, which has no transactions, so its report has no rows and the list is
		// hidden.
		Ui.clickRow(comptes.getListView(), 1);
		rapport = Ui.follow(comptes, RapportActivity.class);
		Ui.idle();
		assertEquals(0, rapport.getListView().getAdapter().getCount());
		assertEquals(View.GONE, rapport.getListView().getVisibility());
	}

	@Test
	public void balanceCountsEachRecurrenceUntilItsEnd() {
		DBhelper db = Ui.db();
		int bank = db.addorupdateCompte(new Compte("Bank", 0));
		// Starting a day before five months back puts the Gym payments five, four, three and two
		// months and a day back. The next one, a month and a day back, falls after the end two
		// months ago.
		Calendar start = ago(Calendar.MONTH, 5);
		start.add(Calendar.DATE, -1);
		// monthly, ended two months ago: four payments
		db.addorupdateTransaction(new Transaction("Gym", start, 10, -1, 1, bank, true, 1, Calendar.MONTH,
				ago(Calendar.MONTH, 2)));
		// weekly income, still running: five payments over 29 days
		db.addorupdateTransaction(new Transaction("Job", ago(Calendar.DATE, 29), 100, 1, -1, bank, true, 7, Calendar.DATE, null));
		// a future one-off counts not yet
		db.addorupdateTransaction(new Transaction("Later", ago(Calendar.DATE, -3), 1000, -1, 1, bank, false, 0, 0, null));
		// Worked: four Gym payments cost 40, and the Job payments 29, 22, 15, 8 and 1 days ago
		// bring 500. With a start value of 0 the balance is 500 - 40 = 460, and Later, three days
		// ahead, adds nothing.
		assertEquals(460, db.listComptes().get(0).getValactuelle(), 1e-9);
		db.close();
	}

	@Test
	public void deletingAnAccountRemovesBothLegsOfItsTransfers() {
		DBhelper db = Ui.db();
		int from = db.addorupdateCompte(new Compte("From", 0));
		int to = db.addorupdateCompte(new Compte("To", 0));
		int other = db.addorupdateCompte(new Compte("Other", 0));
		// Two transfers of 50 go From to To and To to Other, so To is a leg of both.
		for (int[] pair : new int[][] {{from, to}, {to, other}}) {
			db.addorupdateTransfert(Ui.transfert(-1, "Move", ago(Calendar.DATE, 1), 50, pair[0], pair[1]));
		}
		db.addorupdateTransaction(new Transaction("Kept", ago(Calendar.DATE, 1), 5, 1, -1, other, false, 0, 0, null));
		assertEquals(2, db.listTransferts().size());
		// deleteCompte reports success with true. Deleting To removes both transfers, including
		// the legs on From and Other, and their transactions, which leaves only Kept in the full
		// list.
		assertTrue(db.deleteCompte(to));
		assertEquals(0, db.listTransferts().size());
		List<Transaction> left = db.listTransactions(DBhelper.ALL_TRANSACTIONS);
		assertEquals(1, left.size());
		assertEquals("Kept", left.get(0).getNom());
		db.close();
	}
}
