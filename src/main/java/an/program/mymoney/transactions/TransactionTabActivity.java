/*
 * Shows the income or expense transactions of one type, read from the database through DBhelper,
 * as a list with a hint line above it. onResume reads the type from the launching intent and
 * reloads the list. It then builds a TransactionAdapter over that same list object, so every later
 * change must be made to that object in place. A search runs off the UI thread in
 * SearchTransaction and writes its result into the shared list. Row taps open the detail screen,
 * the context menu edits or deletes, and the options menu adds or searches.
 */
package an.program.mymoney.transactions;

import an.program.mymoney.R;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transaction;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.List;

public class TransactionTabActivity extends ListActivity {
	/**
	 * The options-menu ids (ADD_ID, SEARCH_ID) and context-menu ids (EDIT_ID, DELETE_ID) have four
	 * different values, so no item in one switch can be matched by the other.
	 */
	private final static int ADD_ID = 0;
	private final static int SEARCH_ID = 1;
	private final static int EDIT_ID = 2;
	private final static int DELETE_ID = 3;

	/**
	 * Extras key for the transaction type; TransactionsActivity puts
	 * DBhelper.TRANSACTION_TYPE_DEPENSE or TRANSACTION_TYPE_REVENU under it.
	 */
	public static String TYPE = "type";
	private int type;
	/**
	 * Row index i in the list view is element i here; item clicks, the context menu and getView
	 * all index this list by position.
	 */
	private List<Transaction> mTransactions;
	private TransactionAdapter transactionAdapter;
	private DBhelper dBhelper;

	/**
	 * AsyncTask that will search transactions in the DB
	 * 
	 */
	private class SearchTransaction extends
			AsyncTask<String, Void, List<Transaction>> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute; cancelling it by hand cancels
		 * the task.
		 */
		private ProgressDialog waitDialog;

		/**
		 * Runs off the UI thread with the search text in params[0]. The task itself is handed to
		 * the search, and its own helper is opened and closed around that one query, so a resume
		 * meanwhile does not swap it.
		 */
		protected List<Transaction> doInBackground(String... params) {
			String nom = params[0];
			DBhelper dBhelper = new DBhelper(TransactionTabActivity.this);
			dBhelper.open();
			List<Transaction> result = dBhelper.searchTransactionByName(nom,
					type, this);
			dBhelper.close();
			return result;
		}

		/**
		 * 
		 * called when the task has been cancelled
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * 
		 * called when task done to update UI
		 */
		@Override
		protected void onPostExecute(List<Transaction> result) {
			// The contents are replaced rather than the field reassigned, because the adapter
			// holds this exact list object; a new list would leave the adapter showing old rows.
			mTransactions.clear();
			mTransactions.addAll(result);

			transactionAdapter.notifyDataSetChanged();
			// Posted so the rows are redrawn after the adapter's change notification has been
			// handled on the UI thread.
			getListView().post(new Runnable() {
				public void run() {
					getListView().invalidateViews();
				}
			});

			// An empty search result gets a different message from an empty full list in onResume.
			if (result.isEmpty())
				((TextView) findViewById(R.id.ligneastuce))
						.setText(R.string.no_transactionscompte);
			else
				((TextView) findViewById(R.id.ligneastuce))
						.setText(R.string.astucetransaction);
			waitDialog.dismiss();
			super.onPostExecute(result);
		}

