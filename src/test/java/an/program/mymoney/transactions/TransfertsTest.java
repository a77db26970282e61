/*
 * Robolectric tests of transfers between two accounts, run through the transfer tab, its add and
 * edit form, its detail screen and the database helper. Each test sets up its data through
 * DBhelper or through the screens, then reopens the tab or queries the helper to read what was
 * saved, closing every helper it opens. The first test checks that the add form asks for an
 * account when none exist. The second checks that a transfer moves money between accounts, stays
 * out of the expense and revenue lists, and is edited and deleted as one item. The third checks
 * the same pairing of the two legs directly in the database.
 */
package an.program.mymoney.transactions;

import static an.program.mymoney.Ui.ago;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import an.program.mymoney.R;
import an.program.mymoney.Ui;
import an.program.mymoney.model.Budget;
import an.program.mymoney.model.Compte;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transaction;
import an.program.mymoney.model.Transfert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealTabActivity.class,
		RealTabs.RealActivityGroup.class, RealTabs.NoSandbox.class})
public class TransfertsTest {

	// Reads the text of the TextView with this id inside view; a missing id gives a
	// NullPointerException and a view that is not a TextView gives a ClassCastException, and
	// either one fails the test.
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String row(TransfertTabActivity transferts, int position) {
		ListView list = transferts.getListView();
		// Builds the row from the adapter with no view to reuse, then joins four fields with
		// spaces, giving for example "Withdrawal 60 From: Bank To: Cash".
		View row = list.getAdapter().getView(position, null, list);
		return text(row, R.id.nom) + " " + text(row, R.id.montant) + " " + text(row, R.id.fromaccount) + " "
				+ text(row, R.id.toaccount);
	}

