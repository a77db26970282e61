/*
 * Lists the active budgets, each showing this month's spending against its amount, both as text
 * and as two progress levels. On every onResume the list is reloaded from DBhelper into mBudgets
 * and sorted, and the adapter and the context menu both index into that list by position. A tap
 * opens the budget report. The context menu edits a budget, or deletes it and reloads. The options
 * menu opens the editor with id -1 for a new budget.
 */
package an.program.mymoney.budgets;

import an.program.mymoney.R;
import an.program.mymoney.comptes.RapportActivity;
import an.program.mymoney.model.Budget;
import an.program.mymoney.model.DBhelper;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.List;

public class BudgetsActivity extends ListActivity {

	/**
	 * EDIT_ID and DELETE_ID are context menu item ids; ADD_ID is used only in the options menu.
	 */
	private static final int EDIT_ID = 2;
	private static final int DELETE_ID = 3;

	private static final int ADD_ID = 0;

	/**
	 * Replaced on each onResume; positions from the list view and from the context menu index this
	 * list, so it must match the adapter's rows.
	 */
	private List<Budget> mBudgets;

	private class BudgetAdapter extends ArrayAdapter<Budget> {

		private int ressourceview;

		/**
		 * The adapter is built on mBudgets, so it has to be created after that field is loaded.
		 */
		public BudgetAdapter(final Context context, final int ressourceview) {
			super(context, ressourceview, mBudgets);
			this.ressourceview = ressourceview;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			if (convertView == null) {
				final LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(ressourceview, parent, false);
			}
			((TextView) convertView.findViewById(R.id.nom)).setText(mBudgets.get(position).getNom());
			// Percentages of the amount, truncated by the int cast: 45 spent of 150 gives 30. A
			// zero amount gives Infinity, cast to Integer.MAX_VALUE, or NaN, cast to 0, when
			// nothing is spent either.
			int progressprinc = (int) (mBudgets.get(position).getValmois()
					/ mBudgets.get(position).getMontant() * 100);
			int progresssec = (int) (mBudgets.get(position).getValcumul()
					/ mBudgets.get(position).getMontant() * 100);
			((ProgressBar) convertView.findViewById(R.id.budgetbar))
					.setProgress(progressprinc);
			((ProgressBar) convertView.findViewById(R.id.budgetbar))
					.setSecondaryProgress(progresssec);
			final DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
			otherSymbols.setDecimalSeparator('.');
			// Same format as the edit screen: '.' separator and up to two decimals, giving text
			// such as 45/150.
			final DecimalFormat df = new DecimalFormat("##########.##",
					otherSymbols);
			((TextView) convertView.findViewById(R.id.montant))
					.setText(df.format(mBudgets.get(position).getValmois())
							+ "/" + df.format(mBudgets.get(position).getMontant()));
			return convertView;
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// info.position is the row's index in mBudgets, which is sorted in the same order as the
		// adapter's rows.
		final int idbudget = mBudgets.get(info.position).getId();
		switch (item.getItemId()) {
		case DELETE_ID:
			final DBhelper dBhelper = new DBhelper(this);
			dBhelper.open();
			dBhelper.deleteBudget(idbudget);
			dBhelper.close();
			// Calling onResume reloads the list from the database so the deleted row disappears.
			onResume();
			return true;
		case EDIT_ID:
			final Intent intent = new Intent(this,
					AddorupdateBudgetActivity.class);
			// Passing a real id makes AddorupdateBudgetActivity edit this budget instead of
			// creating one.
			intent.putExtra(AddorupdateBudgetActivity.ID, idbudget);
			startActivity(intent);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, EDIT_ID, 0, R.string.edit);
		menu.add(0, DELETE_ID, 0, R.string.delete);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, ADD_ID, 0, R.string.addbudget).setIcon(
				android.R.drawable.ic_menu_add);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case ADD_ID:
			final Intent intent = new Intent(this,
					AddorupdateBudgetActivity.class);
			// The value -1 makes AddorupdateBudgetActivity create a new budget.
			intent.putExtra(AddorupdateBudgetActivity.ID, -1);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.budgetlist);
	}

	@Override
	protected void onResume() {

		final DBhelper dBhelper = new DBhelper(this);
		dBhelper.open();
		mBudgets = dBhelper.listBudgets(DBhelper.BUDGET_ACTIF);
		dBhelper.close();

		Collections.sort(mBudgets);
		// The hint line is shown only when there is at least one budget.
		if (!mBudgets.isEmpty()) {
			findViewById(R.id.ligneastuce).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ligneastuce).setVisibility(View.GONE);
		}

		setListAdapter(new BudgetAdapter(this, R.layout.budgetrow));

		// The listener reads mBudgets when a row is clicked, so it always sees the list loaded by
		// the latest resume.
		registerForContextMenu(getListView());
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, final long id) {

				final Intent intent = new Intent(BudgetsActivity.this,
						RapportActivity.class);
				// Opens the report screen for this budget, passing its id.
				intent.putExtra(RapportActivity.REQUEST, RapportActivity.BUDGET_RAPPORT);
				intent.putExtra(RapportActivity.ID_BUDGET, mBudgets.get(position).getId());
				startActivity(intent);

			}
		});
		super.onResume();
	}
}
