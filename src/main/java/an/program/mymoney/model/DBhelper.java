/*
 * Keeps a personal-finance ledger in one SQLite database, covering accounts, budgets,
 * transactions, currencies and single-row locale and version records, and derives balances and
 * report lines from it. mDb is assigned only by open(), so open() must come before every other
 * call and close() after the last. Amounts are stored unsigned beside a type of -1 or 1, and sums
 * use montant*type to get signed totals. A recurring transaction is one row with a start date, a
 * frequency and a Calendar field; nombrerecurrence counts its occurrences instead of storing them.
 * A transfer is two linked rows, the first holding the second's id.
 */
package an.program.mymoney.model;

import an.program.mymoney.R;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every method shares mDb, so one DBhelper serves one open connection. The beginTransaction,
 * setTransactionSuccessful and endTransaction wrappers return this, so calls can be chained.
 */
public class DBhelper {

	/** CONSTANTES **/
	// Constantes DB généralités

	private static final String DATABASE_NAME = "MYMONEY";
	/**
	 * SQLiteOpenHelper compares this value with the version stored in the file. Raising it runs
	 * onUpgrade, which drops every table and reseeds, so all stored data is lost.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * listTransactions applies no type filter for any value other than -1 and 1, so 3 selects
	 * every row, transfer halves included.
	 */
	public final static int ALL_TRANSACTIONS = 3;
	/**
	 * listBudgets filters on actif only for 0 or 1, so 3 falls through to the unfiltered query.
	 */
	public final static int ALL_BUDGETS = 3;
	/**
	 * Passed as idcompte to totalCompteAuMois to drop the account filter. That mode also leaves
	 * out rows with an idtransfert, so money moved between accounts is not counted as income or
	 * expense.
	 */
	public final static int ALL_ACCOUNTS = -1;
	public final static int NO_BUDGET = -1;
	/**
	 * Transaction types double as signs. Queries sum montant*type, so an expense of 40 contributes
	 * -40 and an income of 40 contributes 40.
	 */
	public final static int TRANSACTION_TYPE_DEPENSE = -1;
	public final static int TRANSACTION_TYPE_REVENU = 1;
	/**
	 * Stored in budget.actif. listBudgets filters on these two values, and every reader treats any
	 * value above 0 as active.
	 */
	public final static int BUDGET_ACTIF = 1;
	public final static int BUDGET_NON_ACTIF = 0;
	// Constantes Compte
	private static final String TABLE_COMPTE = "compte";
	/**
	 * _id is the primary key name that Android's cursor adapters expect, and every table here uses
	 * it.
	 */
	private static final String KEY_ID = "_id";
	private static final String KEY_VALDEPART = "valdepart";
	private static final String KEY_NOM = "nom";
	// Constantes Budget
	private static final String TABLE_BUDGET = "budget";
	// Préférence : nombre de budgets par défaut en base
	private static final String PREF_BUDGETSDEFAUT = "budgetsdefaut";
	// Key ID et KEY_NOM
	private static final String KEY_MONTANT = "montant";
	private static final String KEY_ACTIF = "actif";
	/**
	 * Alias given to the joined budget name in the expense queries, and read back through
	 * setNomBudgetDTF.
	 */
	private static final String KEY_NOMBUDGET = "nombudget";

	// Constantes Transaction
	private static final String TABLE_TRANSACTION = "transac";
	/**
	 * Holds TRANSACTION_TYPE_DEPENSE or TRANSACTION_TYPE_REVENU.
	 */
	private static final String KEY_TYPE = "type";
	/**
	 * idbudget links an expense to a budget row and idcompte links a transaction to its account.
	 * No foreign key enforces either link; only this class's code keeps them.
	 */
	private static final String KEY_IDBUDGET = "idbudget";
	private static final String KEY_IDCOMPTE = "idcompte";
	/**
	 * recurrent is 1 or 0. frequence is a multiplier and unitefreq a Calendar field constant, and
	 * both are passed to Calendar.add. For example, frequence 2 with Calendar.WEEK_OF_YEAR means
	 * every two weeks.
	 */
	private static final String KEY_RECURRENT = "recurrent";
	private static final String KEY_FREQUENCE = "frequence";
	private static final String KEY_UNITEFREQ = "unitefreq";
	// Key KEY_NOM idem compte
	private static final String KEY_DATE = "date";
	/**
	 * Dates are stored as epoch milliseconds. For the recurrence end, addorupdateTransaction
	 * writes -1 when there is no end date, and every reader treats -1 as open-ended.
	 */
	private static final String KEY_DATEFINRECURR = "datefinrecurr";
	/**
	 * NULL for an ordinary transaction. The first half of a transfer holds the row id of its
	 * second half. The value TRANSFERT_SECOND_TRANSACTION marks the second half in deleteCompte,
	 * deleteTransaction and listTransferts.
	 */
	private static final String KEY_IDTRANSFERT = "idtransfert";
	// Valeur de idtransfert pour la seconde transaction d'un transfert
	public static final int TRANSFERT_SECOND_TRANSACTION = -2;

	// Constantes Devises
	private static final String TABLE_DEVISE = "devise";

	// Pour récupérer la langue du device
	private static final String KEY_LOCALE = "localemm";
	/**
	 * Single-row tables keyed by _id 1 that hold the last seen device locale and app version code,
	 * compared by localehaschanged and versionhaschanged.
	 */
	private static final String TABLE_LOCALE = "mmlocale";

	// Version de mymoney (au cas où MAJ)
	private static final String KEY_VERSION = "versionmm";
	private static final String TABLE_VERSION = "mmversion";

	/**
	 * Account names are unique, so inserting a second account with an existing name fails and
	 * SQLiteDatabase.insert returns -1.
	 */
	private static final String CREATE_TABLE_COMPTE = "create table compte ("
			+ KEY_ID
			+ " INTEGER primary key autoincrement, " + KEY_VALDEPART
			+ " REAL not null, " + KEY_NOM + " TEXT not null unique);";
	/**
	 * idbudget, frequence, unitefreq, datefinrecurr and idtransfert are nullable. An income row's
	 * idbudget is still written, but it is only read back for expense rows.
	 */
	private static final String CREATE_TABLE_TRANSACTION = "create table transac ("
			+ KEY_ID
			+ " INTEGER primary key autoincrement, "
			+ KEY_MONTANT
			+ " REAL not null, "
			+ KEY_TYPE
			+ " INTEGER not null, "
			+ KEY_DATE
			+ " INTEGER not null, "
			+ KEY_DATEFINRECURR
			+ " INTEGER, "
			+ KEY_IDBUDGET
			+ " INTEGER, "
			+ KEY_IDCOMPTE
			+ " INTEGER not null, "
			+ KEY_RECURRENT
			+ " INTEGER not null, "
			+ KEY_FREQUENCE
			+ " INTEGER, "
			+ KEY_UNITEFREQ
			+ " INTEGER, "
			+ KEY_NOM
			+ " TEXT not null, "
			+ KEY_IDTRANSFERT
			+ " INTEGER );";

	/**
	 * Budget names are unique, and addorupdateBudget relies on that when it looks budgets up by
	 * name.
	 */
	private static final String CREATE_TABLE_BUDGET = "create table budget ("
			+ KEY_ID + " INTEGER primary key autoincrement, " + KEY_MONTANT
			+ " REAL not null, " + KEY_ACTIF + " INTEGER not null, " + KEY_NOM
			+ " TEXT not null unique);";

	private static final String CREATE_TABLE_DEVISE = "create table devise ("
			+ KEY_ID + " INTEGER primary key autoincrement, " + KEY_ACTIF
			+ " INTEGER not null, " + KEY_NOM + " TEXT not null);";

	/**
	 * Created by onCreate, and also by localehaschanged when an existing database lacks the table.
	 */
	private static final String CREATE_TABLE_LOCALE = "create table "
			+ TABLE_LOCALE + " (" + KEY_ID
			+ " INTEGER primary key autoincrement, " + KEY_LOCALE
			+ " TEXT not null unique);";

	/**
	 * Created by onCreate, and also by versionhaschanged when an existing database lacks the
	 * table.
	 */
	private static final String CREATE_TABLE_VERSION = "create table "
			+ TABLE_VERSION + " (" + KEY_ID
			+ " INTEGER primary key autoincrement, " + KEY_VERSION
			+ " INTEGER not null unique);";

	/**
	 * Read once when the class loads, so every Calendar built from it keeps the zone that was the
	 * default at that time.
	 */
	public static final TimeZone defaultTimeZone = TimeZone.getDefault();

	/**
	 * Used for resources, default preferences and package info throughout the object's life.
	 */
	private final Context mCtx;
	/**
	 * Owns the connection; DBhelper reaches it only through open(), close() and Reset().
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * Stays null until open(), and every query method goes through it.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Creates, seeds and rebuilds the schema for the outer class.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		Context ctx;

		DatabaseHelper(Context context) {
			// SQLiteOpenHelper opens lazily: onCreate runs on the first getWritableDatabase call
			// when no database exists, and onUpgrade runs when the stored version is lower than
			// DATABASE_VERSION.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			ctx = context;
		}

		/**
		 * Runs once, on an empty database. It creates all six tables and then seeds default
		 * budgets, currencies, the locale row and the version row.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The tables have no foreign keys, so their creation order does not matter.
			db.execSQL(CREATE_TABLE_COMPTE);
			db.execSQL(CREATE_TABLE_BUDGET);
			db.execSQL(CREATE_TABLE_TRANSACTION);
			db.execSQL(CREATE_TABLE_DEVISE);
			db.execSQL(CREATE_TABLE_LOCALE);
			db.execSQL(CREATE_TABLE_VERSION);

			// Creation de quelques budgets par défaut & autres choses

			ContentValues cv;
			// Default budgets come from the localized array and are created inactive with a zero
			// amount.
			String[] budgets = ctx.getResources()
					.getStringArray(R.array.budgets);

			for (int i = 0; i < budgets.length; i++) {
				cv = new ContentValues();
				// Explicit ids 1..n tie default budget i to array entry i. deleteBudget and
				// updatebudgetlocale depend on this numbering, which is guaranteed here because
				// the table is empty.
				cv.put(KEY_ID, i + 1);
				cv.put(KEY_NOM, budgets[i]);
				cv.put(KEY_MONTANT, 0);
				cv.put(KEY_ACTIF, 0);
				db.insert(TABLE_BUDGET, null, cv);
			}
			// Stores how many default budgets exist, under the preference that updatebudgetlocale
			// reads. commit() writes synchronously, so the count is saved before onCreate returns.
			PreferenceManager.getDefaultSharedPreferences(ctx).edit()
					.putInt(PREF_BUDGETSDEFAUT, budgets.length).commit();

			// Currency names also come from a localized array.
			String[] devises = ctx.getResources().getStringArray(R.array.devises);
			Devises devise;

			// Each Devises is built with actif false, so every currency starts inactive.
			for (String dev : devises) {
				devise = new Devises(dev, false);

				cv = new ContentValues();
				cv.put(KEY_NOM, devise.getNom());
				// The boolean is written as the text "1" or "0". The INTEGER column affinity
				// stores it as a number, so readers can compare with > 0.
				cv.put(KEY_ACTIF, (devise.isActif() ? "1" : "0"));
				db.insert(TABLE_DEVISE, null, cv);
			}

			cv = new ContentValues();
			// Seeds the locale row with _id 1, the row that localehaschanged later updates.
			cv.put(KEY_ID, 1);
			cv.put(KEY_LOCALE, Locale.getDefault().toString());
			db.insert(TABLE_LOCALE, null, cv);

			// If the package lookup fails, no version row is written. versionhaschanged then
			// inserts one on its next call and returns true.
			try {
				cv.clear();
				cv.put(KEY_ID, 1);
				cv.put(KEY_VERSION, ctx.getPackageManager().getPackageInfo(
						ctx.getPackageName(), 0).versionCode);
				db.insert(TABLE_VERSION, null, cv);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Ignores both version numbers and rebuilds from scratch, discarding every account, budget
		 * and transaction. Reset() calls it in the same way.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS compte");
			db.execSQL("DROP TABLE IF EXISTS budget");
			db.execSQL("DROP TABLE IF EXISTS transac");
			db.execSQL("DROP TABLE IF EXISTS devise");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCALE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_VERSION);
			onCreate(db);

		}
	}

	/**
	 * Only builds the helper; no database is opened until open() is called.
	 */
	public DBhelper(Context ctx) {
		this.mCtx = ctx;
		this.mDbHelper = new DatabaseHelper(mCtx);
	}