	@Test
	public void withoutAnAccountTheAddScreenAsksForOne() {
		// No account exists in this test, so the add form is expected to open the creercompte
		// dialog at once.
		Activity transferts = TransactionsTest.tab(2);
		TransactionsTest.pickMenuItem(transferts, 0);
		AddorupdateTransfertActivity form = Ui.follow(transferts, AddorupdateTransfertActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.creercompte), shadowOf(dialog).getMessage().toString());
		// Accepting the dialog must leave the form finishing, and this is checked only after
		// Ui.idle.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
		assertTrue(form.isFinishing());
	}

	@Test
	public void addShowEditAndDeleteATransfer() {
		DBhelper db = Ui.db();
		// Bank is added first and Cash second, and the test expects spinner positions and
		// listComptes() indexes 0 and 1 to follow that order.
		int bank = db.addorupdateCompte(new Compte("Bank", 0));
		int cash = db.addorupdateCompte(new Compte("Cash", 0));
		db.addorupdateBudget(new Budget(1, "Food", 100, true));
		db.close();

		TransfertTabActivity transferts = (TransfertTabActivity) TransactionsTest.tab(2);
		// The ligneastuce line stays hidden while no transfer exists and must show once the list
		// has a row.
		assertEquals(View.GONE, transferts.findViewById(R.id.ligneastuce).getVisibility());
		TransactionsTest.pickMenuItem(transferts, 0);
		AddorupdateTransfertActivity form = Ui.follow(transferts, AddorupdateTransfertActivity.class);
		((EditText) form.findViewById(R.id.nom)).setText("Withdrawal");
		form.findViewById(R.id.save).performClick();
		// A name alone, with no amount, date or accounts, must not be saved, so the form stays
		// open.
		assertTrue(!form.isFinishing());
		((EditText) form.findViewById(R.id.montant)).setText("60");
		TransactionsTest.pickDate((EditText) form.findViewById(R.id.date), ago(Calendar.DATE, 2));
		((Spinner) form.findViewById(R.id.selectionfromcompte)).setSelection(0);
		((Spinner) form.findViewById(R.id.selectiontocompte)).setSelection(1);
		form.findViewById(R.id.save).performClick();
		assertTrue(form.isFinishing());

		// The tab is opened again so that its list is read after the save.
		transferts = (TransfertTabActivity) TransactionsTest.tab(2);
		assertEquals(View.VISIBLE, transferts.findViewById(R.id.ligneastuce).getVisibility());
		assertEquals("Withdrawal 60 From: Bank To: Cash", row(transferts, 0));
		db = Ui.db();
		// Both accounts start at 0, so a transfer of 60 leaves Bank at -60 and Cash at +60, and a
		// delta of 0 requires exact values.
		assertEquals(-60, db.listComptes().get(0).getValactuelle(), 0);
		assertEquals(60, db.listComptes().get(1).getValactuelle(), 0);
		// the legs stay out of the expense and revenue tabs
		assertEquals(0, db.listTransactions(-1).size());
		assertEquals(0, db.listTransactions(1).size());
		db.close();

		Ui.clickRow(transferts.getListView(), 0);
		DisplayTransfertActivity detail = Ui.follow(transferts, DisplayTransfertActivity.class);
		assertEquals("Bank", text(detail.getWindow().getDecorView(), R.id.fromaccount));
		assertEquals("Cash", text(detail.getWindow().getDecorView(), R.id.toaccount));
		assertEquals(View.GONE, detail.findViewById(R.id.lignefrequence).getVisibility());

		// Context item 2 on row 0 is expected to open the edit form filled in with amount 60 and
		// the destination at position 1, which is Cash.
		transferts.onContextItemSelected(Ui.contextItem(2, 0));
		form = Ui.follow(transferts, AddorupdateTransfertActivity.class);
		assertEquals("60", ((EditText) form.findViewById(R.id.montant)).getText().toString());
		assertEquals(1, ((Spinner) form.findViewById(R.id.selectiontocompte)).getSelectedItemPosition());
		((EditText) form.findViewById(R.id.montant)).setText("70");
		((Spinner) form.findViewById(R.id.selectionfromcompte)).setSelection(1);
		((Spinner) form.findViewById(R.id.selectiontocompte)).setSelection(0);
		// Swapping the two spinners reverses the direction, so the saved row must read 70 from
		// Cash to Bank.
		form.findViewById(R.id.save).performClick();

		transferts = (TransfertTabActivity) TransactionsTest.tab(2);
		assertEquals(1, transferts.getListView().getAdapter().getCount());
		assertEquals("Withdrawal 70 From: Cash To: Bank", row(transferts, 0));
		db = Ui.db();
		// The edit must replace the old transfer: there is still one row and exactly two legs, not
		// four.
		assertEquals(2, db.listTransactions(DBhelper.ALL_TRANSACTIONS).size());
		db.close();

		// Context item 3 deletes the transfer, which must empty both the list and the table of all
		// transactions.
		transferts.onContextItemSelected(Ui.contextItem(3, 0));
		assertEquals(0, transferts.getListView().getAdapter().getCount());
		db = Ui.db();
		assertEquals(0, db.listTransactions(DBhelper.ALL_TRANSACTIONS).size());
		db.close();
	}

	@Test
	public void editingATransferUpdatesBothLegsAndDeletingAFirstLegDeletesItsPartner() {
		DBhelper db = Ui.db();
		int bank = db.addorupdateCompte(new Compte("Bank", 0));
		int cash = db.addorupdateCompte(new Compte("Cash", 0));
		// Id -1 is passed for the new transfer, and the id read back from listTransferts is then
		// passed to update it in place.
		db.addorupdateTransfert(Ui.transfert(-1, "Move", ago(Calendar.DATE, 1), 10, bank, cash));
		int first = db.listTransferts().get(0).getId();

		// The update swaps the accounts and changes the amount to 25, and the second leg must
		// carry the new name and amount without a third leg being added.
		db.addorupdateTransfert(Ui.transfert(first, "Moved", ago(Calendar.DATE, 1), 25, cash, bank));
		Transfert saved = db.findTransfertbyId(first);
		assertEquals(2, db.listTransactions(DBhelper.ALL_TRANSACTIONS).size());
		assertEquals("Cash", saved.getFromaccount());
		assertEquals("Bank", saved.getToaccount());
		assertEquals(25, saved.getSecondTransaction().getMontant(), 0);
		assertEquals("Moved", saved.getSecondTransaction().getNom());

		// The transfer's id also finds its first leg, whose getIdtransfert gives the id of the
		// partner leg.
		Transaction firstLeg = db.findTransactionbyId(first);
		int second = firstLeg.getIdtransfert();
		// Deleting only the first leg must also remove the partner, leaving no transactions.
		assertTrue(db.deleteTransaction(firstLeg));
		assertNull(db.findTransactionbyId(second));
		assertEquals(0, db.listTransactions(DBhelper.ALL_TRANSACTIONS).size());
		db.close();
	}
}
