/*
 * Serves as the app's main screen. On creation it checks the database for a version or locale
 * change, then shows a four-row list that opens the accounts, budgets, transactions and statistics
 * screens, with an animated header. The options menu adds export, import, about and settings.
 * Export and import run as background tasks that each open their own DBhelper, write or read
 * MyMoney/MyMoney.csv on external storage, and report the outcome through toasts posted to the UI
 * thread. Each task sets up its storage state, date format and wait dialog in onPreExecute before
 * doInBackground uses them, and import reads the columns by the same indexes that export writes.
 */
package an.program.mymoney;

import an.program.mymoney.budgets.BudgetsActivity;
import an.program.mymoney.comptes.ComptesActivity;
import an.program.mymoney.model.Budget;
import an.program.mymoney.model.Compte;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transaction;
import an.program.mymoney.statistiques.StatistiquesActivity;
import an.program.mymoney.transactions.TransactionsActivity;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class MyMoneyActivity extends ListActivity {

	/**
	 * Option menu ids count up from Menu.FIRST; the switch in onOptionsItemSelected depends on
	 * them staying distinct.
	 */
	private static final int ABOUT_ID = Menu.FIRST;
	private static final int EXPORT_ID = Menu.FIRST+1;
	private static final int IMPORT_ID = Menu.FIRST+2;
	private static final int SETTINGS_ID = Menu.FIRST+3;

	/**
	 * Builds list rows from three parallel arrays indexed by row position. The row count comes
	 * from the menu array passed to super, so menudesc and icons must be at least as long or
	 * getView goes out of bounds.
	 */
	private class MenuAdapter extends ArrayAdapter<String> {
		String[] mMenu;
		String[] mMenudesc;
		int[] mIcons;

		public MenuAdapter(Context context, int textViewResourceId, String[] menu, String[] menudesc, int[] icons) {
			super(context, textViewResourceId, menu);
			this.mMenu = menu;
			this.mMenudesc = menudesc;
			this.mIcons = icons;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, and a new row is inflated only when none is offered;
			// all three fields are reset on every call, so stale content never shows.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(R.layout.mainlistrow, parent, false);
			}
			final TextView textViewMenu = (TextView) v.findViewById(R.id.menu);
			textViewMenu.setText(mMenu[position]);

			final TextView textViewMenudesc = (TextView) v.findViewById(R.id.menudesc);
			textViewMenudesc.setText(mMenudesc[position]);

			final ImageView imageViewIcon = (ImageView) v.findViewById(R.id.image);
			imageViewIcon.setImageResource(mIcons[position]);

			return v;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// sanity check, version upgrades, language changes
		DBhelper db = new DBhelper(this);
		db.open();
		// A version change takes precedence and also refreshes the budget locale, so both paths
		// run updatebudgetlocale. The database is closed again before any UI is built.
		if (db.versionhaschanged()) {
			// changing language moves stock budget names around language
			db.updatebudgetlocale();
			db.newVersionFeatures();
		} else if (db.localehaschanged())
			db.updatebudgetlocale();
		db.close();

		setContentView(R.layout.main);
		String[] menu = getResources().getStringArray(R.array.menuprincipal);
		String[] menudesc = getResources().getStringArray(R.array.menuprincipaldesc);
		// The icon order must match the order of the menuprincipal strings and of the intent array
		// below, because all three are indexed by the same position.
		setListAdapter(new MenuAdapter(this, android.R.layout.simple_list_item_2,
				menu, menudesc, new int[] {R.drawable.comptes, R.drawable.budgets,
				R.drawable.transactions, R.drawable.statistiques}));

		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Built once per listener and indexed by the clicked position: 0 accounts, 1 budgets,
			// 2 transactions, 3 statistics. A fifth list row would index past the array.
			Intent[] intent = {
					new Intent(MyMoneyActivity.this, ComptesActivity.class),
					new Intent(MyMoneyActivity.this, BudgetsActivity.class),
					new Intent(MyMoneyActivity.this, TransactionsActivity.class),
					new Intent(MyMoneyActivity.this, StatistiquesActivity.class)};
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				startActivity(intent[position]);
			}
		});

		// The alpha animation is added to the set and also set alone on the header icon. So the
		// icon only fades in, while headerapp gets the whole set and fades while sliding.
		final AnimationSet set = new AnimationSet(true);
		// Fade in logo
		AlphaAnimation animation = new AlphaAnimation(0.0f,1.0f);
		animation.setDuration(600);
		set.addAnimation(animation);
		final View headericon = findViewById(R.id.headericon);
		headericon.setAnimation(animation);
		// Slide-in from left textviews and other UI elements
		TranslateAnimation slidein = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				-1.0f,TranslateAnimation.RELATIVE_TO_SELF,0.0f,TranslateAnimation.RELATIVE_TO_SELF,0.0f,
				TranslateAnimation.RELATIVE_TO_SELF,0.0f);
		slidein.setDuration(500);
		set.addAnimation(slidein);
		final View headerapp = findViewById(R.id.headerapp);
		headerapp.setAnimation(set);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu optionmenu) {
		super.onCreateOptionsMenu(optionmenu);
		optionmenu.add(Menu.NONE, EXPORT_ID, Menu.NONE, R.string.exportfeature).setIcon(android.R.drawable.ic_menu_save);
		optionmenu.add(Menu.NONE, IMPORT_ID, Menu.NONE, R.string.importfeature).setIcon(android.R.drawable.ic_menu_upload);
		optionmenu.add(Menu.NONE, ABOUT_ID, Menu.NONE, R.string.about).setIcon(android.R.drawable.ic_menu_info_details);
		optionmenu.add(Menu.NONE, SETTINGS_ID, Menu.NONE, R.string.settings).setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the four handled ids; any other id is left to the superclass result.
		boolean result = true;
		switch (item.getItemId()) {
			case ABOUT_ID: {
				final Dialog aboutdialog = new Dialog(this);
				aboutdialog.setContentView(R.layout.about);
				aboutdialog.setTitle(R.string.about);
				// build About box
				PackageManager pm = this.getPackageManager();
				// If the package lookup fails, the version view keeps whatever text the about
				// layout gives it and the dialog still shows.
				try {
					PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(), 0);
					final TextView version = (TextView) aboutdialog.findViewById(R.id.version);
					version.setText(pinfo.versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				aboutdialog.show();
				break;
			}
			case EXPORT_ID: {
				ExportData aexportdata = new ExportData();
				aexportdata.execute();
				break;
			}
			case IMPORT_ID: {
				ImportData aimportdata = new ImportData();
				aimportdata.execute();
				break;
			}
			case SETTINGS_ID: {
				Intent intent = new Intent(this, MyMoneyPreferenceActivity.class);
				startActivity(intent);
				break;
			}
			default: {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	/**
	 * Writes every transaction, as one CSV row each, to external storage on a worker thread.
	 * Budgets and accounts are written by name and labels in the current language, which is what
	 * ImportData matches against.
	 */
	private class ExportData extends AsyncTask<Void, Void, Void> {
		private ProgressDialog waitDialog;
		private String state;
		private SimpleDateFormat sdf;
		private String[] unitefreq;
		// frequency unit codes, in the order of R.array.unitefreq
		private int[] unitefrequences = {Calendar.DATE, Calendar.MONTH, Calendar.YEAR};
		private DBhelper dBhelper;

		@Override
		protected Void doInBackground(Void... args) {
			// Writing needs the MEDIA_MOUNTED state; the read-only state that import accepts is
			// refused here. The state itself was captured in onPreExecute on the UI thread.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				dBhelper.open();
				List<Transaction> listtransactions = dBhelper.listTransactions(DBhelper.ALL_TRANSACTIONS);
				Iterator<Transaction> transactionsitr = listtransactions.iterator();
				CSVWriter w = null;
				try {
					File root = Environment.getExternalStorageDirectory();
					File dir = new File(root.getAbsolutePath()+"/MyMoney");
					// The mkdirs result is not checked; if the folder cannot be made, the
					// FileWriter throws, and the catch reports exportfail.
					dir.mkdirs();
					File file = new File(dir, "MyMoney.csv");
					w = new CSVWriter(new FileWriter(file));
					// The header row holds eleven columns, the same count as each data row; import
					// skips exactly this one line.
					String[] entries = {"ID", getResources().getString(R.string.type), getResources().getString(R.string.nom),
											getResources().getString(R.string.montant), getResources().getString(R.string.date),
											getResources().getString(R.string.budget), getResources().getString(R.string.compte),
											getResources().getString(R.string.recurrent), getResources().getString(R.string.frequence),
											getResources().getString(R.string.datefinrecurr), "ID_TRANSFER"};
					w.writeNext(entries);
					while (transactionsitr.hasNext()) {
						Transaction curtransaction = transactionsitr.next();
						String uniteF = "";
						// Maps the stored Calendar unit to its label by position, e.g.
						// Calendar.MONTH matches index 1 and yields unitefreq[1]; with no match
						// the label stays empty.
						for (int i=0;i<3;i++) {
							if (curtransaction.getUniteFrequence() == unitefrequences[i]) {
								uniteF = unitefreq[i];
								break;
							}
						}
						String[] transaction = new String[11];
						transaction[0] = String.valueOf(curtransaction.getId());
						transaction[1] = curtransaction.getType() == DBhelper.TRANSACTION_TYPE_DEPENSE ?
								getResources().getString(R.string.depenses) :
								getResources().getString(R.string.revenus);
						transaction[2] = curtransaction.getNom();
						// Writes the amount multiplied by the type code, so the sign in the file
						// follows that code. Import takes the absolute value and rebuilds
						// direction from the type column.
						transaction[3] = String.valueOf(curtransaction.getMontant()*curtransaction.getType());
						transaction[4] = sdf.format(curtransaction.getDate().getTime());
						// Each row does its own budget and account lookup by id so that names can
						// be written. A transaction without a budget gets an empty budget cell.
						transaction[5] = curtransaction.getIdBudget() != DBhelper.NO_BUDGET ?
								dBhelper.findBudgetbyId(curtransaction.getIdBudget()).getNom() : "";
						transaction[6] = dBhelper.findComptebyId(curtransaction.getIdCompte()).getNom();
						transaction[7] = curtransaction.isRecurrent() ?
								getResources().getString(R.string.yes) :
								getResources().getString(R.string.no);
						// Written as count, a space, then unit, e.g. frequency 2 with unit MONTH
						// gives "2 " + unitefreq[1]; import splits this back on the space.
						transaction[8] = curtransaction.isRecurrent() ?
								(curtransaction.getFrequence() + " " + uniteF) : "";
						transaction[9] = curtransaction.getDatefinrecurrence() != null ?
								sdf.format(curtransaction.getDatefinrecurrence().getTime()) : "";
						transaction[10] = curtransaction.getIdtransfert() != null ?
								String.valueOf(curtransaction.getIdtransfert()) : "";
						w.writeNext(transaction);
					}
					// The writer is closed here on success so the file is flushed before the
					// success toast is posted.
					w.close();

					// doInBackground runs off the UI thread, so every toast in the task is posted
					// through runOnUiThread.
					MyMoneyActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(MyMoneyActivity.this,
									getResources().getString(R.string.exportok) + " (MyMoney/MyMoney.csv)",
									Toast.LENGTH_LONG);
							toast.show();
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
					// The writer is closed on failure too, so the file is not left open.
					try { if (w != null) w.close(); } catch (IOException e) {}
					MyMoneyActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(MyMoneyActivity.this,
									getResources().getString(R.string.exportfail),
									Toast.LENGTH_LONG);
							toast.show();
						}
					});
				} finally {
					// Runs on success and on failure alike, so the helper opened at the top of the
					// mounted branch is always closed.
					dBhelper.close();
				}
			} else {
				MyMoneyActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(MyMoneyActivity.this,
								getResources().getString(R.string.noexternalstorage),
								Toast.LENGTH_SHORT);
						toast.show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void args) {
			// Only runs when the task finishes without cancellation; a cancel from the dialog
			// already dismisses the dialog itself.
			waitDialog.dismiss();
			super.onPostExecute(args);
		}

		@Override
		protected void onPreExecute() {
			// get external SD card state
			state = Environment.getExternalStorageState();
			// Dates use dd/MM/yyyy in DBhelper's default time zone, the same pattern and zone as
			// import, so a date written here parses back to the same day.
			sdf = new SimpleDateFormat("dd/MM/yyyy");
			sdf.setTimeZone(DBhelper.defaultTimeZone);
			unitefreq = getResources().getStringArray(R.array.unitefreq);
			// Takes the application context, so the helper does not hold the activity.
			dBhelper = new DBhelper(MyMoneyActivity.this.getApplicationContext());
			waitDialog = new ProgressDialog(MyMoneyActivity.this);
			waitDialog.setMessage(getResources().getString(R.string.waitplz));
			waitDialog.setIndeterminate(true);
			// Cancelling the dialog, e.g. with back, calls cancel(true) on the task, which asks
			// the running worker thread to stop.
			waitDialog.setCancelable(true);
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ExportData.this.cancel(true);
				}
			});
			waitDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Reads MyMoney.csv back into the database row by row inside one database transaction. Missing
	 * budgets and accounts are created by name, and the whole import stops at the first row that
	 * cannot be used.
	 */
	private class ImportData extends AsyncTask<Void, Void, Void> {
		private ProgressDialog waitDialog;
		private String state;
		private SimpleDateFormat sdf;
		private String[] unitefreq;
		// frequency unit codes, in the order of R.array.unitefreq
		private int[] unitefrequences = {Calendar.DATE, Calendar.MONTH, Calendar.YEAR};
		private DBhelper dBhelper;

		@Override
		protected Void doInBackground(Void... args) {
			// Reading only needs the card to be present, so the read-only mounted state is
			// accepted as well.
			if (Environment.MEDIA_MOUNTED.equals(state) ||
					Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				File root = Environment.getExternalStorageDirectory();
				File dir = new File(root.getAbsolutePath()+"/MyMoney");
				File file = new File(dir, "MyMoney.csv");
				CSVReader cr = null;
				dBhelper.open();
				// all rows are imported within a single database transaction
				dBhelper.beginTransaction();
				try {
					// Uses comma as the separator and double quote as the quote character, and
					// skips one line, which is the header row that export writes.
					cr = new CSVReader(new FileReader(file),',','\"',1);
					String[] fileLine;
					while ((fileLine = cr.readNext()) != null) {
						// Cancellation is checked once per row. Returning here skips
						// setTransactionSuccessful, so the finally block ends the transaction
						// without marking it successful.
						if (isCancelled())
							return null;
						Transaction mytransaction = new Transaction();
						// The id from the file is set on the imported transaction. A non-numeric
						// id throws NumberFormatException, which the catch turns into importfail.
						mytransaction.setId(Integer.parseInt(fileLine[0]));
						// The type is found by comparing with the expense and income labels of the
						// current language, so a file whose labels match neither reaches the abort
						// branch below.
						if (fileLine[1].equals(getResources().getString(R.string.depenses))) {
							mytransaction.setType(DBhelper.TRANSACTION_TYPE_DEPENSE);
							// Only expenses carry a budget. An empty budget cell gives NO_BUDGET,
							// which the coherence check later accepts only for a transfer.
							if (fileLine[5].equals("") || fileLine[5].length() == 0) {
								mytransaction.setIdBudget(DBhelper.NO_BUDGET);
							} else {
								Budget myBudget = dBhelper.findBudgetbyNom(fileLine[5]);
								// An existing budget of that name is set active and saved before
								// use. An unknown name creates a new active budget with 0, and the
								// id returned by the save is used.
								if (myBudget != null) {
									// correct budget to active so I can add a transaction
									myBudget.setActif(true);
									dBhelper.addorupdateBudget(myBudget);
									mytransaction.setIdBudget(myBudget.getId());
								}
								else {
									myBudget = new Budget(fileLine[5], 0, true);
									int idbudget = dBhelper.addorupdateBudget(myBudget);
									mytransaction.setIdBudget(idbudget);
								}
							}
						} else if (fileLine[1].equals(getResources().getString(R.string.revenus))) {
							mytransaction.setType(DBhelper.TRANSACTION_TYPE_REVENU);
						} else {
							// An unknown type aborts the whole import. The return passes through
							// finally, so rows read before it are not marked successful.
							Log.d("importerror", "ni dépense, ni revenu?");
							MyMoneyActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast toast = Toast.makeText(MyMoneyActivity.this,
											getResources().getString(R.string.importfail),
											Toast.LENGTH_LONG);
									toast.show();
								}
							});
							return null;
						}
						mytransaction.setNom(fileLine[2]);
						// Export wrote a signed amount, so only its magnitude is kept here, and
						// the type column gives the direction.
						mytransaction.setMontant(Math.abs(Double.parseDouble(fileLine[3])));
						// date
						Date date = sdf.parse(fileLine[4]);
						GregorianCalendar textdate = new GregorianCalendar(DBhelper.defaultTimeZone);
						textdate.setTime(date);
						mytransaction.setDate(textdate);
						// Accounts are matched by name. An unknown name creates an account with 0,
						// and its new id is stored back on the object before use.
						Compte myCompte = dBhelper.findComptebyNom(fileLine[6]);
						if (myCompte == null) {
							myCompte = new Compte(fileLine[6], 0);
							myCompte.setId(dBhelper.addorupdateCompte(myCompte));
						}
						mytransaction.setIdCompte(myCompte.getId());
						// The transfer id is optional, and an empty cell leaves it null. The
						// equals("") test and the length test check the same thing.
						if (!fileLine[10].equals("") && fileLine[10].length() > 0)
							mytransaction.setIdtransfert(Integer.parseInt(fileLine[10]));
						if (fileLine[7].equals(getResources().getString(R.string.yes))) {
							mytransaction.setRecurrent(true);
							// Reverses the export format "count unit". If the unit matches no
							// label, the unit is never set by this loop.
							String[] content = fileLine[8].split(" ");
							mytransaction.setFrequence(Integer.parseInt(content[0]));
							for (int i=0;i<3;i++) {
								if (content[1].equals(unitefreq[i])) {
									mytransaction.setUniteFrequence(unitefrequences[i]);
									break;
								}
							}
							if (!fileLine[9].equals("") && fileLine[9].length() > 0) {
								Date datefin = sdf.parse(fileLine[9]);
								GregorianCalendar textdatefin = new GregorianCalendar(DBhelper.defaultTimeZone);
								textdatefin.setTime(datefin);
								mytransaction.setDatefinrecurrence(textdatefin);
							}
						}
						else
							mytransaction.setRecurrent(false);
						// check coherence
						if (mytransaction.getIdtransfert() == null && mytransaction.getType() == DBhelper.TRANSACTION_TYPE_DEPENSE && mytransaction.getIdBudget() == DBhelper.NO_BUDGET) {
							// An expense with neither a transfer id nor a budget aborts the
							// import. Transfers are the only expenses allowed without a budget.
							Log.d("importerror", "Une dépense doit avoir un budget");
							MyMoneyActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast toast = Toast.makeText(MyMoneyActivity.this,
											getResources().getString(R.string.importfail),
											Toast.LENGTH_SHORT);
									toast.show();
								}
							});
							return null;
						}
						// Each row is saved inside the open database transaction, so nothing is
						// final until the transaction ends.
						dBhelper.addorupdateTransaction(mytransaction);
					}
					// Reached only when every row passed, and it is the only place the transaction
					// is marked successful.
					dBhelper.setTransactionSuccessful();
					MyMoneyActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(MyMoneyActivity.this,
									getResources().getString(R.string.importok),
									Toast.LENGTH_SHORT);
							toast.show();
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
					MyMoneyActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(MyMoneyActivity.this,
									getResources().getString(R.string.importfail),
									Toast.LENGTH_SHORT);
							toast.show();
						}
					});
				} finally {
					// Runs on every path out of the try, including the early returns, then closes
					// the helper and the reader. A failure while closing the reader is ignored.
					dBhelper.endTransaction();
					dBhelper.close();
					try {
						if (cr != null)
							cr.close();
					} catch (IOException ignored) {
					}
				}
			}	else {
				MyMoneyActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(MyMoneyActivity.this,
								getResources().getString(R.string.noexternalstorage),
								Toast.LENGTH_SHORT);
						toast.show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// AsyncTask calls this instead of onPostExecute after cancel, so the user still gets a
			// message when a cancelled import ends.
			MyMoneyActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(MyMoneyActivity.this,
							getResources().getString(R.string.importcanceled),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			});
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void args) {
			// Any exception thrown by dismiss is swallowed, so the task can still finish.
			try {
				waitDialog.dismiss();
			} catch (Exception ignored) {
			}
			super.onPostExecute(args);
		}

		@Override
		protected void onPreExecute() {
			// get external SD card state
			state = Environment.getExternalStorageState();
			sdf = new SimpleDateFormat("dd/MM/yyyy");
			sdf.setTimeZone(DBhelper.defaultTimeZone);
			unitefreq = getResources().getStringArray(R.array.unitefreq);
			dBhelper = new DBhelper(MyMoneyActivity.this.getApplicationContext());
			waitDialog = new ProgressDialog(MyMoneyActivity.this);
			waitDialog.setMessage(getResources().getString(R.string.waitplz));
			waitDialog.setIndeterminate(true);
			waitDialog.setCancelable(true);
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ImportData.this.cancel(true);
				}
			});
			waitDialog.show();
			super.onPreExecute();
		}
	}
}