	/**
	 * Returns the id of the row written. The name lookup takes precedence over budget.getId(): if
	 * any budget already has this name, that row is updated and its id returned. For example,
	 * saving id 5 under the name of budget 2 rewrites row 2's amount and activity, leaves row 5
	 * unchanged and returns 2. With no name match, id -1 inserts a new row and any other id
	 * updates its own row.
	 */
	public int addorupdateBudget(Budget budget) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOM, budget.getNom());
		cv.put(KEY_MONTANT, budget.getMontant());
		cv.put(KEY_ACTIF, (budget.isActif() ? "1" : "0"));
		// getNom() must not be null, because findBudgetbyNom calls replace on it.
		Budget searchbudg = findBudgetbyNom(budget.getNom());
		int returnid;
		// Both branches check the name match first; the id only decides what happens when no
		// budget has this name.
		if (budget.getId() == -1) {
			if (searchbudg != null) {
				returnid = searchbudg.getId();
				mDb.update(TABLE_BUDGET, cv, KEY_ID + "=" + searchbudg.getId(),
						null);
			} else {
				// insert returns the new row id, or -1 if the insert failed, narrowed to int.
				returnid = (int) mDb.insert(TABLE_BUDGET, null, cv);
			}
		} else {
			if (searchbudg != null) {
				returnid = searchbudg.getId();
				mDb.update(TABLE_BUDGET, cv, KEY_ID + "=" + searchbudg.getId(),
						null);
			} else {
				returnid = budget.getId();
				mDb.update(TABLE_BUDGET, cv, KEY_ID + "=" + budget.getId(),
						null);
			}
		}

		return returnid;
	}

	/**
	 * Id -1 inserts and returns the new row id. Any other id updates that row and is returned
	 * unchanged, whether or not a row matched.
	 */
	public int addorupdateCompte(Compte compte) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOM, compte.getNom());
		cv.put(KEY_VALDEPART, compte.getValDepart());
		int returnid = compte.getId();
		if (compte.getId() == -1) {
			returnid = (int) mDb.insert(TABLE_COMPTE, null, cv);
		} else {
			mDb.update(TABLE_COMPTE, cv, KEY_ID + "=" + compte.getId(), null);
		}
		return returnid;
	}

	/**
	 * Returns the id of the saved row. Id -1 inserts with a fresh id. Any other id updates its
	 * row, or, when no row has that id, inserts one under that exact id, so a transfer half can be
	 * rewritten under the id its partner already refers to.
	 */
	public int addorupdateTransaction(Transaction transaction) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NOM, transaction.getNom());
		cv.put(KEY_MONTANT, transaction.getMontant());
		cv.put(KEY_TYPE, transaction.getType());
		cv.put(KEY_IDBUDGET, transaction.getIdBudget());
		cv.put(KEY_IDCOMPTE, transaction.getIdCompte());
		cv.put(KEY_RECURRENT, (transaction.isRecurrent() ? "1" : "0"));
		cv.put(KEY_FREQUENCE, transaction.getFrequence());
		cv.put(KEY_UNITEFREQ, transaction.getUniteFrequence());
		// getDate() must not be null; its instant is stored as epoch milliseconds.
		cv.put(KEY_DATE, transaction.getDate().getTimeInMillis());
		cv.put(KEY_IDTRANSFERT, transaction.getIdtransfert());

		if (transaction.getDatefinrecurrence() != null) {
			cv.put(KEY_DATEFINRECURR, transaction.getDatefinrecurrence()
					.getTimeInMillis());
		} else {
			// Writing -1 instead of NULL lets the readers' != -1 checks and the datefin == -1
			// tests in the totals recognise an open-ended recurrence.
			cv.put(KEY_DATEFINRECURR, -1);
		}
		int returnid = transaction.getId();
		if (transaction.getId() == -1) {
			returnid = (int) mDb.insert(TABLE_TRANSACTION, null, cv);
		} else {
			// Existence is checked first because an update on a missing id changes nothing and
			// would lose the data.
			if (findTransactionbyId(transaction.getId()) == null) {
				cv.put(KEY_ID, transaction.getId());
				returnid = (int) mDb.insert(TABLE_TRANSACTION, null, cv);
			} else {
				mDb.update(TABLE_TRANSACTION, cv,
						KEY_ID + "=" + transaction.getId(), null);
			}
		}
		return returnid;
	}

	/**
	 * Saves both halves of a transfer. The second half is written first because its row id becomes
	 * the first half's idtransfert. When the transfer already exists, the second half's id is read
	 * from the stored first row, so the existing partner row is updated instead of a new one being
	 * inserted. That stored first row must exist.
	 */
	public void addorupdateTransfert(Transfert transfert) {
		Transaction firsttransaction = transfert.getFirstTransaction();
		Transaction secondtransaction = transfert.getSecondTransaction();
		if (transfert.getId() != -1) {
			secondtransaction.setId(findTransactionbyId(
					firsttransaction.getId()).getIdtransfert());
		}
		// This is the second half's row id, whether it was just inserted or already existed.
		int idtransfert = addorupdateTransaction(secondtransaction);
		firsttransaction.setIdtransfert(idtransfert);
		addorupdateTransaction(firsttransaction);
	}

	/**
	 * Wraps SQLiteDatabase transactions. A block commits only if setTransactionSuccessful() is
	 * called before endTransaction(); otherwise endTransaction() rolls it back.
	 */
	public DBhelper beginTransaction() {
		mDb.beginTransaction();
		return this;
	}

	/**
	 * Closing the helper also closes mDb, so open() must be called again before further use.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Ids up to the length of R.array.budgets are default budgets and are never deleted, only
	 * reset to amount 0 and inactive. A user budget is deleted when no expense refers to it;
	 * otherwise it is reset the same way, so its transactions keep a valid budget. Example with
	 * ten default names: id 7 is reset, and id 12 with no expenses is deleted.
	 */
	public void deleteBudget(int idbudget) {
		// The array length stands for the number of default budgets, matching the ids that
		// onCreate and updatebudgetlocale assign.
		if (idbudget > mCtx.getResources().getStringArray(R.array.budgets).length) {
			// Only expense rows are counted, because listTransactionsBudget filters on that type.
			if (listTransactionsBudget(idbudget).size() == 0) {
				mDb.delete(TABLE_BUDGET, KEY_ID + "=" + idbudget, null);
			} else {
				ContentValues cv = new ContentValues();
				cv.put(KEY_MONTANT, 0);
				cv.put(KEY_ACTIF, "0");
				mDb.update(TABLE_BUDGET, cv, KEY_ID + "=" + idbudget, null);
			}
		} else {
			ContentValues cv = new ContentValues();
			cv.put(KEY_MONTANT, 0);
			cv.put(KEY_ACTIF, "0");
			mDb.update(TABLE_BUDGET, cv, KEY_ID + "=" + idbudget, null);
		}
	}

	/**
	 * Deletes an account, all its transactions and the partner halves of its transfers in other
	 * accounts, and returns true if the account row existed. The two partner deletions come first
	 * because both read this account's transfer rows, which the third delete removes.
	 */
	public boolean deleteCompte(int idcompte) {
		// First halves in this account hold their partners' ids, so deleting by those ids removes
		// the second halves wherever they are.
		String select = "(select " + KEY_IDTRANSFERT + " from "
				+ TABLE_TRANSACTION + " where " + KEY_IDCOMPTE + "=" + idcompte + " and " + KEY_IDTRANSFERT
				+ " is not null  and " + KEY_IDTRANSFERT + "!="
				+ TRANSFERT_SECOND_TRANSACTION + ")";
		mDb.delete(TABLE_TRANSACTION, KEY_ID + " in " + select, null);
		// Second halves in this account are found by their own ids, and the next delete removes
		// the first halves that point at them through idtransfert.
		select = "(select " + KEY_ID + " from "
				+ TABLE_TRANSACTION + " where " + KEY_IDCOMPTE + "=" + idcompte + " and " + KEY_IDTRANSFERT + "="
				+ TRANSFERT_SECOND_TRANSACTION + ")";
		mDb.delete(TABLE_TRANSACTION, KEY_IDTRANSFERT + " in " + select, null);
		mDb.delete(TABLE_TRANSACTION, KEY_IDCOMPTE + "=" + idcompte, null);
		// The account row is deleted last, and the result reports only whether it existed.
		return mDb.delete(TABLE_COMPTE, KEY_ID + "=" + idcompte, null) > 0;
	}

	/**
	 * For a first transfer half (idtransfert neither NULL nor -2), it deletes the partner row and
	 * then its own, and returns true only if both were removed. A plain transaction or a second
	 * half deletes only its own row, so a whole transfer is removed through its first half, as
	 * deleteTransfert does.
	 */
	public boolean deleteTransaction(Transaction transaction) {
		boolean delfistr = false;
		boolean delsecstr = false;
		// getIdtransfert() can return null, hence the null check before the numeric comparison.
		if (transaction.getIdtransfert() != null
				&& transaction.getIdtransfert() != TRANSFERT_SECOND_TRANSACTION) {
			delfistr = (mDb.delete(TABLE_TRANSACTION, KEY_ID + "="
					+ transaction.getIdtransfert(), null)) > 0;
			delsecstr = (mDb.delete(TABLE_TRANSACTION, KEY_ID + "="
					+ transaction.getId(), null)) > 0;
			return (delfistr && delsecstr);
		} else
			return (mDb.delete(TABLE_TRANSACTION, KEY_ID + "="
					+ transaction.getId(), null)) > 0;
	}

	/**
	 * Passing the first half makes deleteTransaction remove both rows.
	 */
	public void deleteTransfert(Transfert transfert) {
		deleteTransaction(transfert.getFirstTransaction());
	}

	public DBhelper endTransaction() {
		mDb.endTransaction();
		return this;
	}

	/**
	 * Returns null when no budget has this id.
	 */
	public Budget findBudgetbyId(int idbudget) {
		Cursor cur = mDb.query(TABLE_BUDGET, new String[] { KEY_ID, KEY_NOM,
				KEY_MONTANT, KEY_ACTIF }, KEY_ID + "=" + idbudget, null, null,
				null, null, null);
		// moveToFirst on an empty cursor leaves it after the last row, which the isAfterLast check
		// detects.
		cur.moveToFirst();
		Budget budget = null;
		if (!cur.isAfterLast()) {
			budget = new Budget();
			budget.setNom(cur.getString(cur.getColumnIndex(KEY_NOM)));
			budget.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
			budget.setMontant(cur.getDouble(cur.getColumnIndex(KEY_MONTANT)));
			budget.setActif(cur.getInt(cur.getColumnIndex(KEY_ACTIF)) > 0);
		}
		cur.close();
		return budget;
	}

	/**
	 * Matches the name exactly. Doubling single quotes keeps a name such as Car's inside the SQL
	 * literal. Returns null when no budget has the name.
	 */
	public Budget findBudgetbyNom(String nomBudget) {
		nomBudget = nomBudget.replace("'", "''");
		Cursor cur = mDb.query(TABLE_BUDGET, new String[] { KEY_ID, KEY_NOM,
				KEY_MONTANT, KEY_ACTIF }, KEY_NOM + "='" + nomBudget + "'",
				null, null, null, null, null);
		cur.moveToFirst();
		Budget budget = null;
		if (!cur.isAfterLast()) {
			budget = new Budget();
			budget.setNom(cur.getString(cur.getColumnIndex(KEY_NOM)));
			budget.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
			budget.setMontant(cur.getDouble(cur.getColumnIndex(KEY_MONTANT)));
			budget.setActif(cur.getInt(cur.getColumnIndex(KEY_ACTIF)) > 0);
		}
		cur.close();
		return budget;
	}

	/**
	 * Returns null when no account has this id.
	 */
	public Compte findComptebyId(int idcompte) {
		Cursor cur = mDb.query(TABLE_COMPTE, new String[] { KEY_ID, KEY_NOM,
				KEY_VALDEPART }, KEY_ID + "=" + idcompte, null, null, null,
				null, null);
		cur.moveToFirst();
		Compte compte = null;
		if (!cur.isAfterLast()) {
			compte = new Compte();
			compte.setNom(cur.getString(cur.getColumnIndex(KEY_NOM)));
			compte.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
			compte.setValDepart(cur.getDouble(cur.getColumnIndex(KEY_VALDEPART)));
		}
		cur.close();
		return compte;
	}

	/**
	 * Uses the same escaping and exact match as findBudgetbyNom, and returns null when no account
	 * has the name.
	 */
	public Compte findComptebyNom(String nomCompte) {
		nomCompte = nomCompte.replace("'", "''");
		Cursor cur = mDb.query(TABLE_COMPTE, new String[] { KEY_ID, KEY_NOM,
				KEY_VALDEPART }, KEY_NOM + "='" + nomCompte + "'", null, null,
				null, null, null);
		cur.moveToFirst();
		Compte compte = null;
		if (!cur.isAfterLast()) {
			compte = new Compte();
			compte.setNom(cur.getString(cur.getColumnIndex(KEY_NOM)));
			compte.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
			compte.setValDepart(cur.getDouble(cur.getColumnIndex(KEY_VALDEPART)));
		}
		cur.close();
		return compte;
	}

	/**
	 * Returns null when the id is absent. idbudget is read only for expense rows, idtransfert only
	 * when it is not NULL, and the recurrence end only when it is not -1; otherwise those fields
	 * keep their Transaction defaults.
	 */
	public Transaction findTransactionbyId(int idtransaction) {
		Cursor cur = mDb.query(TABLE_TRANSACTION, new String[] { KEY_ID,
				KEY_NOM, KEY_DATE, KEY_MONTANT, KEY_TYPE, KEY_IDBUDGET,
				KEY_IDCOMPTE, KEY_RECURRENT, KEY_FREQUENCE, KEY_UNITEFREQ,
				KEY_DATEFINRECURR, KEY_IDTRANSFERT }, KEY_ID + "="
				+ idtransaction, null, null, null, null, null);
		Transaction transaction = null;
		cur.moveToFirst();
		if (!cur.isAfterLast()) {
			transaction = new Transaction();
			transaction.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
			transaction.setNom(cur.getString(cur.getColumnIndex(KEY_NOM)));
			// Dates are rebuilt in defaultTimeZone, as everywhere in this class.
			Calendar calendar = new GregorianCalendar(defaultTimeZone);
			calendar.setTimeInMillis(cur.getLong(cur.getColumnIndex(KEY_DATE)));
			transaction.setDate(calendar);
			transaction.setType(cur.getInt(cur.getColumnIndex(KEY_TYPE)));
			// Budget ids are read only for expenses; income rows keep the Transaction default.
			if (cur.getInt(cur.getColumnIndex(KEY_TYPE)) == TRANSACTION_TYPE_DEPENSE) {
				transaction.setIdBudget(cur.getInt(cur
						.getColumnIndex(KEY_IDBUDGET)));
			}
			transaction.setIdCompte(cur.getInt(cur.getColumnIndex(KEY_IDCOMPTE)));
			transaction.setRecurrent(cur.getInt(cur
					.getColumnIndex(KEY_RECURRENT)) > 0);
			transaction.setFrequence(cur.getInt(cur
					.getColumnIndex(KEY_FREQUENCE)));
			transaction.setUniteFrequence(cur.getInt(cur
					.getColumnIndex(KEY_UNITEFREQ)));
			transaction.setMontant(cur.getDouble(cur
					.getColumnIndex(KEY_MONTANT)));
			if (!cur.isNull(cur.getColumnIndex(KEY_IDTRANSFERT)))
				transaction.setIdtransfert(cur.getInt(cur
						.getColumnIndex(KEY_IDTRANSFERT)));
			// -1 is the open-ended marker written by addorupdateTransaction.
			if (cur.getLong(cur.getColumnIndex(KEY_DATEFINRECURR)) != -1) {
				Calendar datefinrecurr = new GregorianCalendar(defaultTimeZone);
				datefinrecurr.setTimeInMillis(cur.getLong(cur
						.getColumnIndex(KEY_DATEFINRECURR)));
				transaction.setDatefinrecurrence(datefinrecurr);
			}
		}
		cur.close();
		return transaction;

	}

	/**
	 * The argument is the first half's row id. The second half is found through the first half's
	 * idtransfert, and both account names are filled in. The first half, its partner and both
	 * accounts must exist, because each lookup result is used without a check.
	 */
	public Transfert findTransfertbyId(int idtransfert) {
		Transfert transfert = new Transfert();
		Transaction firsttransaction = findTransactionbyId(idtransfert);
		transfert.setFirstTransaction(firsttransaction);
		Transaction secondtransaction = findTransactionbyId(firsttransaction
				.getIdtransfert());
		transfert.setSecondTransaction(secondtransaction);
		transfert.setFromaccount(findComptebyId(firsttransaction.getIdCompte())
				.getNom());
		transfert.setToaccount(findComptebyId(secondtransaction.getIdCompte())
				.getNom());
		return transfert;
	}

	/**
	 * Returns each distinct transaction name once, in descending order, across all types and
	 * transfer rows.
	 */
	public List<String> getDistinctTransactionNames() {
		List<String> names = new ArrayList<String>();
		Cursor cur = mDb.query(true, TABLE_TRANSACTION,
				new String[] { KEY_NOM }, null, null, null, null, KEY_NOM
						+ " DESC", null);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			names.add(cur.getString(cur.getColumnIndex(KEY_NOM)));
			cur.moveToNext();
		}
		cur.close();
		return names;
	}

	/**
	 * Builds a whole-history budget report: one TOTAL line per month from the oldest expense's
	 * month, and one NEUTRE line per transaction and per past recurrence. Totals are negated
	 * because totalBudget returns montant*type sums, which are negative for expenses.
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	public List<LigneRapport> getRapportBudget(int idbudget) {
		List<LigneRapport> lignesrapport = new ArrayList<LigneRapport>();

		List<Transaction> transactions = listTransactionsBudget(idbudget);
		if (!transactions.isEmpty()) {
			// listTransactionsBudget orders by date descending, so the last element is the oldest
			// transaction.
			Transaction lasttransaction = transactions.get(transactions.size() - 1);
			Calendar datedebut = new GregorianCalendar(lasttransaction.getDate()
					.get(Calendar.YEAR), lasttransaction.getDate().get(
							Calendar.MONTH), 1);
			// Months are compared with the moment the method runs.
			Calendar today = new GregorianCalendar(defaultTimeZone);
			double totaldepense;
			// Each month's total is stamped at the start of the next month, and the month in
			// progress is stamped now, which ends the loop. Example: oldest expense on 10 March
			// and today 20 May gives March's total dated 1 April, April's dated 1 May and May's
			// dated now.
			while (datedebut.before(today)) {
				totaldepense = totalBudget(datedebut, idbudget);
				datedebut.add(Calendar.MONTH, 1);
				if (datedebut.before(today)) {
					lignesrapport.add(new LigneRapport(LigneRapport.TOTAL,
							(Calendar) datedebut.clone(), mCtx.getResources()
							.getString(R.string.total), -totaldepense));
				} else {
					lignesrapport.add(new LigneRapport(LigneRapport.TOTAL,
							new GregorianCalendar(defaultTimeZone), mCtx.getResources()
							.getString(R.string.total), -totaldepense));
					break;
				}

			}

			for (Transaction transaction : transactions) {
				lignesrapport.add(new LigneRapport(LigneRapport.NEUTRE,
						transaction.getDate(), transaction.getNom(),
						transaction.getMontant()));
				if (transaction.isRecurrent()) {
					Calendar date = (Calendar) transaction.getDate().clone();
					// Occurrences are recomputed as start + frequence*i rather than by repeated
					// adds. A monthly item starting 31 January therefore gets 31 March as its
					// third date, instead of the 28 March that two successive one-month adds would
					// give.
					date.add(transaction.getUniteFrequence(),
							transaction.getFrequence());
					Calendar datefinrecurrence = new GregorianCalendar(
							defaultTimeZone);
					// Occurrences run until the recurrence end when that is already past, and
					// otherwise until now. The bound itself is excluded by the strict before test.
					if (transaction.getDatefinrecurrence() != null
							&& transaction.getDatefinrecurrence().before(
									new GregorianCalendar(defaultTimeZone))) {
						datefinrecurrence = transaction.getDatefinrecurrence();
					}
					// The start date was already added as a plain line, so i, the index of the
					// next occurrence, begins at 1.
					int i = 1;
					while (date.before(datefinrecurrence)) {
						lignesrapport.add(new LigneRapport(LigneRapport.NEUTRE,
								(Calendar) date.clone(), transaction.getNom(),
								transaction.getMontant()));
						++i;
						date = (Calendar) transaction.getDate().clone();
						date.add(transaction.getUniteFrequence(),
								transaction.getFrequence() * i);
					}
				}
			}
			// Lines are added out of date order, so the final order comes from LigneRapport's
			// natural ordering.
			Collections.sort(lignesrapport);
			return lignesrapport;
		} else {
			// Cas où il n'y a pas de transactions liées au budget => pas de
			// rapport
			return lignesrapport;
		}

	}

	/**
	 * Builds the report for the month containing mois: NEUTRE lines for that month's transactions
	 * and recurrences, the previous month's total just before the month starts, and, for the month
	 * in progress, its total so far stamped now. Returns null as soon as task is cancelled, so
	 * callers must check for null.
	 */
	@SuppressWarnings("deprecation")
	public List<LigneRapport> getRapportBudgetMois(Calendar mois, int idbudget,
			AsyncTask task) {
		// Returns an empty list when the budget has no transaction, or when mois lies before the
		// first day of its earliest transaction's month. Any day of that first month passes the
		// check.
		List<LigneRapport> lignesrapport = new ArrayList<LigneRapport>();
		// Date d'avant premiere transaction
		Calendar firsttransactiondate = getMonthFirstTransactionBudget(idbudget);
		// Pas d'entrées avant la premiere date
		if (firsttransactiondate == null || mois.before(firsttransactiondate))
			return lignesrapport;
		// Normalised to midnight on the 1st, the start of the range for every query and total
		// below.
		Calendar datedebut = new GregorianCalendar(mois.get(Calendar.YEAR),
				mois.get(Calendar.MONTH), 1);
		datedebut.setTimeZone(defaultTimeZone);

		// listTransactionsBudgetMois returns the month's rows plus every recurring row of the
		// budget whatever its date, so recurrences that started in earlier months are expanded
		// here.
		for (Transaction transaction : listTransactionsBudgetMois(datedebut,
				idbudget)) {
			if (task != null && task.isCancelled()) {
				return null;
			}
			if (transaction.isRecurrent()) {
				Calendar date = (Calendar) transaction.getDate().clone();
				date.setTimeZone(defaultTimeZone);

				Calendar moisSuivant = (Calendar) datedebut.clone();
				moisSuivant.add(Calendar.MONTH, 1);
				moisSuivant.setTimeZone(defaultTimeZone);

				// The expansion stops at the earliest of the next month's start, now and the
				// recurrence end. Example with today 20 May: for March with no end date the bound
				// is 1 April; for May, 1 June is after now, so the bound is now and future
				// occurrences are left out.
				Calendar datefinrecurrence = new GregorianCalendar(
						defaultTimeZone);
				if (transaction.getDatefinrecurrence() == null
						|| transaction.getDatefinrecurrence().after(
								datefinrecurrence)
								|| transaction.getDatefinrecurrence().after(moisSuivant)) {
					if (!moisSuivant.after(datefinrecurrence)) {
						datefinrecurrence = moisSuivant;
					}
				} else {
					datefinrecurrence = transaction.getDatefinrecurrence();
				}

				// On avance jusqu'à la prochaine occurence apres datedebut
				long dateTransacBackup = date.getTimeInMillis();
				// Skips occurrences before the month by recomputing start + frequence*i from the
				// saved start. i begins at 0, so a start date inside the month is kept as is.
				int i = 0;

				while (date.before(datedebut)) {
					if (task != null && task.isCancelled()) {
						return null;
					}
					++i;
					date.setTimeInMillis(dateTransacBackup);
					date.add(transaction.getUniteFrequence(),
							transaction.getFrequence() * i);
				}
				// Emits each occurrence before the bound. From here on, dates advance by repeated
				// adds from the first occurrence in the month.
				while (date.before(datefinrecurrence)) {
					if (task != null && task.isCancelled()) {
						return null;
					}
					lignesrapport.add(new LigneRapport(LigneRapport.NEUTRE,
							(Calendar) date.clone(), transaction.getNom(),
							transaction.getMontant()));
					date.add(transaction.getUniteFrequence(),
							transaction.getFrequence());
				}
			} else {
				lignesrapport.add(new LigneRapport(LigneRapport.NEUTRE,
						transaction.getDate(), transaction.getNom(), transaction
						.getMontant()));
			}
		}

		double total;
		// The previous month's total is placed 1 ms before this month starts, so it sorts ahead of
		// the month's own lines. The millisecond is then restored.
		datedebut.add(Calendar.MONTH, -1);
		// totalBudget stops at now only when the month it totals is the current one.
		total = totalBudget(datedebut, idbudget);
		datedebut.add(Calendar.MONTH, 1);
		datedebut.add(Calendar.MILLISECOND, -1);
		lignesrapport.add(new LigneRapport(LigneRapport.TOTAL,
				(Calendar) datedebut.clone(), mCtx.getResources().getString(
						R.string.total), -total));
		datedebut.add(Calendar.MILLISECOND, 1);
		if (task != null && task.isCancelled()) {
			return null;
		}
		// Mois en cours : total à la date du jour
		datedebut.add(Calendar.MONTH, 1);
		// If the month after the viewed one has not started yet, the viewed month is in progress
		// and also gets its total to date, stamped now.
		if (!datedebut.before(new GregorianCalendar(defaultTimeZone))) {
			datedebut.add(Calendar.MONTH, -1);
			total = totalBudget(datedebut, idbudget);
			lignesrapport.add(new LigneRapport(LigneRapport.TOTAL,
					new GregorianCalendar(defaultTimeZone), mCtx.getResources()
					.getString(R.string.total), -total));

		}

		Collections.sort(lignesrapport);
		return lignesrapport;
	}

	/**
	 * Monthly expense totals only, from the oldest transaction's month. A completed month's total is
	 * stamped 1 ms before the month ends; the month in progress is stamped with today.
	 */
	public List<LigneRapport> getRapportBudgetStats(int idbudget) {
		// Results are negated totals from totalBudget, so spending appears as positive amounts.
		List<LigneRapport> lignesrapport = new ArrayList<LigneRapport>();
		double totaldepense;
		List<Transaction> transactions = listTransactionsBudget(idbudget);
		if (!transactions.isEmpty()) {
			Transaction lasttransaction = transactions.get(transactions.size() - 1);
			Calendar datedebut = new GregorianCalendar(lasttransaction.getDate()
					.get(Calendar.YEAR), lasttransaction.getDate().get(
							Calendar.MONTH), 1);
			Calendar today = new GregorianCalendar(defaultTimeZone);
			while (datedebut.before(today)) {
				// totalBudget caps the month at now, so the final entry covers only the days that
				// have elapsed.
				totaldepense = totalBudget(datedebut, idbudget);
				datedebut.add(Calendar.MONTH, 1);
				if (datedebut.before(today)) {
					// Stepping back 1 ms stamps the total on the last millisecond of the month it
					// belongs to. The month start is then restored for the next iteration.
					datedebut.add(Calendar.MILLISECOND, -1);
					lignesrapport.add(new LigneRapport(LigneRapport.TOTAL,
							(Calendar) datedebut.clone(), mCtx.getResources()
							.getString(R.string.total), -totaldepense));
					datedebut.add(Calendar.MILLISECOND, 1);
				} else {
					lignesrapport.add(new LigneRapport(LigneRapport.TOTAL,
							(Calendar) today.clone(), mCtx.getResources()
							.getString(R.string.total), -totaldepense));
					break;
				}

			}
			Collections.sort(lignesrapport);
			return lignesrapport;
		} else {
			// Cas où il n'y a pas de transactions liées au budget => pas de
			// rapport
			return lignesrapport;
		}
	}

	/**
	 * Whole-history account report. It starts with an opening TOTAL line holding the start value
	 * on the first transaction's month. Each month then gets a running balance, an expense total
	 * and an income total, and each transaction and past recurrence gets a line typed by its
	 * transaction type. Returns an empty list when the account has no transactions.
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	public List<LigneRapport> getRapportCompte(int idcompte) {
		// The start value seeds the running balance; it stays 0 if the account row is missing.
		Cursor cur = mDb.query(TABLE_COMPTE, new String[] { KEY_VALDEPART },
				KEY_ID + "=" + idcompte, null, null, null, null, null);
		cur.moveToFirst();
		double valcumul = 0;
		if (!cur.isAfterLast()) {
			valcumul = cur.getDouble(0);
		}
		cur.close();
		List<LigneRapport> lignesrapport = new ArrayList<LigneRapport>();
		Calendar datedebut;
		datedebut = getMonthFirstTransactionCompte(idcompte);
		// Date d'avant premiere transaction
		if (datedebut != null) {
			// Colonne total verticale
			lignesrapport.add(new LigneRapport(LigneRapport.TOTAL,
					(Calendar) datedebut.clone(), mCtx.getResources().getString(
							R.string.total), valcumul));

			double totalrevenu;
			double totaldepense;
			// totalCompteAuMois returns expenses already negative, so adding both totals gives the
			// month's net change.
			while (datedebut.before(new GregorianCalendar(defaultTimeZone))) {
				totalrevenu = totalCompteAuMois(datedebut, TRANSACTION_TYPE_REVENU, idcompte);
				totaldepense = totalCompteAuMois(datedebut, TRANSACTION_TYPE_DEPENSE, idcompte);
				valcumul += (totalrevenu + totaldepense);
				datedebut.add(Calendar.MONTH, 1);
				if (datedebut.before(new GregorianCalendar(defaultTimeZone))) {
					// A completed month's balance, expenses and income are stamped 1, 2 and 3 ms
					// before the next month starts, and the +3 restores the month start. The month
					// in progress uses the same offsets from now and ends the loop.
					datedebut.add(Calendar.MILLISECOND, -1);
					lignesrapport.add(new LigneRapport(LigneRapport.TOTAL,
							(Calendar) datedebut.clone(), mCtx.getResources()
							.getString(R.string.total), valcumul));
					datedebut.add(Calendar.MILLISECOND, -1);
					lignesrapport.add(new LigneRapport(LigneRapport.TOTAL_DEPENSE,
							(Calendar) datedebut.clone(), mCtx.getResources()
							.getString(R.string.depenses), totaldepense));
					datedebut.add(Calendar.MILLISECOND, -1);
					lignesrapport.add(new LigneRapport(LigneRapport.TOTAL_REVENU,
							(Calendar) datedebut.clone(), mCtx.getResources()
							.getString(R.string.revenus), totalrevenu));
					datedebut.add(Calendar.MILLISECOND, 3);
				} else {
					Calendar datedebut1 = new GregorianCalendar(defaultTimeZone);
					datedebut1.add(Calendar.MILLISECOND, -1);
					lignesrapport.add(new LigneRapport(LigneRapport.TOTAL,
							(Calendar) datedebut1.clone(), mCtx.getResources()
							.getString(R.string.total), valcumul));

					datedebut1.add(Calendar.MILLISECOND, -1);
					lignesrapport.add(new LigneRapport(LigneRapport.TOTAL_DEPENSE,
							(Calendar) datedebut1.clone(), mCtx.getResources()
							.getString(R.string.depenses), totaldepense));
					datedebut1.add(Calendar.MILLISECOND, -1);
					lignesrapport.add(new LigneRapport(LigneRapport.TOTAL_REVENU,
							(Calendar) datedebut1.clone(), mCtx.getResources()
							.getString(R.string.revenus), totalrevenu));
					datedebut1.add(Calendar.MILLISECOND, 3);
					break;
				}

			}

			List<Transaction> listtransaction = listTransactionsCompte(idcompte);
			for (Transaction transaction : listtransaction) {
				lignesrapport.add(new LigneRapport(transaction.getType(),
						transaction.getDate(), transaction.getNom(), transaction
						.getMontant()));
				// Unlike the budget report, an occurrence that falls exactly on the end bound is
				// included, because the loop continues while date is not after it.
				if (transaction.isRecurrent()) {
					Calendar date = (Calendar) transaction.getDate().clone();
					date.add(transaction.getUniteFrequence(),
							transaction.getFrequence());
					Calendar datefinrecurrence = new GregorianCalendar(
							defaultTimeZone);
					if (transaction.getDatefinrecurrence() != null
							&& transaction.getDatefinrecurrence().before(
									new GregorianCalendar(defaultTimeZone))) {
						datefinrecurrence = transaction.getDatefinrecurrence();
					}
					int i = 1;
					while (!date.after(datefinrecurrence)) {
						lignesrapport.add(new LigneRapport(transaction
								.getType(), (Calendar) date.clone(),
								transaction.getNom(), transaction.getMontant()));
						++i;
						date = (Calendar) transaction.getDate().clone();
						date.add(transaction.getUniteFrequence(),
								transaction.getFrequence() * i);
					}
				}
			}
			Collections.sort(lignesrapport);
			return lignesrapport;
		} else {
			return lignesrapport;
		}

	}

	/**
	 * Account view of one month: lines typed by transaction type, the balance at the month's
	 * start, and the month's expense and income totals. A completed month gets its totals just
	 * before the next month begins. The month in progress gets a fresh balance up to now plus both
	 * totals, stamped just before now. Returns empty before the first transaction month, and null
	 * once task is cancelled.
	 */
	public List<LigneRapport> getRapportCompteMois(Calendar mois, int idcompte,
			AsyncTask task) {
		// today is captured once below, so every comparison with the present in this call uses the
		// same instant.
		List<LigneRapport> lignesrapport = new ArrayList<LigneRapport>();
		// Date d'avant premiere transaction
		Calendar today = new GregorianCalendar(defaultTimeZone);
		Calendar firsttransactiondate = getMonthFirstTransactionCompte(idcompte);
		// Pas d'entrées avant la premiere date
		if (firsttransactiondate == null || mois.before(firsttransactiondate))
			return lignesrapport;
		Calendar datedebut = new GregorianCalendar(mois.get(Calendar.YEAR),
				mois.get(Calendar.MONTH), 1);
		datedebut.setTimeZone(defaultTimeZone);

		// Rows come from listTransactionsCompteMois, so recurring rows of any date are expanded
		// against this month's bounds.
		for (Transaction transaction : listTransactionsCompteMois(datedebut,
				idcompte)) {
			if (task != null && task.isCancelled()) {
				return null;
			}
			if (transaction.isRecurrent()) {
				Calendar date = (Calendar) transaction.getDate().clone();
				date.setTimeZone(defaultTimeZone);

				Calendar moisSuivant = (Calendar) datedebut.clone();
				moisSuivant.add(Calendar.MONTH, 1);
				moisSuivant.setTimeZone(defaultTimeZone);

				// Same bound as in getRapportBudgetMois: the earliest of the next month's start,
				// today and the recurrence end.
				Calendar datefinrecurrence = (Calendar) today.clone();
				if (transaction.getDatefinrecurrence() == null
						|| transaction.getDatefinrecurrence().after(
								datefinrecurrence)
								|| transaction.getDatefinrecurrence().after(moisSuivant)) {
					if (!moisSuivant.after(datefinrecurrence)) {
						datefinrecurrence = moisSuivant;
					}
				} else {
					datefinrecurrence = transaction.getDatefinrecurrence();
				}

				// On avance jusqu'à la prochaine occurence apres datedebut
				long dateTransacBackup = date.getTimeInMillis();
				int i = 0;

				while (date.before(datedebut)) {
					if (task != null && task.isCancelled()) {
						return null;
					}
					++i;
					date.setTimeInMillis(dateTransacBackup);
					date.add(transaction.getUniteFrequence(),
							transaction.getFrequence() * i);
				}
				while (date.before(datefinrecurrence)) {
					if (task != null && task.isCancelled()) {
						return null;
					}
					lignesrapport.add(new LigneRapport(transaction.getType(),
							(Calendar) date.clone(), transaction.getNom(),
							transaction.getMontant()));
					date.add(transaction.getUniteFrequence(),
							transaction.getFrequence());
				}
			} else {
				lignesrapport.add(new LigneRapport(
						transaction.getType(),
						transaction.getDate(),
						transaction.getNom(),
						transaction.getMontant()));
			}
		}

		double totalrevenu;
		double totaldepense;
		double valcumul;
		// Each total runs several queries, so a cancellation check follows each one.
		totalrevenu = totalCompteAuMois(datedebut, TRANSACTION_TYPE_REVENU, idcompte);
		if (task != null && task.isCancelled()) {
			return null;
		}
		totaldepense = totalCompteAuMois(datedebut, TRANSACTION_TYPE_DEPENSE, idcompte);
		if (task != null && task.isCancelled()) {
			return null;
		}
		// Balance just before the month: the start value plus every signed transaction and
		// recurrence dated before datedebut.
		valcumul = totalCompteDepuisDebut(datedebut, idcompte);
		if (task != null && task.isCancelled()) {
			return null;
		}

		// Stamped 1 ms before the month, so the opening balance sorts ahead of the month's lines.
		datedebut.add(Calendar.MILLISECOND, -1);
		lignesrapport.add(new LigneRapport(LigneRapport.TOTAL,
				(Calendar) datedebut.clone(), mCtx.getResources().getString(
						R.string.total), valcumul));
		datedebut.add(Calendar.MILLISECOND, 1);

		datedebut.add(Calendar.MONTH, 1);
		if (datedebut.before(today)) {
			// For a completed month, expenses go 2 ms and income 3 ms before the next month's
			// start.
			datedebut.add(Calendar.MILLISECOND, -2);
			lignesrapport.add(new LigneRapport(LigneRapport.TOTAL_DEPENSE,
					(Calendar) datedebut.clone(), mCtx.getResources().getString(
							R.string.depenses), totaldepense));
			datedebut.add(Calendar.MILLISECOND, -1);
			lignesrapport.add(new LigneRapport(LigneRapport.TOTAL_REVENU,
					(Calendar) datedebut.clone(), mCtx.getResources().getString(
							R.string.revenus), totalrevenu));
		} else {
			// Mois en cours : cumul à la date du jour
			Calendar datedebut1 = (Calendar) today.clone();
			// Recomputed up to today, so the month in progress shows the balance at this moment
			// rather than at its start.
			valcumul = totalCompteDepuisDebut(datedebut1, idcompte);
			datedebut1.add(Calendar.MILLISECOND, -1);
			lignesrapport.add(new LigneRapport(LigneRapport.TOTAL,
					(Calendar) datedebut1.clone(), mCtx.getResources().getString(
							R.string.total), valcumul));
			datedebut1.add(Calendar.MILLISECOND, -1);
			lignesrapport.add(new LigneRapport(LigneRapport.TOTAL_DEPENSE,
					(Calendar) datedebut1.clone(), mCtx.getResources().getString(
							R.string.depenses), totaldepense));
			datedebut1.add(Calendar.MILLISECOND, -1);
			lignesrapport.add(new LigneRapport(LigneRapport.TOTAL_REVENU,
					(Calendar) datedebut1.clone(), mCtx.getResources().getString(
							R.string.revenus), totalrevenu));
		}

		Collections.sort(lignesrapport);
		return lignesrapport;
	}

	/**
	 * Figures over all accounts: starting values are summed. From the oldest transaction's month,
	 * each completed month gets income and expense lines 2 and 1 ms before it ends, and the balance
	 * that the next month starts with 2 ms after that month's start. The month in progress is not
	 * reported.
	 */
	public List<LigneRapport> getRapportComptesStats() {
		// The combined start value of all accounts seeds the running balance.
		double valdepart;
		// An aggregate without GROUP BY always returns exactly one row.
		Cursor cur = mDb.query(TABLE_COMPTE, new String[] { "sum("
				+ KEY_VALDEPART + ")" }, null, null, null, null, null, null);
		cur.moveToFirst();
		if (!cur.isAfterLast()) {
			valdepart = cur.getDouble(0);
		} else {
			valdepart = 0;
		}
		cur.close();

		List<LigneRapport> lignesrapport = new ArrayList<LigneRapport>();
		double valcumul;
		// Any type value other than -1 and 1 returns every row, sorted by date descending, so the
		// last element is the oldest transaction overall.
		List<Transaction> transactions = listTransactions(ALL_TRANSACTIONS);
		if (!transactions.isEmpty()) {
			Transaction lasttransaction = transactions.get(transactions.size() - 1);
			Calendar datedebut = new GregorianCalendar(lasttransaction.getDate()
					.get(Calendar.YEAR), lasttransaction.getDate().get(
							Calendar.MONTH), 1);
			valcumul = valdepart;
			lignesrapport.add(new LigneRapport(LigneRapport.TOTAL,
					(Calendar) datedebut.clone(), mCtx.getResources().getString(
							R.string.total), valcumul));
			Calendar today = new GregorianCalendar(defaultTimeZone);
			double totalrevenu;
			double totaldepense;
			while (datedebut.before(today)) {
				// ALL_ACCOUNTS leaves out transfer rows, so moves between accounts do not change
				// the combined figures.
				totalrevenu = totalCompteAuMois(datedebut, TRANSACTION_TYPE_REVENU, ALL_ACCOUNTS);
				totaldepense = totalCompteAuMois(datedebut, TRANSACTION_TYPE_DEPENSE, ALL_ACCOUNTS);
				valcumul += (totalrevenu + totaldepense);
				datedebut.add(Calendar.MONTH, 1);
				if (datedebut.before(today)) {
					// Example for a month ending at 1 April 00:00:00.000: income is stamped 31
					// March 23:59:59.998, expenses 23:59:59.999 and the balance 1 April
					// 00:00:00.002. The final -2 then brings datedebut back to the month start.
					datedebut.add(Calendar.MILLISECOND, -2);
					lignesrapport.add(new LigneRapport(LigneRapport.TOTAL_REVENU,
							(Calendar) datedebut.clone(), mCtx.getResources()
							.getString(R.string.revenus), totalrevenu));
					datedebut.add(Calendar.MILLISECOND, 1);
					lignesrapport.add(new LigneRapport(LigneRapport.TOTAL_DEPENSE,
							(Calendar) datedebut.clone(), mCtx.getResources()
							.getString(R.string.depenses), totaldepense));
					datedebut.add(Calendar.MILLISECOND, 3);
					lignesrapport.add(new LigneRapport(LigneRapport.TOTAL,
							(Calendar) datedebut.clone(), mCtx.getResources()
							.getString(R.string.total), valcumul));
					datedebut.add(Calendar.MILLISECOND, -2);
				} else {
					break;
				}

			}
			Collections.sort(lignesrapport);
			return lignesrapport;
		} else {
			return lignesrapport;
		}

	}

	/**
	 * Returns budgets filtered by actif, each carrying two values. valmois is its expenses from
	 * the start of the current month until now. valcumul is its expenses until now, averaged over
	 * the number of 27-day periods since the oldest transaction's month. Expense amounts are
	 * summed unsigned here, so both values are positive.
	 */
	public List<Budget> listBudgets(int actif) {
		Cursor cur;
		// Any other actif value, such as ALL_BUDGETS, returns every budget.
		if (actif == BUDGET_ACTIF || actif == BUDGET_NON_ACTIF) {
			cur = mDb.query(TABLE_BUDGET, new String[] { KEY_ID, KEY_NOM,
					KEY_MONTANT, KEY_ACTIF }, KEY_ACTIF + "=" + actif, null,
					null, null, null, null);
		} else {
			cur = mDb.query(TABLE_BUDGET, new String[] { KEY_ID, KEY_NOM,
					KEY_MONTANT, KEY_ACTIF }, null, null, null, null, null, null);
		}

		List<Budget> budgets = new ArrayList<Budget>();
		Calendar calendar = new GregorianCalendar(defaultTimeZone);

		// Midnight on the 1st of the current month, the lower bound for valmois.
		long debmois = new GregorianCalendar(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), 1).getTimeInMillis();
		// min(date) is taken over every transaction, whatever its budget or account.
		Cursor cur2 = mDb.query(TABLE_TRANSACTION,
				new String[] { "min(" + KEY_DATE + ")" }, null, null, null,
				null, null, null);
		cur2.moveToFirst();
		// The oldest transaction sets the averaging window. Its day is moved to the 1st while its
		// time of day is kept.
		Calendar oldesttransac = new GregorianCalendar(defaultTimeZone);
		oldesttransac.setTimeInMillis(cur2.getLong(0));
		oldesttransac.set(Calendar.DAY_OF_MONTH, 1);
		long diff;
		// Example: oldest transaction on 15 January and today in April. About 90 days separate 1
		// January from 1 April, so diff is 3 and valcumul is divided by 4. When the oldest month
		// is the current one, diff is 0 and the divisor is 1.
		if ((debmois - oldesttransac.getTimeInMillis()) > 0) {
			// Nombre de périodes de 27 jours depuis la plus ancienne transaction
			diff = (debmois - oldesttransac.getTimeInMillis())
					/ (86400000L * 27);
		} else {
			diff = 0;
		}

		cur2.close();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			Budget budget = new Budget();
			budget.setNom(cur.getString(cur.getColumnIndex(KEY_NOM)));
			budget.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
			budget.setMontant(cur.getDouble(cur.getColumnIndex(KEY_MONTANT)));
			budget.setActif(cur.getInt(cur.getColumnIndex(KEY_ACTIF)) > 0);

			// Transactions non-recurrentes du mois en cours
			Cursor cur21 = mDb.query(TABLE_TRANSACTION, new String[] { "sum("
					+ KEY_MONTANT + ")" }, KEY_IDBUDGET + "="
					+ cur.getInt(cur.getColumnIndex(KEY_ID)) + " and "
					+ KEY_RECURRENT + "=0 and " + KEY_TYPE + "="
					+ TRANSACTION_TYPE_DEPENSE + " and " + KEY_DATE + ">"
					+ debmois + " and " + KEY_DATE + "<"
					+ System.currentTimeMillis(), null, null, null, null, null);
			// This sum covers non-recurring expenses dated strictly between the month start and
			// now.
			cur21.moveToFirst();
			// Valeur du mois = à valmois
			double valmois = cur21.getDouble(0);
			cur21.close();
			// Transactions recurrentes du mois en cours
			cur21 = mDb.query(
					TABLE_TRANSACTION,
					new String[] { KEY_MONTANT, KEY_DATE, KEY_DATEFINRECURR,
							KEY_FREQUENCE, KEY_UNITEFREQ }, KEY_IDBUDGET + "="
							+ cur.getInt(cur.getColumnIndex(KEY_ID)) + " and "
							+ KEY_RECURRENT + "=1 and " + KEY_TYPE + "="
							+ TRANSACTION_TYPE_DEPENSE, null, null, null, null,
							null);
			cur21.moveToFirst();
			while (!cur21.isAfterLast()) {
				// Occurrences are counted from the month start to the earlier of the recurrence
				// end and now, each worth the row's unsigned amount.
				long datedebut = cur21.getLong(cur21.getColumnIndex(KEY_DATE));
				long Nrecurr;
				long datefin = cur21.getLong(cur21
						.getColumnIndex(KEY_DATEFINRECURR));
				int frequence = cur21.getInt(cur21.getColumnIndex(KEY_FREQUENCE));
				int unitefrequence = cur21.getInt(cur21
						.getColumnIndex(KEY_UNITEFREQ));
				if (datefin == -1) {
					Nrecurr = nombrerecurrence(datedebut, debmois,
							System.currentTimeMillis(), unitefrequence,
							frequence);
				} else {
					Nrecurr = nombrerecurrence(
							datedebut,
							debmois,
							(datefin < System.currentTimeMillis() ? datefin
									: System.currentTimeMillis()),
									unitefrequence, frequence);
				}
				// Column 0 is the unsigned amount, so each occurrence adds a positive value.
				valmois += (cur21.getDouble(0) * Nrecurr);
				cur21.moveToNext();
			}
			cur21.close();
			budget.setValmois(valmois);

			// Transactions non-recurrentes jusqu'à maintenant
			cur21 = mDb.query(TABLE_TRANSACTION, new String[] { "sum("
					+ KEY_MONTANT + ")" }, KEY_IDBUDGET + "="
					+ cur.getInt(cur.getColumnIndex(KEY_ID)) + " and "
					+ KEY_RECURRENT + "=0 and " + KEY_TYPE + "="
					+ TRANSACTION_TYPE_DEPENSE + " and " + KEY_DATE + "<"
					+ System.currentTimeMillis(), null, null, null, null, null);
			cur21.moveToFirst();
			// All non-recurring expenses of the budget up to now, the numerator of the average.
			double valcumul = cur21.getDouble(0);
			cur21.close();
			// Transactions recurrentes jusqu'à maintenant
			cur21 = mDb.query(
					TABLE_TRANSACTION,
					new String[] { KEY_MONTANT, KEY_DATE, KEY_DATEFINRECURR,
							KEY_FREQUENCE, KEY_UNITEFREQ }, KEY_IDBUDGET + "="
							+ cur.getInt(cur.getColumnIndex(KEY_ID)) + " and "
							+ KEY_RECURRENT + "=1 and " + KEY_TYPE + "="
							+ TRANSACTION_TYPE_DEPENSE, null, null, null, null,
							null);
			cur21.moveToFirst();
			while (!cur21.isAfterLast()) {
				long datedebut = cur21.getLong(cur21.getColumnIndex(KEY_DATE));
				long Nrecurr;
				long datefin = cur21.getLong(cur21
						.getColumnIndex(KEY_DATEFINRECURR));
				int frequence = cur21.getInt(cur21.getColumnIndex(KEY_FREQUENCE));
				int unitefrequence = cur21.getInt(cur21
						.getColumnIndex(KEY_UNITEFREQ));
				if (datefin == -1) {
					// Using the row's own start as the period start counts every occurrence since
					// it began.
					Nrecurr = nombrerecurrence(datedebut, datedebut,
							System.currentTimeMillis(), unitefrequence,
							frequence);
				} else {
					Nrecurr = nombrerecurrence(
							datedebut,
							datedebut,
							(datefin < System.currentTimeMillis() ? datefin
									: System.currentTimeMillis()),
									unitefrequence, frequence);
				}
				valcumul += (cur21.getDouble(0) * Nrecurr);
				cur21.moveToNext();

			}
			cur21.close();
			// Moyenne des dépenses sur le nombre de périodes depuis la plus
			// ancienne transaction
			budget.setValcumul(valcumul / (1 + diff));
			budgets.add(budget);
			cur.moveToNext();
		}
		cur.close();
		return budgets;
	}

	/**
	 * Each account's valactuelle is built from three parts: its start value, the signed sum of
	 * non-recurring transactions dated before now, and each recurring row's amount times its
	 * occurrences from its start until the earlier of its end and now. Transfer halves count like
	 * any other row.
	 */
	public List<Compte> listComptes() {
		Cursor cur = mDb.query(TABLE_COMPTE, new String[] { KEY_ID, KEY_NOM,
				KEY_VALDEPART }, null, null, null, null, null, null);
		List<Compte> comptes = new ArrayList<Compte>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			Compte compte = new Compte();
			compte.setNom(cur.getString(cur.getColumnIndex(KEY_NOM)));
			compte.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
			compte.setValDepart(cur.getDouble(cur.getColumnIndex(KEY_VALDEPART)));

			// Compte non-recurrents
			Cursor cur2 = mDb.query(TABLE_TRANSACTION, new String[] { "sum("
					+ KEY_MONTANT + "*" + KEY_TYPE + ")" }, KEY_IDCOMPTE + "="
					+ cur.getInt(cur.getColumnIndex(KEY_ID)) + " and "
					+ KEY_RECURRENT + "=0 and " + KEY_DATE + "<"
					+ System.currentTimeMillis(), null, null, null, null, null);
			cur2.moveToFirst();

			// montant*type gives signed amounts, so income raises the balance and expenses lower
			// it.
			double valtotale = cur2.getDouble(0) + compte.getValDepart();
			cur2.close();
			// Compte recurrents
			cur2 = mDb.query(TABLE_TRANSACTION, new String[] {
					KEY_MONTANT + "*" + KEY_TYPE, KEY_DATE, KEY_DATEFINRECURR,
					KEY_FREQUENCE, KEY_UNITEFREQ }, KEY_IDCOMPTE + "="
					+ cur.getInt(cur.getColumnIndex(KEY_ID)) + " and "
					+ KEY_RECURRENT + "=1 and " + KEY_DATE + "<"
					+ System.currentTimeMillis(), null, null, null, null, null);
			// Only recurring rows that started before now are read, since later ones have no
			// occurrence yet.
			cur2.moveToFirst();
			while (!cur2.isAfterLast()) {
				long datedebut = cur2.getLong(cur2.getColumnIndex(KEY_DATE));
				long Nrecurr;
				long datefin = cur2.getLong(cur2
						.getColumnIndex(KEY_DATEFINRECURR));
				int frequence = cur2.getInt(cur2.getColumnIndex(KEY_FREQUENCE));
				int unitefrequence = cur2.getInt(cur2
						.getColumnIndex(KEY_UNITEFREQ));
				// datefin is -1 for an open-ended recurrence; otherwise the earlier of the end and
				// now bounds the count.
				if (datefin != -1) {
					Nrecurr = nombrerecurrence(
							datedebut,
							datedebut,
							(datefin < System.currentTimeMillis()) ? datefin
									: System.currentTimeMillis(),
									unitefrequence, frequence);
				} else {
					Nrecurr = nombrerecurrence(datedebut, datedebut,
							System.currentTimeMillis(), unitefrequence,
							frequence);
				}
				valtotale += (cur2.getDouble(0) * Nrecurr);
				cur2.moveToNext();
			}
			cur2.close();
			compte.setValactuelle(valtotale);
			comptes.add(compte);
			cur.moveToNext();
		}
		cur.close();
		return comptes;
	}
	
	/**
	 * The same accounts without the balance queries, for callers that only need ids, names and
	 * start values.
	 */
	public List<Compte> listComptesNoValActuelle() {
		Cursor cur = mDb.query(TABLE_COMPTE, new String[] { KEY_ID, KEY_NOM,
				KEY_VALDEPART }, null, null, null, null, null, null);
		List<Compte> comptes = new ArrayList<Compte>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			Compte compte = new Compte();
			compte.setNom(cur.getString(cur.getColumnIndex(KEY_NOM)));
			compte.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
			compte.setValDepart(cur.getDouble(cur.getColumnIndex(KEY_VALDEPART)));
			comptes.add(compte);
			cur.moveToNext();
		}
		cur.close();
		return comptes;
	}

	/**
	 * Lists transactions newest first. Type -1 returns expenses joined with their budget's name;
	 * the inner join leaves out expenses whose idbudget matches no budget. Type 1 returns income.
	 * Both exclude transfer halves. Any other value returns every row, transfer halves included.
	 */
	public List<Transaction> listTransactions(int type) {
		Cursor cur;
		if (type == TRANSACTION_TYPE_DEPENSE) {
			String select = "select t."
					+ KEY_NOM
					+ ", b."
					+ KEY_NOM
					+ " as "
					+ KEY_NOMBUDGET
					+ ", t."
					+ KEY_ID
					+ ", "
					+ KEY_DATE
					+ ", t."
					+ KEY_MONTANT
					+ ", "
					+ KEY_TYPE
					+ ", "
					+ KEY_IDBUDGET
					+ ", "
					+ KEY_IDCOMPTE
					+ ", "
					+ KEY_RECURRENT
					+ ", "
					+ KEY_FREQUENCE
					+ ", "
					+ KEY_UNITEFREQ
					+ ", "
					+ KEY_DATEFINRECURR
					+ ", "
					+ KEY_IDTRANSFERT
					+ " from "
					+ TABLE_TRANSACTION
					+ " t join "
					+ TABLE_BUDGET
					+ " b on t."
					+ KEY_IDBUDGET
					+ "=b."
					+ KEY_ID
					+ " where "
					+ KEY_TYPE
					+ "=" + type + " and " + KEY_IDTRANSFERT + " is null " + " order by " + KEY_DATE + " DESC;";
			cur = mDb.rawQuery(select, null);
		} else if (type == TRANSACTION_TYPE_REVENU) {
			cur = mDb.query(TABLE_TRANSACTION, new String[] { KEY_ID, KEY_NOM,
					KEY_DATE, KEY_MONTANT, KEY_TYPE, KEY_IDBUDGET, KEY_IDCOMPTE,
					KEY_RECURRENT, KEY_FREQUENCE, KEY_UNITEFREQ,
					KEY_DATEFINRECURR, KEY_IDTRANSFERT }, KEY_TYPE + "="
					+ type + " and " + KEY_IDTRANSFERT + " is null", null,
					null, null, KEY_DATE + " DESC", null);
		} else {
			cur = mDb.query(TABLE_TRANSACTION, new String[] { KEY_ID, KEY_NOM,
					KEY_DATE, KEY_MONTANT, KEY_TYPE, KEY_IDBUDGET, KEY_IDCOMPTE,
					KEY_RECURRENT, KEY_FREQUENCE, KEY_UNITEFREQ,
					KEY_DATEFINRECURR, KEY_IDTRANSFERT }, null, null, null,
					null, KEY_DATE + " DESC", null);
		}

		List<Transaction> transactions = new ArrayList<Transaction>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			Transaction transaction = new Transaction();
			transaction.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
			transaction.setNom(cur.getString(cur.getColumnIndex(KEY_NOM)));
			Calendar calendar = new GregorianCalendar(defaultTimeZone);
			calendar.setTimeInMillis(cur.getLong(cur.getColumnIndex(KEY_DATE)));
			transaction.setDate(calendar);
			transaction.setType(cur.getInt(cur.getColumnIndex(KEY_TYPE)));
			// Only the joined query has the nombudget column, so the name is read only for type
			// -1. Expense rows from the unfiltered query still get their budget id.
			if (type == TRANSACTION_TYPE_DEPENSE) {
				transaction.setIdBudget(cur.getInt(cur
						.getColumnIndex(KEY_IDBUDGET)));
				transaction.setNomBudgetDTF(cur.getString(cur
						.getColumnIndex(KEY_NOMBUDGET)));
			} else if (cur.getInt(cur.getColumnIndex(KEY_TYPE)) == TRANSACTION_TYPE_DEPENSE) {
				transaction.setIdBudget(cur.getInt(cur
						.getColumnIndex(KEY_IDBUDGET)));

			}
			transaction.setIdCompte(cur.getInt(cur.getColumnIndex(KEY_IDCOMPTE)));
			transaction.setRecurrent(cur.getInt(cur
					.getColumnIndex(KEY_RECURRENT)) > 0);
			transaction.setFrequence(cur.getInt(cur
					.getColumnIndex(KEY_FREQUENCE)));
			transaction.setUniteFrequence(cur.getInt(cur
					.getColumnIndex(KEY_UNITEFREQ)));
			transaction.setMontant(cur.getDouble(cur
					.getColumnIndex(KEY_MONTANT)));
			if (!cur.isNull(cur.getColumnIndex(KEY_IDTRANSFERT)))
				transaction.setIdtransfert(cur.getInt(cur
						.getColumnIndex(KEY_IDTRANSFERT)));
			if (cur.getLong(cur.getColumnIndex(KEY_DATEFINRECURR)) != -1) {
				Calendar datefinrecurr = new GregorianCalendar(defaultTimeZone);
				datefinrecurr.setTimeInMillis(cur.getLong(cur
						.getColumnIndex(KEY_DATEFINRECURR)));
				transaction.setDatefinrecurrence(datefinrecurr);
			}
			transactions.add(transaction);
			cur.moveToNext();
		}
		cur.close();
		return transactions;
	}

	/**
	 * Returns one Transfert per first half, newest first. Further queries fill in the second half
	 * and both account names; the first half's budget id is not read.
	 */
	public List<Transfert> listTransferts() {
		// Selects first halves only: idtransfert is set and is not the second-half marker.
		Cursor cur = mDb.query(TABLE_TRANSACTION, new String[] { KEY_ID,
				KEY_NOM, KEY_DATE, KEY_MONTANT, KEY_TYPE, KEY_IDBUDGET,
				KEY_IDCOMPTE, KEY_RECURRENT, KEY_FREQUENCE, KEY_UNITEFREQ,
				KEY_DATEFINRECURR, KEY_IDTRANSFERT }, KEY_IDTRANSFERT
				+ " is not null and " + KEY_IDTRANSFERT + "!="
				+ TRANSFERT_SECOND_TRANSACTION, null, null, null, KEY_DATE
				+ " DESC", null);

		List<Transfert> listtransferts = new ArrayList<Transfert>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			Transaction firsttransaction = new Transaction();
			firsttransaction.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
			firsttransaction.setNom(cur.getString(cur.getColumnIndex(KEY_NOM)));
			Calendar calendar = new GregorianCalendar(defaultTimeZone);
			calendar.setTimeInMillis(cur.getLong(cur.getColumnIndex(KEY_DATE)));
			firsttransaction.setDate(calendar);
			firsttransaction.setType(cur.getInt(cur.getColumnIndex(KEY_TYPE)));
			firsttransaction.setIdCompte(cur.getInt(cur
					.getColumnIndex(KEY_IDCOMPTE)));
			firsttransaction.setRecurrent(cur.getInt(cur
					.getColumnIndex(KEY_RECURRENT)) > 0);
			firsttransaction.setFrequence(cur.getInt(cur
					.getColumnIndex(KEY_FREQUENCE)));
			firsttransaction.setUniteFrequence(cur.getInt(cur
					.getColumnIndex(KEY_UNITEFREQ)));
			firsttransaction.setMontant(cur.getDouble(cur
					.getColumnIndex(KEY_MONTANT)));
			// The query's condition guarantees this column is not NULL for these rows, so it is
			// read directly.
			firsttransaction.setIdtransfert(cur.getInt(cur
					.getColumnIndex(KEY_IDTRANSFERT)));
			if (cur.getLong(cur.getColumnIndex(KEY_DATEFINRECURR)) != -1) {
				Calendar datefinrecurr = new GregorianCalendar(defaultTimeZone);
				datefinrecurr.setTimeInMillis(cur.getLong(cur
						.getColumnIndex(KEY_DATEFINRECURR)));
				firsttransaction.setDatefinrecurrence(datefinrecurr);
			}
			// The partner and both accounts must exist, because each lookup result is used without
			// a check.
			Transaction secondtransaction = findTransactionbyId(firsttransaction
					.getIdtransfert());
			Transfert transfert = new Transfert();
			transfert.setFromaccount(findComptebyId(
					firsttransaction.getIdCompte()).getNom());
			transfert.setToaccount(findComptebyId(
					secondtransaction.getIdCompte()).getNom());
			transfert.setFirstTransaction(firsttransaction);
			transfert.setSecondTransaction(secondtransaction);
			listtransferts.add(transfert);
			cur.moveToNext();
		}
		cur.close();
		return listtransferts;
	}

	/**
	 * Returns false only when the stored locale equals the current one. A different locale is
	 * stored and true is returned, so each change is reported once. A missing row or table is
	 * created with the current locale and also returns true.
	 */
	public boolean localehaschanged() {
		if (tableexists(TABLE_LOCALE)) {
			Cursor cur = mDb.query(TABLE_LOCALE, new String[] { KEY_LOCALE },
					null, null, null, null, null, null);
			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				// Langue changée
				if (!(cur.getString(0).equals(Locale.getDefault().toString()))) {
					// Locale.toString combines language and country, such as fr_FR, so a change in
					// either counts as a change.
					ContentValues cv = new ContentValues();
					cv.put(KEY_LOCALE, Locale.getDefault().toString());
					mDb.update(TABLE_LOCALE, cv, KEY_ID + "=1", null);
					cur.close();
					return true;
				} else {
					cur.close();
					return false;
				}
			} else {
				cur.close();
				// premier lancement
				ContentValues cv = new ContentValues();
				cv.put(KEY_ID, 1);
				cv.put(KEY_LOCALE, Locale.getDefault().toString());
				mDb.insert(TABLE_LOCALE, null, cv);
				return true;
			}
		} else {
			mDb.execSQL(CREATE_TABLE_LOCALE);
			ContentValues cv = new ContentValues();
			cv.put(KEY_ID, 1);
			cv.put(KEY_LOCALE, Locale.getDefault().toString());
			mDb.insert(TABLE_LOCALE, null, cv);
			return true;
		}
	}

	/**
	 * Reassigns every transaction of one budget to another, whatever its type, and leaves both
	 * budget rows in place.
	 */
	public void muterTransactionsBudgets(int idBudgetFrom, int idBudgetTo) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_IDBUDGET, idBudgetTo);
		mDb.update(TABLE_TRANSACTION, cv, KEY_IDBUDGET + "=" + idBudgetFrom,
				null);

	}

	/**
	 * Adds the idtransfert column to databases created before it existed. Running it again changes
	 * nothing.
	 */
	public void newVersionFeatures() {
		// Transferts
		Cursor cur = mDb.query(TABLE_TRANSACTION, null, null, null, null, null,
				null, null);
		// A query with null columns returns every column, and getColumnIndex gives -1 for a column
		// the cursor lacks.
		if ((cur.getColumnIndex(KEY_IDTRANSFERT) == -1)) {
			mDb.execSQL("alter table " + TABLE_TRANSACTION + " add column "
					+ KEY_IDTRANSFERT + " integer;");
		}
		cur.close();
	}

	/**
	 * getWritableDatabase may run onCreate or onUpgrade on its first call, and it throws if the
	 * database cannot be opened.
	 */
	public DBhelper open() throws SQLException {
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Rebuilds the schema on the open connection, deleting all user data and reseeding default
	 * budgets, currencies, the locale row and the version row.
	 */
	public void Reset() {
		mDbHelper.onUpgrade(mDb, DATABASE_VERSION, DATABASE_VERSION);
	}

	/**
	 * type must be TRANSACTION_TYPE_REVENU or TRANSACTION_TYPE_DEPENSE; no cursor is opened for
	 * any other value. Single quotes are doubled for the SQL literal, while % and _ in nom still
	 * act as LIKE wildcards. Returns null if task is cancelled while rows are read.
	 */
	public List<Transaction> searchTransactionByName(String nom, int type,
			AsyncTask task) {
		nom = nom.replace("'", "''");
		Cursor cur = null;
		switch (type) {
		case TRANSACTION_TYPE_REVENU:
			// Substring match: the name is wrapped in % on both sides, so any transaction whose
			// name contains it is found.
			cur = mDb.query(TABLE_TRANSACTION, new String[] { KEY_ID, KEY_NOM,
					KEY_DATE, KEY_MONTANT, KEY_TYPE, KEY_IDBUDGET, KEY_IDCOMPTE,
					KEY_RECURRENT, KEY_FREQUENCE, KEY_UNITEFREQ,
					KEY_DATEFINRECURR, KEY_IDTRANSFERT }, KEY_TYPE + "="
					+ type + " and " + KEY_IDTRANSFERT + " is null " + " and "
					+ KEY_NOM + " like '%" + nom + "%' ", null, null, null,
					KEY_DATE + " DESC", null);
			break;
		case TRANSACTION_TYPE_DEPENSE:
			// Uses the same budget join as listTransactions, so expenses without a matching budget
			// are not found.
			String select = "select t."
					+ KEY_NOM
					+ ", b."
					+ KEY_NOM
					+ " as "
					+ KEY_NOMBUDGET
					+ ", t."
					+ KEY_ID
					+ ", "
					+ KEY_DATE
					+ ", t."
					+ KEY_MONTANT
					+ ", "
					+ KEY_TYPE
					+ ", "
					+ KEY_IDBUDGET
					+ ", "
					+ KEY_IDCOMPTE
					+ ", "
					+ KEY_RECURRENT
					+ ", "
					+ KEY_FREQUENCE
					+ ", "
					+ KEY_UNITEFREQ
					+ ", "
					+ KEY_DATEFINRECURR
					+ ", "
					+ KEY_IDTRANSFERT
					+ " from "
					+ TABLE_TRANSACTION
					+ " t join "
					+ TABLE_BUDGET
					+ " b on t."
					+ KEY_IDBUDGET
					+ "=b."
					+ KEY_ID
					+ " where "
					+ KEY_TYPE
					+ "="
					+ type
					+ " and "
					+ KEY_IDTRANSFERT
					+ " is null "
					+ " and t."
					+ KEY_NOM
					+ " like '%"
					+ nom
					+ "%' "
					+ " order by "
					+ KEY_DATE + " DESC;";
			cur = mDb.rawQuery(select, null);

			break;

		default:
			break;
		}

		List<Transaction> listTransactions = new ArrayList<Transaction>();

		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			// Breaking instead of returning lets cur.close() below still run before null is
			// returned.
			if (task != null && task.isCancelled()) {
				listTransactions = null;
				break;
			}
			Transaction transaction = new Transaction();
			transaction.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
			transaction.setNom(cur.getString(cur.getColumnIndex(KEY_NOM)));
			Calendar calendar = new GregorianCalendar(defaultTimeZone);
			calendar.setTimeInMillis(cur.getLong(cur.getColumnIndex(KEY_DATE)));
			transaction.setDate(calendar);
			transaction.setType(cur.getInt(cur.getColumnIndex(KEY_TYPE)));
			if (type == TRANSACTION_TYPE_DEPENSE) {
				transaction.setIdBudget(cur.getInt(cur
						.getColumnIndex(KEY_IDBUDGET)));
				transaction.setNomBudgetDTF(cur.getString(cur
						.getColumnIndex(KEY_NOMBUDGET)));
			} else if (cur.getInt(cur.getColumnIndex(KEY_TYPE)) == TRANSACTION_TYPE_DEPENSE) {
				transaction.setIdBudget(cur.getInt(cur
						.getColumnIndex(KEY_IDBUDGET)));

			}
			transaction.setIdCompte(cur.getInt(cur.getColumnIndex(KEY_IDCOMPTE)));
			transaction.setRecurrent(cur.getInt(cur
					.getColumnIndex(KEY_RECURRENT)) > 0);
			transaction.setFrequence(cur.getInt(cur
					.getColumnIndex(KEY_FREQUENCE)));
			transaction.setUniteFrequence(cur.getInt(cur
					.getColumnIndex(KEY_UNITEFREQ)));
			transaction.setMontant(cur.getDouble(cur
					.getColumnIndex(KEY_MONTANT)));
			if (!cur.isNull(cur.getColumnIndex(KEY_IDTRANSFERT)))
				transaction.setIdtransfert(cur.getInt(cur
						.getColumnIndex(KEY_IDTRANSFERT)));
			if (cur.getLong(cur.getColumnIndex(KEY_DATEFINRECURR)) != -1) {
				Calendar datefinrecurr = new GregorianCalendar(defaultTimeZone);
				datefinrecurr.setTimeInMillis(cur.getLong(cur
						.getColumnIndex(KEY_DATEFINRECURR)));
				transaction.setDatefinrecurrence(datefinrecurr);
			}
			listTransactions.add(transaction);
			cur.moveToNext();
		}
		cur.close();
		return listTransactions;
	}

	public DBhelper setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
		return this;
	}

	/**
	 * Looks the name up in sqlite_master. Within this class it is called with TABLE_LOCALE and
	 * TABLE_VERSION.
	 */
	public boolean tableexists(String tablename) {
		Cursor cur = mDb.query("sqlite_master", new String[] { "name" },
				"type='table' AND name='" + tablename + "'", null, null, null,
				null, null);
		boolean result = false;
		if (cur.getCount() > 0) {
			result = true;
		}
		cur.close();
		return result;
	}

	/**
	 * Default budgets are matched to R.array.budgets by id: entry i is budget i + 1. When the
	 * array has more entries than there are stored default budgets, the extra entries are
	 * inserted; a user budget holding one of their ids first moves to a new id with its
	 * transactions. Then every default budget is renamed to the current locale's string.
	 */
	public void updatebudgetlocale() {
		String[] budgets = mCtx.getResources().getStringArray(R.array.budgets);
		// onCreate stores how many default budgets it inserted. A database without that count
		// falls back on ALL_BUDGETS, which counts every budget, user budgets included.
		int budgetssize = PreferenceManager.getDefaultSharedPreferences(mCtx).getInt(
				PREF_BUDGETSDEFAUT, listBudgets(ALL_BUDGETS).size());
		int i;
		if (budgets.length > budgetssize) {
			for (i = budgetssize; i < budgets.length; i++) {
				// Example with a stored count of 10 and 12 names: ids 11 and 12 are checked. A
				// user budget at id 11 is deleted, then reinserted under a new autoincrement id,
				// say 15, and its transactions move from 11 to 15 before the new default name
				// takes id 11.
				Budget budgetperso = findBudgetbyId(i + 1);
				if (budgetperso != null) {
					// The delete must come first: addorupdateBudget looks budgets up by name, and
					// would otherwise find this same row and keep id 11.
					mDb.delete(TABLE_BUDGET, KEY_ID + "=?", new String[] { String.valueOf(i + 1) });
					budgetperso.setId(-1);
					muterTransactionsBudgets(i + 1, addorupdateBudget(budgetperso));
				}
				ContentValues cv = new ContentValues();
				cv.put(KEY_ID, i + 1);
				cv.put(KEY_NOM, budgets[i]);
				cv.put(KEY_MONTANT, 0);
				cv.put(KEY_ACTIF, 0);
				mDb.insert(TABLE_BUDGET, null, cv);
			}
			// The stored count only ever grows here, so these ids are not checked again on later
			// calls with the same array.
			PreferenceManager.getDefaultSharedPreferences(mCtx).edit()
					.putInt(PREF_BUDGETSDEFAUT, budgets.length).commit();
		}
		// Renames ids 1..n to the current locale's strings, whether or not the count changed.
		for (i = 0; i < budgets.length; i++) {
			int id = i + 1;
			ContentValues cv = new ContentValues();
			cv.put(KEY_NOM, budgets[i]);
			mDb.update(TABLE_BUDGET, cv, KEY_ID + "=" + id, null);
		}

	}

	/**
	 * Returns true when the installed version code is higher than the stored one, and stores the
	 * new code. A missing row or table is created and also returns true. An equal or lower
	 * installed code returns false and leaves the stored value. If the package lookup fails, the
	 * code compared is 0.
	 */
	public boolean versionhaschanged() {
		int versionCode = 0;
		try {
			versionCode = mCtx.getPackageManager().getPackageInfo(
					mCtx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (tableexists(TABLE_VERSION)) {
			Cursor cur = mDb.query(TABLE_VERSION, new String[] { KEY_VERSION },
					null, null, null, null, null, null);
			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				// Version changée
				if ((cur.getInt(0) < versionCode)) {
					ContentValues cv = new ContentValues();
					cv.put(KEY_VERSION, versionCode);
					mDb.update(TABLE_VERSION, cv, KEY_ID + "=1", null);
					cur.close();
					return true;
				} else {
					cur.close();
					return false;
				}
			} else {
				cur.close();
				// premier lancement
				ContentValues cv = new ContentValues();
				cv.put(KEY_ID, 1);
				cv.put(KEY_VERSION, versionCode);
				mDb.insert(TABLE_VERSION, null, cv);
				return true;
			}
		} else {
			mDb.execSQL(CREATE_TABLE_VERSION);
			ContentValues cv = new ContentValues();
			cv.put(KEY_ID, 1);
			cv.put(KEY_VERSION, versionCode);
			mDb.insert(TABLE_VERSION, null, cv);
			return true;
		}
	}

	/**
	 * First day of the month of the budget's earliest transaction of any type, or null when it has
	 * none. The limit of 1 reads only that row.
	 */
	private Calendar getMonthFirstTransactionBudget(int idbudget) {
		Cursor cur = mDb.query(TABLE_TRANSACTION, new String[] { KEY_DATE },
				KEY_IDBUDGET + "=" + idbudget, null, null, null, KEY_DATE
				+ " ASC", "1");
		cur.moveToFirst();
		Calendar date = null;
		if (!cur.isAfterLast()) {
			Calendar date1 = new GregorianCalendar(defaultTimeZone);
			date1.setTimeInMillis(cur.getLong(cur.getColumnIndex(KEY_DATE)));
			// GregorianCalendar(year, month, 1) gives midnight on the 1st in the JVM's current
			// default zone.
			date = new GregorianCalendar(date1.get(Calendar.YEAR),
					date1.get(Calendar.MONTH), 1);
		}
		cur.close();
		return date;
	}

	/**
	 * The account counterpart of getMonthFirstTransactionBudget, returning null when the account
	 * has no transactions.
	 */
	private Calendar getMonthFirstTransactionCompte(int idcompte) {
		Cursor cur = mDb.query(TABLE_TRANSACTION, new String[] { KEY_DATE },
				KEY_IDCOMPTE + "=" + idcompte, null, null, null, KEY_DATE
				+ " ASC", "1");
		cur.moveToFirst();
		Calendar date = null;
		if (!cur.isAfterLast()) {
			Calendar date1 = new GregorianCalendar(defaultTimeZone);
			date1.setTimeInMillis(cur.getLong(cur.getColumnIndex(KEY_DATE)));
			date = new GregorianCalendar(date1.get(Calendar.YEAR),
					date1.get(Calendar.MONTH), 1);
		}
		cur.close();
		return date;
	}

	/**
	 * Expense rows of one budget, newest first. idtransfert is not read, so transfer links are
	 * absent from the results.
	 */
	@Deprecated
	private List<Transaction> listTransactionsBudget(int idbudget) {
		Cursor cur = mDb.query(TABLE_TRANSACTION, new String[] { KEY_ID,
				KEY_NOM, KEY_DATE, KEY_MONTANT, KEY_TYPE, KEY_IDBUDGET,
				KEY_IDCOMPTE, KEY_RECURRENT, KEY_FREQUENCE, KEY_UNITEFREQ,
				KEY_DATEFINRECURR }, KEY_TYPE + "=" + TRANSACTION_TYPE_DEPENSE
				+ " and " + KEY_IDBUDGET + "=" + idbudget, null, null, null,
				KEY_DATE + " DESC", null);
		List<Transaction> transactions = new ArrayList<Transaction>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			Transaction transaction = new Transaction();
			transaction.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
			transaction.setNom(cur.getString(cur.getColumnIndex(KEY_NOM)));
			Calendar calendar = new GregorianCalendar(defaultTimeZone);
			calendar.setTimeInMillis(cur.getLong(cur.getColumnIndex(KEY_DATE)));
			transaction.setDate(calendar);
			transaction.setType(cur.getInt(cur.getColumnIndex(KEY_TYPE)));
			if (cur.getInt(cur.getColumnIndex(KEY_TYPE)) == TRANSACTION_TYPE_DEPENSE) {
				transaction.setIdBudget(cur.getInt(cur
						.getColumnIndex(KEY_IDBUDGET)));
			}
			transaction.setIdCompte(cur.getInt(cur.getColumnIndex(KEY_IDCOMPTE)));
			transaction.setRecurrent(cur.getInt(cur
					.getColumnIndex(KEY_RECURRENT)) > 0);
			transaction.setFrequence(cur.getInt(cur
					.getColumnIndex(KEY_FREQUENCE)));
			transaction.setUniteFrequence(cur.getInt(cur
					.getColumnIndex(KEY_UNITEFREQ)));
			transaction.setMontant(cur.getDouble(cur
					.getColumnIndex(KEY_MONTANT)));
			if (cur.getLong(cur.getColumnIndex(KEY_DATEFINRECURR)) != -1) {
				Calendar datefinrecurr = new GregorianCalendar(defaultTimeZone);
				datefinrecurr.setTimeInMillis(cur.getLong(cur
						.getColumnIndex(KEY_DATEFINRECURR)));
				transaction.setDatefinrecurrence(datefinrecurr);
			}
			transactions.add(transaction);
			cur.moveToNext();
		}
		cur.close();
		return transactions;
	}

	/**
	 * Rows of the budget dated strictly between mois and one month later, plus all its recurring
	 * rows whatever their date or type, newest first. getRapportBudgetMois expands the recurring
	 * ones.
	 */
	private List<Transaction> listTransactionsBudgetMois(Calendar mois,
			int idbudget) {
		long datedebut = mois.getTimeInMillis();
		Calendar tmp = (Calendar) mois.clone();
		tmp.add(Calendar.MONTH, 1);
		long datefin = tmp.getTimeInMillis();
		Cursor cur = mDb.query(TABLE_TRANSACTION, new String[] { KEY_ID,
				KEY_NOM, KEY_DATE, KEY_MONTANT, KEY_TYPE, KEY_IDBUDGET,
				KEY_IDCOMPTE, KEY_RECURRENT, KEY_FREQUENCE, KEY_UNITEFREQ,
				KEY_DATEFINRECURR }, KEY_IDBUDGET + "=" + idbudget + " and ("
				+ "(" + KEY_DATE + "<" + datefin + " and " + KEY_DATE + ">"
				+ datedebut + ")" + " or (" + KEY_RECURRENT + "=1))", null,
				null, null, KEY_DATE + " DESC", null);
		List<Transaction> transactions = new ArrayList<Transaction>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			Transaction transaction = new Transaction();
			transaction.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
			transaction.setNom(cur.getString(cur.getColumnIndex(KEY_NOM)));
			Calendar calendar = new GregorianCalendar(defaultTimeZone);
			calendar.setTimeInMillis(cur.getLong(cur.getColumnIndex(KEY_DATE)));
			transaction.setDate(calendar);
			transaction.setType(cur.getInt(cur.getColumnIndex(KEY_TYPE)));
			if (cur.getInt(cur.getColumnIndex(KEY_TYPE)) == TRANSACTION_TYPE_DEPENSE) {
				transaction.setIdBudget(cur.getInt(cur
						.getColumnIndex(KEY_IDBUDGET)));
			}
			transaction.setIdCompte(cur.getInt(cur.getColumnIndex(KEY_IDCOMPTE)));
			transaction.setRecurrent(cur.getInt(cur
					.getColumnIndex(KEY_RECURRENT)) > 0);
			transaction.setFrequence(cur.getInt(cur
					.getColumnIndex(KEY_FREQUENCE)));
			transaction.setUniteFrequence(cur.getInt(cur
					.getColumnIndex(KEY_UNITEFREQ)));
			transaction.setMontant(cur.getDouble(cur
					.getColumnIndex(KEY_MONTANT)));
			if (cur.getLong(cur.getColumnIndex(KEY_DATEFINRECURR)) != -1) {
				Calendar datefinrecurr = new GregorianCalendar(defaultTimeZone);
				datefinrecurr.setTimeInMillis(cur.getLong(cur
						.getColumnIndex(KEY_DATEFINRECURR)));
				transaction.setDatefinrecurrence(datefinrecurr);
			}
			transactions.add(transaction);
			cur.moveToNext();
		}
		cur.close();
		return transactions;
	}

	/**
	 * Every row of the account, transfer halves included, newest first; idtransfert is not read.
	 */
	@SuppressWarnings("unused")
	@Deprecated
	private List<Transaction> listTransactionsCompte(int idcompte) {
		Cursor cur = mDb.query(TABLE_TRANSACTION, new String[] { KEY_ID,
				KEY_NOM, KEY_DATE, KEY_MONTANT, KEY_TYPE, KEY_IDBUDGET,
				KEY_IDCOMPTE, KEY_RECURRENT, KEY_FREQUENCE, KEY_UNITEFREQ,
				KEY_DATEFINRECURR }, KEY_IDCOMPTE + "=" + idcompte, null, null,
				null, KEY_DATE + " DESC", null);

		List<Transaction> transactions = new ArrayList<Transaction>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			Transaction transaction = new Transaction();
			transaction.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
			transaction.setNom(cur.getString(cur.getColumnIndex(KEY_NOM)));
			Calendar calendar = new GregorianCalendar(defaultTimeZone);
			calendar.setTimeInMillis(cur.getLong(cur.getColumnIndex(KEY_DATE)));
			transaction.setDate(calendar);
			transaction.setType(cur.getInt(cur.getColumnIndex(KEY_TYPE)));
			if (cur.getInt(cur.getColumnIndex(KEY_TYPE)) == TRANSACTION_TYPE_DEPENSE) {
				transaction.setIdBudget(cur.getInt(cur
						.getColumnIndex(KEY_IDBUDGET)));
			}
			transaction.setIdCompte(cur.getInt(cur.getColumnIndex(KEY_IDCOMPTE)));
			transaction.setRecurrent(cur.getInt(cur
					.getColumnIndex(KEY_RECURRENT)) > 0);
			transaction.setFrequence(cur.getInt(cur
					.getColumnIndex(KEY_FREQUENCE)));
			transaction.setUniteFrequence(cur.getInt(cur
					.getColumnIndex(KEY_UNITEFREQ)));
			transaction.setMontant(cur.getDouble(cur
					.getColumnIndex(KEY_MONTANT)));
			if (cur.getLong(cur.getColumnIndex(KEY_DATEFINRECURR)) != -1) {
				Calendar datefinrecurr = new GregorianCalendar(defaultTimeZone);
				datefinrecurr.setTimeInMillis(cur.getLong(cur
						.getColumnIndex(KEY_DATEFINRECURR)));
				transaction.setDatefinrecurrence(datefinrecurr);
			}
			transactions.add(transaction);
			cur.moveToNext();
		}
		cur.close();
		return transactions;
	}

	/**
	 * The account counterpart of listTransactionsBudgetMois, with the same exclusive bounds and
	 * the same inclusion of all recurring rows.
	 */
	private List<Transaction> listTransactionsCompteMois(Calendar mois,
			int idcompte) {
		long datedebut = mois.getTimeInMillis();
		Calendar tmp = (Calendar) mois.clone();
		tmp.add(Calendar.MONTH, 1);
		long datefin = tmp.getTimeInMillis();
		Cursor cur = mDb.query(TABLE_TRANSACTION, new String[] { KEY_ID,
				KEY_NOM, KEY_DATE, KEY_MONTANT, KEY_TYPE, KEY_IDBUDGET,
				KEY_IDCOMPTE, KEY_RECURRENT, KEY_FREQUENCE, KEY_UNITEFREQ,
				KEY_DATEFINRECURR }, KEY_IDCOMPTE + "=" + idcompte + " and ("
				+ "(" + KEY_DATE + "<" + datefin + " and " + KEY_DATE + ">"
				+ datedebut + ")" + " or (" + KEY_RECURRENT + "=1))", null,
				null, null, KEY_DATE + " DESC", null);
		List<Transaction> transactions = new ArrayList<Transaction>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			Transaction transaction = new Transaction();
			transaction.setId(cur.getInt(cur.getColumnIndex(KEY_ID)));
			transaction.setNom(cur.getString(cur.getColumnIndex(KEY_NOM)));
			Calendar calendar = new GregorianCalendar(defaultTimeZone);
			calendar.setTimeInMillis(cur.getLong(cur.getColumnIndex(KEY_DATE)));
			transaction.setDate(calendar);
			transaction.setType(cur.getInt(cur.getColumnIndex(KEY_TYPE)));
			if (cur.getInt(cur.getColumnIndex(KEY_TYPE)) == TRANSACTION_TYPE_DEPENSE) {
				transaction.setIdBudget(cur.getInt(cur
						.getColumnIndex(KEY_IDBUDGET)));
			}
			transaction.setIdCompte(cur.getInt(cur.getColumnIndex(KEY_IDCOMPTE)));
			transaction.setRecurrent(cur.getInt(cur
					.getColumnIndex(KEY_RECURRENT)) > 0);
			transaction.setFrequence(cur.getInt(cur
					.getColumnIndex(KEY_FREQUENCE)));
			transaction.setUniteFrequence(cur.getInt(cur
					.getColumnIndex(KEY_UNITEFREQ)));
			transaction.setMontant(cur.getDouble(cur
					.getColumnIndex(KEY_MONTANT)));
			if (cur.getLong(cur.getColumnIndex(KEY_DATEFINRECURR)) != -1) {
				Calendar datefinrecurr = new GregorianCalendar(defaultTimeZone);
				datefinrecurr.setTimeInMillis(cur.getLong(cur
						.getColumnIndex(KEY_DATEFINRECURR)));
				transaction.setDatefinrecurrence(datefinrecurr);
			}
			transactions.add(transaction);
			cur.moveToNext();
		}
		cur.close();
		return transactions;
	}

	/**
	 * Counts occurrences at datedebut + k*frequence units, k from 0, that fall at or after
	 * periodedebut and strictly before periodefin. Each is recomputed from datedebut, which keeps
	 * the day of month. Example: monthly from 15 January over 1 March to 20 April gives 15 March
	 * and 15 April, so 2. The loop advances only if frequence is positive.
	 */
	private long nombrerecurrence(long datedebut, long periodedebut,
			long periodefin, int unitefrequence, int frequence) {
		Calendar cal1 = new GregorianCalendar(defaultTimeZone);
		cal1.setTimeInMillis(datedebut);
		Calendar cal2 = new GregorianCalendar(defaultTimeZone);
		cal2.setTimeInMillis(periodedebut);
		Calendar cal3 = new GregorianCalendar(defaultTimeZone);
		cal3.setTimeInMillis(periodefin);

		int i = 0;
		long counter = 0;
		// Tant qu'il reste au moins une occurence avant la date de fin
		// (et donc par la meme occasion une occurence après datedebut)
		while (cal1.before(cal3)) {

			if (!cal1.before(cal2)) {
				++counter;
			}
			++i;
			cal1.setTimeInMillis(datedebut);
			cal1.add(unitefrequence, frequence * i);
		}
		return counter;
	}

	/**
	 * Signed expense total of a budget for the month starting at mois, up to the earlier of one
	 * month later and now. It adds non-recurring rows in [start, end) to recurring rows times
	 * their occurrences in that range. Expenses carry type -1, so expenses of 20 and 30 give -50,
	 * which the report methods negate.
	 */
	private double totalBudget(Calendar mois, int idbudget) {

		long datedebutT = mois.getTimeInMillis();
		Calendar tmp = new GregorianCalendar(defaultTimeZone);
		tmp.setTimeInMillis(mois.getTimeInMillis());
		tmp.add(Calendar.MONTH, 1);
		long datefinT;
		// Capping at now keeps future-dated rows and future occurrences out of the month in
		// progress.
		if (tmp.getTimeInMillis() < System.currentTimeMillis()) {
			datefinT = tmp.getTimeInMillis();
		} else {
			datefinT = System.currentTimeMillis();
		}
		Cursor cur2 = mDb.query(TABLE_TRANSACTION, new String[] { "sum("
				+ KEY_MONTANT + "*" + KEY_TYPE + ")" }, KEY_IDBUDGET + "="
				+ idbudget + " and " + KEY_RECURRENT + "=0 and " + KEY_TYPE
				+ "=" + TRANSACTION_TYPE_DEPENSE + " and " + KEY_DATE + "<"
				+ datefinT + " and " + KEY_DATE + ">=" + datedebutT, null,
				null, null, null, null);
		cur2.moveToFirst();

		double valsansrecurr = cur2.getDouble(0);
		cur2.close();
		// Transactions recurrentes
		cur2 = mDb.query(TABLE_TRANSACTION, new String[] { KEY_MONTANT + "*"
				+ KEY_TYPE, KEY_DATE, KEY_DATEFINRECURR, KEY_FREQUENCE,
				KEY_UNITEFREQ }, KEY_IDBUDGET + "=" + idbudget + " and "
				+ KEY_RECURRENT + "=1 and " + KEY_TYPE + "="
				+ TRANSACTION_TYPE_DEPENSE, null, null, null, null, null);
		// Every recurring expense of the budget is read; nombrerecurrence returns 0 for those with
		// no occurrence in the range.
		cur2.moveToFirst();
		double valtotale = valsansrecurr;
		while (!cur2.isAfterLast()) {
			long datedebut = cur2.getLong(cur2.getColumnIndex(KEY_DATE));
			long Nrecurr;
			long datefin = cur2.getLong(cur2.getColumnIndex(KEY_DATEFINRECURR));
			int frequence = cur2.getInt(cur2.getColumnIndex(KEY_FREQUENCE));
			int unitefrequence = cur2
					.getInt(cur2.getColumnIndex(KEY_UNITEFREQ));
			if (datefin == -1) {
				Nrecurr = nombrerecurrence(datedebut, datedebutT, datefinT,
						unitefrequence, frequence);
			} else {
				Nrecurr = nombrerecurrence(datedebut, datedebutT,
						(datefin < datefinT ? datefin : datefinT),
						unitefrequence, frequence);
			}
			valtotale += (cur2.getDouble(0) * Nrecurr);
			cur2.moveToNext();

		}
		cur2.close();
		return valtotale;
	}

	/**
	 * Signed total of one type for the month starting at mois, capped at now. It covers one
	 * account or, with ALL_ACCOUNTS, all accounts without transfer rows. Income comes out positive
	 * and expenses negative, so callers add the two to get the net change.
	 */
	private double totalCompteAuMois(Calendar mois, int type, int idcompte) {
		long datedebutT = mois.getTimeInMillis();
		Calendar tmp = (Calendar) mois.clone();
		tmp.add(Calendar.MONTH, 1);
		long datefinT;
		if (tmp.getTimeInMillis() < System.currentTimeMillis()) {
			datefinT = tmp.getTimeInMillis();
		} else {
			datefinT = System.currentTimeMillis();
		}

		Cursor cur2;
		if (idcompte != ALL_ACCOUNTS) {
			cur2 = mDb.query(TABLE_TRANSACTION, new String[] { "sum("
					+ KEY_MONTANT + "*" + KEY_TYPE + ")" }, KEY_IDCOMPTE + "="
					+ idcompte + " and " + KEY_RECURRENT + "=0 and "
					+ KEY_TYPE + "=" + type + " and " + KEY_DATE + "<"
					+ datefinT + " and " + KEY_DATE + ">=" + datedebutT, null,
					null, null, null, null);
		} else {
			// Without an account filter, rows with an idtransfert are excluded, so both halves of
			// a transfer drop out.
			cur2 = mDb.query(TABLE_TRANSACTION, new String[] { "sum("
					+ KEY_MONTANT + "*" + KEY_TYPE + ")" }, KEY_RECURRENT
					+ "=0 and " + KEY_TYPE + "=" + type + " and " + KEY_DATE
					+ "<" + datefinT + " and " + KEY_DATE + ">=" + datedebutT
					+ " and " + KEY_IDTRANSFERT + " is null", null, null, null,
					null, null);
		}

		cur2.moveToFirst();

		double valsansrecurr = cur2.getDouble(0);
		cur2.close();
		// Compte recurrents
		if (idcompte != ALL_ACCOUNTS) {
			cur2 = mDb.query(
					TABLE_TRANSACTION,
					new String[] { KEY_MONTANT + "*" + KEY_TYPE, KEY_DATE,
							KEY_DATEFINRECURR, KEY_FREQUENCE, KEY_UNITEFREQ },
							KEY_IDCOMPTE + "=" + idcompte + " and "
									+ KEY_RECURRENT + "=1 and " + KEY_TYPE + "="
									+ type, null, null, null, null, null);
		} else {
			cur2 = mDb.query(
					TABLE_TRANSACTION,
					new String[] { KEY_MONTANT + "*" + KEY_TYPE, KEY_DATE,
							KEY_DATEFINRECURR, KEY_FREQUENCE, KEY_UNITEFREQ },
							KEY_RECURRENT + "=1 and " + KEY_TYPE + "=" + type + " and "
									+ KEY_IDTRANSFERT + " is null", null, null, null, null, null);
		}

		cur2.moveToFirst();
		double valtotale = valsansrecurr;
		while (!cur2.isAfterLast()) {
			long datedebut = cur2.getLong(cur2.getColumnIndex(KEY_DATE));
			long Nrecurr;
			long datefin = cur2.getLong(cur2.getColumnIndex(KEY_DATEFINRECURR));
			int frequence = cur2.getInt(cur2.getColumnIndex(KEY_FREQUENCE));
			int unitefrequence = cur2
					.getInt(cur2.getColumnIndex(KEY_UNITEFREQ));
			if (datefin == -1) {
				Nrecurr = nombrerecurrence(datedebut, datedebutT, datefinT,
						unitefrequence, frequence);
			} else {
				Nrecurr = nombrerecurrence(datedebut, datedebutT,
						(datefin < datefinT ? datefin : datefinT),
						unitefrequence, frequence);
			}
			valtotale += (cur2.getDouble(0) * Nrecurr);
			cur2.moveToNext();

		}
		cur2.close();
		return valtotale;
	}

	/**
	 * Account balance just before jusquadate, built from three parts: the start value, signed
	 * non-recurring rows before it, and each recurring row times its occurrences from its own
	 * start to the earlier of its end and jusquadate. This bound is not capped at now. The account
	 * must exist, because its start value is read without a row check.
	 */
	private double totalCompteDepuisDebut(Calendar jusquadate, int idcompte) {

		long datefinT = jusquadate.getTimeInMillis();

		Cursor cur = mDb.query(TABLE_COMPTE, new String[] { KEY_VALDEPART },
				KEY_ID + "=" + idcompte, null, null, null, null);
		cur.moveToFirst();
		double valtotale = cur.getDouble(0);
		cur.close();
		cur = mDb.query(TABLE_TRANSACTION, new String[] { "sum(" + KEY_MONTANT
				+ "*" + KEY_TYPE + ")" }, KEY_IDCOMPTE + "=" + idcompte
				+ " and " + KEY_RECURRENT + "=0 and " + KEY_DATE + "<"
				+ datefinT, null, null, null, null, null);
		cur.moveToFirst();
		valtotale += cur.getDouble(0);
		cur.close();

		// Transactions recurrentes
		cur = mDb.query(TABLE_TRANSACTION,
				new String[] { KEY_MONTANT + "*" + KEY_TYPE, KEY_DATE,
						KEY_DATEFINRECURR, KEY_FREQUENCE, KEY_UNITEFREQ },
						KEY_IDCOMPTE + "=" + idcompte + " and " + KEY_RECURRENT
						+ "=1", null, null, null, null, null);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			long datedebut = cur.getLong(cur.getColumnIndex(KEY_DATE));
			long Nrecurr;
			long datefin = cur.getLong(cur.getColumnIndex(KEY_DATEFINRECURR));
			int frequence = cur.getInt(cur.getColumnIndex(KEY_FREQUENCE));
			int unitefrequence = cur
					.getInt(cur.getColumnIndex(KEY_UNITEFREQ));
			if (datefin == -1) {
				// Using the row's own start as the period start counts every occurrence since it
				// began.
				Nrecurr = nombrerecurrence(datedebut, datedebut, datefinT,
						unitefrequence, frequence);
			} else {
				Nrecurr = nombrerecurrence(datedebut, datedebut,
						(datefin < datefinT ? datefin : datefinT),
						unitefrequence, frequence);
			}
			valtotale += (cur.getDouble(0) * Nrecurr);
			cur.moveToNext();
		}
		cur.close();
		return valtotale;
	}
}
