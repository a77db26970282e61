/*
 * Lists every transfer, read through DBhelper, with a hint line that is shown only when the list
 * has entries. Each time the screen is resumed, onResume opens a new helper, replaces mTransferts
 * and binds a fresh TransfertAdapter to that list. Each row takes its name, date, recurrence
 * marker and amount from the transfer's first transaction, and adds the source and target
 * accounts. A row tap opens the transfer's detail screen, the context menu edits or deletes, and
 * the options menu adds. After a delete the method calls onResume itself to reload the list.
 */
package an.program.mymoney.transactions;

import an.program.mymoney.R;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transfert;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.List;

public class TransfertTabActivity extends ListActivity {

	/**
	 * Menu ids share the values used by TransactionTabActivity; there is no search here.
	 */
	private final static int ADD_ID = 0;
	private final static int EDIT_ID = 2;
	private final static int DELETE_ID = 3;
	/**
	 * Reassigned on every resume, always together with a new adapter built on it, so the two stay
	 * the same object.
	 */
	private List<Transfert> mTransferts;

	/**
	 * Called when an item of the context menu is selected
	 * 
	 * @param item
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The transfer is looked up before the switch, so even the default branch indexes
		// mTransferts at info.position.
		Transfert transfert = mTransferts.get(info.position);
		switch (item.getItemId()) {
		case EDIT_ID:
			Intent i = new Intent(TransfertTabActivity.this,
					AddorupdateTransfertActivity.class);
			i.putExtra(AddorupdateTransfertActivity.ID_TRANSFERT,
					transfert.getId());
			startActivity(i);
			return true;
		case DELETE_ID:
			// A helper is created just for this delete; the onResume call afterwards reloads the
			// list and rebinds the adapter.
			DBhelper dbHelper = new DBhelper(this);
			dbHelper.open();
			dbHelper.deleteTransfert(transfert);
			dbHelper.close();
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
		menu.add(0, ADD_ID, 0, R.string.addtransfert).setIcon(
				android.R.drawable.ic_menu_add);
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
			i = new Intent(TransfertTabActivity.this,
					AddorupdateTransfertActivity.class);
			// Passes -1 where the edit path passes the transfer's real id.
			i.putExtra(AddorupdateTransfertActivity.ID_TRANSFERT, -1);
			startActivity(i);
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
		setContentView(R.layout.transfertlist);
	}

	/**
	 * called when the activity is showed / returns to focus
	 * 
	 */
	@Override
	protected void onResume() {

		// A new helper is opened and closed around the single load.
		DBhelper dBhelper = new DBhelper(this);
		dBhelper.open();
		mTransferts = dBhelper.listTransferts();
		dBhelper.close();
		// The hint line is hidden instead of reworded when there are no transfers.
		if (!mTransferts.isEmpty())
			findViewById(R.id.ligneastuce).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.ligneastuce).setVisibility(View.GONE);

		// The adapter is built after mTransferts is replaced, so it wraps the freshly loaded list.
		TransfertAdapter transfertAdapter = new TransfertAdapter(this,
				R.layout.transfertrow);
		setListAdapter(transfertAdapter);
		registerForContextMenu(getListView());

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				Intent i = new Intent(TransfertTabActivity.this,
						DisplayTransfertActivity.class);
				i.putExtra(DisplayTransfertActivity.ID_TRANSFERT,
						mTransferts.get(position).getId());
				startActivity(i);
			}
		});

		super.onResume();
	}

	/**
	 * Adapter to show the list of transfers
	 * 
	 */
	private class TransfertAdapter extends ArrayAdapter<Transfert> {

		private int ressourceview;

		public TransfertAdapter(Context context, int ressourceview) {
			super(context, ressourceview, mTransferts);
			this.ressourceview = ressourceview;
		}

		/**
		 * Reuses convertView when given; every row field except the two account lines comes from
		 * getFirstTransaction().
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(ressourceview, parent, false);
			}
			((TextView) v.findViewById(R.id.nom)).setText(mTransferts.get(
					position).getFirstTransaction().getNom());
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			((TextView) v.findViewById(R.id.date)).setText(sdf
					.format(mTransferts.get(position).getFirstTransaction()
							.getDate().getTime()));
			if (mTransferts.get(position).getFirstTransaction().isRecurrent())
				v.findViewById(R.id.recurring).setVisibility(View.VISIBLE);
			else
				v.findViewById(R.id.recurring).setVisibility(View.GONE);
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
			otherSymbols.setDecimalSeparator('.');
			// Same amount format as the transactions tab: '.' separator and up to two decimals, so
			// 7.25 shows "7.25" and 40.0 shows "40".
			DecimalFormat df = new DecimalFormat("##########.##", otherSymbols);
			((TextView) v.findViewById(R.id.montant)).setText(df.format(mTransferts
					.get(position).getFirstTransaction().getMontant()));
			((TextView) v.findViewById(R.id.fromaccount)).setText(getResources()
					.getString(R.string.from)
					+ ": "
					+ mTransferts.get(position).getFromaccount());
			((TextView) v.findViewById(R.id.toaccount)).setText(getResources()
					.getString(R.string.to)
					+ ": " + mTransferts.get(position).getToaccount());
			return v;
		}
	}
}
