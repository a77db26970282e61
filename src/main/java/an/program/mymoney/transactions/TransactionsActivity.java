package an.program.mymoney.transactions;

import an.program.mymoney.R;
import an.program.mymoney.model.DBhelper;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import java.util.Locale;

/**
 * Hosts three tabs. Expenses and revenues are two instances of TransactionTabActivity that differ
 * only by their TYPE extra; transfers have their own activity.
 */
public class TransactionsActivity extends TabActivity {

	/**
	 * Called when the activity is started
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.transactiontab);

		TabHost tabHost = getTabHost();

		// Tab for Depenses
		Intent intentdepense = new Intent().setClass(this,
				TransactionTabActivity.class);
		intentdepense.putExtra(TransactionTabActivity.TYPE, DBhelper.TRANSACTION_TYPE_DEPENSE);
		TabHost.TabSpec tabspecdepense = tabHost.newTabSpec("depenses").setIndicator(
				getResources().getString(R.string.depenses),
				getResources().getDrawable(R.drawable.depenses)).setContent(
				intentdepense);

		// Tab for Revenus
		Intent intentrevenu = new Intent().setClass(this,
				TransactionTabActivity.class);
		intentrevenu.putExtra(TransactionTabActivity.TYPE, DBhelper.TRANSACTION_TYPE_REVENU);
		TabHost.TabSpec tabspecrevenu = tabHost.newTabSpec("revenus").setIndicator(
				getResources().getString(R.string.revenus),
				getResources().getDrawable(R.drawable.revenus)).setContent(
				intentrevenu);

		// Tab for Transferts
		Intent intenttransfert = new Intent().setClass(this,
				TransfertTabActivity.class);
		TabHost.TabSpec tabspectransfert = tabHost.newTabSpec("transferts").setIndicator(
				getResources().getString(R.string.transferts),
				getResources().getDrawable(R.drawable.transferts)).setContent(
				intenttransfert);

		// For Arabic, tabs are added in reverse so they read right to left. Expenses is then
		// selected by tag because the first tab added, transfers, would otherwise be current. The
		// tag must match the one given in newTabSpec.
		if (Locale.getDefault().getLanguage().equals("ar")) {
			tabHost.addTab(tabspectransfert);
			tabHost.addTab(tabspecrevenu);
			tabHost.addTab(tabspecdepense);
			tabHost.setCurrentTabByTag("depenses");
		} else {
			tabHost.addTab(tabspecdepense);
			tabHost.addTab(tabspecrevenu);
			tabHost.addTab(tabspectransfert);			
		}

		// The action bar shows the current tab's menu: it is made anew when the tab changes.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				invalidateOptionsMenu();
			}
		});
	}

	/**
	 * The action bar's menu is the current tab's own. It is handed on at the panel level: the tab's
	 * onCreateOptionsMenu calls its parent's, so handing on onCreateOptionsMenu would loop.
	 * 
	 * @param featureId
	 * @param menu
	 */
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return getCurrentActivity().onCreatePanelMenu(featureId, menu);
	}

	/**
	 * An item picked in the action bar's menu goes to the current tab
	 * 
	 * @param featureId
	 * @param item
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return getCurrentActivity().onMenuItemSelected(featureId, item);
	}
}