		/**
		 * 
		 * called before doInBackground to show a progress dialog to the
		 * user
		 */
		@Override
		protected void onPreExecute() {
			waitDialog = new ProgressDialog(TransactionTabActivity.this);
			waitDialog.setMessage(getResources().getString(R.string.waitplz));
			waitDialog.setIndeterminate(true);
			waitDialog.setCancelable(true);
			// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the
			// list keeps its previous rows.
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					SearchTransaction.this.cancel(true);
				}
			});
			waitDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Called when an item of the context menu is selected
	 * 
	 * @param item
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row, used as an index into mTransactions.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case EDIT_ID:
			Intent i = new Intent(TransactionTabActivity.this,
					AddorupdateTransactionActivity.class);
			i.putExtra(AddorupdateTransactionActivity.TYPE, type);
			i.putExtra(AddorupdateTransactionActivity.ID_TRANSACTION,
					mTransactions.get(info.position).getId());
			startActivity(i);
			return true;

		case DELETE_ID:
			// Uses the helper made by the last onResume, then calls onResume directly, which
			// reloads the list and builds a new adapter so the deleted row disappears.
			dBhelper.open();
			dBhelper.deleteTransaction(mTransactions.get(info.position));
			dBhelper.close();
			this.onResume();
			return true;

		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)

	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.add(0, EDIT_ID, 0, R.string.edit);
		menu.add(0, DELETE_ID, 0, R.string.delete);
	}

	/**
	 * Called when the menu of the activity is created
	 * 
	 * @param menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, ADD_ID, 0, R.string.addtransaction).setIcon(
				android.R.drawable.ic_menu_add);
		menu.add(0, SEARCH_ID, 0, R.string.search).setIcon(
				android.R.drawable.ic_menu_search);
		return true;
	}

	/**
	 * Called when a button of the menu is pressed
	 * 
	 * @param item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case ADD_ID:
			i = new Intent(TransactionTabActivity.this,
					AddorupdateTransactionActivity.class);
			i.putExtra(AddorupdateTransactionActivity.TYPE, type);
			// Passes -1 where the edit path passes a real transaction id.
			i.putExtra(AddorupdateTransactionActivity.ID_TRANSACTION, -1);
			startActivity(i);
			return true;
		case SEARCH_ID:
			LinearLayout linearLayout = new LinearLayout(this);
			final EditText input = new EditText(this);
			input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			float px = 10;
			DisplayMetrics metrics;
			Resources resources = getResources();
			metrics = resources.getDisplayMetrics();
			// Converts 10 dp to pixels; with density 1.5, px is 15.0, and adding 0.5 before the
			// int cast rounds to the nearest pixel, giving 15.
			px = px * metrics.density;
			linearLayout.setPadding((int) (px + 0.5f), (int) (px + 0.5f)
					, (int) (px + 0.5f), (int) (px + 0.5f));
			linearLayout.addView(input);

			new AlertDialog.Builder(this).setTitle(
					getResources().getString(R.string.search)).setView(
					linearLayout).setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The text is read only when OK is pressed, and an empty box still
							// starts a search.
							String nom = input.getText().toString();
							SearchTransaction searchTransaction = new SearchTransaction();
							searchTransaction.execute(nom);
						}
					}).setNegativeButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Called when the activity is started
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transactionlist);
	}

	/**
	 * called when the activity is showed / returns to focus
	 * 
	 */
	@Override
	protected void onResume() {
		// The launching intent must carry extras with an int under TYPE.
		Bundle b = getIntent().getExtras();
		type = b.getInt(TYPE);

		// A new helper is created on every resume; the search task makes its own.
		dBhelper = new DBhelper(this);
		dBhelper.open();
		// This replaces the list object, so the adapter built below must be new as well, to point
		// at the same list.
		mTransactions = dBhelper.listTransactions(type);
		dBhelper.close();
		if (mTransactions.isEmpty())
			((TextView) findViewById(R.id.ligneastuce))
					.setText(R.string.no_transactions);
		else
			((TextView) findViewById(R.id.ligneastuce))
					.setText(R.string.astucetransaction);

		transactionAdapter = new TransactionAdapter(this,
				R.layout.transactionrow);
		setListAdapter(transactionAdapter);
		// Registers the context menu again on every resume, since this method is also called after
		// each delete.
		registerForContextMenu(getListView());

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				Intent i = new Intent(TransactionTabActivity.this,
						DisplayTransactionActivity.class);
				i.putExtra(DisplayTransactionActivity.ID_TRANSACTION,
						mTransactions.get(position).getId());
				startActivity(i);
			}
		});

		super.onResume();
	}

	/**
	 * Adapter to show the list of transactions of the type specified
	 *
	 */
	private class TransactionAdapter extends ArrayAdapter<Transaction> {

		private int ressourceview;

		public TransactionAdapter(Context context, int ressourceview) {
			super(context, ressourceview, mTransactions);
			this.ressourceview = ressourceview;
		}

		/**
		 * Reuses the recycled row view when one is given and inflates the row layout only when
		 * convertView is null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {

				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(ressourceview, parent, false);
			}

			((TextView) v.findViewById(R.id.nom)).setText(mTransactions.get(
					position).getNom());
			((TextView) v.findViewById(R.id.date)).setText(new SimpleDateFormat(
					"dd/MM/yyyy").format(mTransactions.get(position).getDate()
					.getTime()));
			if (mTransactions.get(position).isRecurrent())
				v.findViewById(R.id.recurring).setVisibility(View.VISIBLE);
			else
				v.findViewById(R.id.recurring).setVisibility(View.GONE);
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
			otherSymbols.setDecimalSeparator('.');
			// Uses '.' as the decimal separator whatever the locale, with at most two fraction
			// digits and no trailing zeros: 12.5 shows "12.5" and 3.0 shows "3".
			DecimalFormat df = new DecimalFormat("##########.##", otherSymbols);
			((TextView) v.findViewById(R.id.montant)).setText(df.format(mTransactions
					.get(position).getMontant()));
			// Expenses show a red amount and a yellow budget line; other types get only a green
			// amount.
			if (mTransactions.get(position).getType() == DBhelper.TRANSACTION_TYPE_DEPENSE) {
				((TextView) v.findViewById(R.id.montant)).setTextColor(Color.RED);
				((TextView) v.findViewById(R.id.budget))
						.setText(getResources().getString(R.string.budget)
								+ ": "
								+ mTransactions.get(position).getNomBudgetDTF());
				((TextView) v.findViewById(R.id.budget)).setTextColor(Color.YELLOW);
			} else
				((TextView) v.findViewById(R.id.montant)).setTextColor(Color.GREEN);
			return v;
		}

	}

}
