/*
 * Robolectric tests for the CSV export and import run from the main menu. Each test clicks a
 * MyMoneyActivity menu item, lets the background task finish through Ui, and then checks the
 * latest toast, the CSV file on external storage and the database. tasksRunInline runs before each
 * test so that AsyncTasks run at once, and menu() then idles the looper to deliver their results.
 * The round-trip test compares a text dump of every transaction taken before export with one taken
 * after reset and import.
 */
package an.program.mymoney;

import static an.program.mymoney.Ui.ago;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import an.program.mymoney.model.Budget;
import an.program.mymoney.model.Compte;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transaction;

import android.os.Environment;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

	/**
	 * These ids go to clickMenuItem on MyMoneyActivity, so they must equal the ids its options
	 * menu gives export and import.
	 */
	private static final int EXPORT_ID = 2;
	private static final int IMPORT_ID = 3;
	private final SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");

	@Before
	public void tasksRunInline() {
		Ui.inlineTasks();
	}

	private static File csv() {
		return new File(Environment.getExternalStorageDirectory(), "MyMoney/MyMoney.csv");
	}

	/**
	 * Builds a fresh MyMoneyActivity each time, clicks the item, then idles so the task's result
	 * and its toast are posted.
	 */
	private static void menu(int id) {
		MyMoneyActivity activity = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(id);
		Ui.idle();
	}

	@Test
	public void withoutStorageNothingIsExported() {
		menu(EXPORT_ID);
		assertEquals("No external storage", ShadowToast.getTextOfLatestToast());
		menu(IMPORT_ID);
		assertEquals("No external storage", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportThenImportGivesTheSameTransactionsBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DBhelper db = Ui.db();
		int bank = db.addorupdateCompte(new Compte("Bank", 100));
		int cash = db.addorupdateCompte(new Compte("Cash", 0));
		int pets = db.addorupdateBudget(new Budget("Pets", 40, true));
		// ago with a negative amount moves forward, so this recurrence ends three months from now.
		Calendar end = ago(Calendar.MONTH, -3);
		// The comma and quotes in the name test the CSV quoting across the round trip. The row is
		// an expense (type -1) of budget Pets, recurring every 2 months.
		db.addorupdateTransaction(new Transaction("Vet, \"Rex\"", ago(Calendar.MONTH, 2), 12.5, -1, pets, bank, true, 2, Calendar.MONTH, end));
		db.addorupdateTransaction(new Transaction("Salary", ago(Calendar.DATE, 10), 1500, 1, -1, bank, true, 1, Calendar.YEAR, null));
		db.addorupdateTransfert(Ui.transfert(-1, "Withdrawal", ago(Calendar.DATE, 3), 60, bank, cash));
		// This snapshot is taken before export; the import must rebuild the same ids, names,
		// amounts and links.
		String before = describe(db);
		db.close();

		menu(EXPORT_ID);
		assertEquals("Export done (MyMoney/MyMoney.csv)", ShadowToast.getTextOfLatestToast());
		CSVReader reader = new CSVReader(new FileReader(csv()));
		List<String[]> rows = reader.readAll();
		reader.close();
		// One header row plus four data rows, because the transfer is written as two legs.
		assertEquals(5, rows.size());
		assertEquals("ID_TRANSFER", rows.get(0)[10]);
		// The vet expense is the last row; its amount is exported with a minus sign and its
		// recurrence as the text "2 months".
		String[] vet = rows.get(4);
		assertEquals("Expenses", vet[1]);
		assertEquals("-12.5", vet[3]);
		assertEquals("Pets", vet[5]);
		assertEquals("2 months", vet[8]);
		assertEquals(day.format(end.getTime()), vet[9]);

		db = Ui.db();
		// The data is reset so that what describe returns afterwards can only come from the
		// imported file.
		db.Reset();
		db.close();
		menu(IMPORT_ID);
		assertEquals("Import done", ShadowToast.getTextOfLatestToast());
		db = Ui.db();
		assertEquals(before, describe(db));
		assertTrue(db.findBudgetbyNom("Pets").isActif());
		assertEquals(1, db.listTransferts().size());
		assertEquals("Cash", db.listTransferts().get(0).getToaccount());
		db.close();
	}

	/** Every transaction as its fields read, with names for its budget and account. */
	private String describe(DBhelper db) {
		StringBuilder text = new StringBuilder();
		for (Transaction t : db.listTransactions(DBhelper.ALL_TRANSACTIONS)) {
			// A transaction without a budget or end date prints an empty field, so those
			// transactions still compare.
			text.append(t.getId()).append(' ').append(t.getNom()).append(' ').append(t.getMontant()).append(' ')
					.append(t.getType()).append(' ').append(day.format(t.getDate().getTime())).append(' ')
					.append(t.getIdBudget() == -1 ? "" : db.findBudgetbyId(t.getIdBudget()).getNom()).append(' ')
					.append(db.findComptebyId(t.getIdCompte()).getNom()).append(' ').append(t.isRecurrent()).append(' ')
					.append(t.getFrequence()).append(' ').append(t.getUniteFrequence()).append(' ')
					.append(t.getDatefinrecurrence() == null ? "" : day.format(t.getDatefinrecurrence().getTime()))
					.append(' ').append(t.getIdtransfert()).append('\n');
		}
		return text.toString();
	}

	/**
	 * Writes a CSV with the export's header and the given rows, then runs the import menu item on
	 * it.
	 */
	private void importRows(String... lines) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		csv().getParentFile().mkdirs();
		FileWriter writer = new FileWriter(csv());
		writer.write("\"ID\",\"Type\",\"Name\",\"Amount\",\"Date\",\"Budget\",\"Account\",\"Recurring\",\"Every\",\"End date\",\"ID_TRANSFER\"\n");
		for (String line : lines)
			writer.write(line + "\n");
		writer.close();
		menu(IMPORT_ID);
	}

	@Test
	public void aRowOfNeitherTypeRollsTheImportBack() throws Exception {
		// The second row's type is neither Revenues nor Expenses. Afterwards there are no
		// transactions and no Bank account, so the first row and the account it created were
		// undone too.
		importRows("\"1\",\"Revenues\",\"Gift\",\"10.0\",\"01/02/2025\",\"\",\"Bank\",\"No\",\"\",\"\",\"\"",
				"\"2\",\"Loans\",\"Debt\",\"5.0\",\"01/02/2025\",\"\",\"Bank\",\"No\",\"\",\"\",\"\"");
		assertEquals("Import failed", ShadowToast.getTextOfLatestToast());
		DBhelper db = Ui.db();
		assertEquals(0, db.listTransactions(DBhelper.ALL_TRANSACTIONS).size());
		assertNull(db.findComptebyNom("Bank"));
		db.close();
	}

	@Test
	public void anExpenseWithoutBudgetRollsTheImportBackUnlessItIsATransfer() throws Exception {
		// Rows 1 and 2 are the two legs of one transfer, linked by ID_TRANSFER 2 and -2, and may
		// have no budget. Row 3 is a plain expense without a budget, and it fails the whole file.
		importRows("\"1\",\"Expenses\",\"Move\",\"-10.0\",\"01/02/2025\",\"\",\"Bank\",\"No\",\"\",\"\",\"2\"",
				"\"2\",\"Revenues\",\"Move\",\"10.0\",\"01/02/2025\",\"\",\"Cash\",\"No\",\"\",\"\",\"-2\"",
				"\"3\",\"Expenses\",\"Lost\",\"-5.0\",\"01/02/2025\",\"\",\"Bank\",\"No\",\"\",\"\",\"\"");
		assertEquals("Import failed", ShadowToast.getTextOfLatestToast());
		DBhelper db = Ui.db();
		assertEquals(0, db.listTransactions(DBhelper.ALL_TRANSACTIONS).size());
		db.close();
		// Without row 3 the same legs import, and the expense leg's account, Bank, becomes the
		// transfer's source.
		importRows("\"1\",\"Expenses\",\"Move\",\"-10.0\",\"01/02/2025\",\"\",\"Bank\",\"No\",\"\",\"\",\"2\"",
				"\"2\",\"Revenues\",\"Move\",\"10.0\",\"01/02/2025\",\"\",\"Cash\",\"No\",\"\",\"\",\"-2\"");
		assertEquals("Import done", ShadowToast.getTextOfLatestToast());
		db = Ui.db();
		assertEquals("Bank", db.listTransferts().get(0).getFromaccount());
		db.close();
	}
}
