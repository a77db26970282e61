/*
 * Lists the stored accounts with their current values and a grand total, and opens either the
 * account form or the account's report. Each onResume reloads mComptes from DBhelper, sums
 * getValactuelle into the total row, then builds a new CompteAdapter over that same list. The
 * menus pass an account id to AddorupdateCompteActivity: -1 for a new account, or the selected
 * account's id for an edit. The context-menu and item-click handlers read mComptes by list
 * position, so the list must be the one the adapter shows.
 */
package an.program.mymoney.comptes;

import an.program.mymoney.R;
import an.program.mymoney.model.Compte;
import an.program.mymoney.model.DBhelper;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import java.util.List;

public class ComptesActivity extends ListActivity{

	//cst gestion menus
	private static final int ADD_ID = 0;
	private static final int EDIT_ID = 2;
	private static final int DELETE_ID = 3;
	/**
	 * Replaced on each onResume; the adapter and every click handler read this same list.
	 */
	private List<Compte> mComptes;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		//Récupération de l'id du compte sélectionné
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The menu position indexes mComptes directly because the adapter was built over this
		// list.
		final int idcompte = mComptes.get(info.position).getId();
		///Gestion des actions du menu
		switch(item.getItemId()) {
        case EDIT_ID:{
        	//modifier -> Ouvrir la page de modif en passant l'id
        	Intent i = new Intent(this, AddorupdateCompteActivity.class);
        	i.putExtra(AddorupdateCompteActivity.ID, idcompte);
        	startActivity(i);
            return true;
        }
        case DELETE_ID:
        	//Supprimer le compte et les transactions
        	DBhelper dBhelper = new DBhelper(this);
        	dBhelper.open();
        	dBhelper.deleteCompte(idcompte);
        	dBhelper.close();
        	// Calling onResume directly queries the database again, recomputes the total and
        	// installs a new adapter, so the deleted row disappears.
        	onResume();//Rafraichir,
            return true;
        }
        return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Le menu contextuel qui apparait (clic long sur un compte)
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, EDIT_ID, 0, R.string.edit);
		menu.add(0, DELETE_ID, 0, R.string.delete);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Le menu (touche)
		super.onCreateOptionsMenu(menu);
		menu.add(0, ADD_ID, 0, R.string.addcompte).setIcon(android.R.drawable.ic_menu_add);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Gestion des clics sur le menu (touche)
		switch(item.getItemId()) {
		case ADD_ID:{
			//créer un compte,
				Intent i = new Intent(this, AddorupdateCompteActivity.class);
				// An id of -1 makes the form skip loading an account and open empty.
				i.putExtra(AddorupdateCompteActivity.ID, -1);
	        	startActivity(i);
	        	return true;}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comptelist);
	}
	
	@Override
	protected void onResume() {
		//Récuperer les comptes existants
		DBhelper dBhelper = new DBhelper(this);
		dBhelper.open();
		mComptes = dBhelper.listComptes();
		dBhelper.close();
		View lignetotalcomptes = findViewById(R.id.lignetotalcomptes);

		//Calculer le total des comptes
		double total = 0;
		// With no accounts, the hint row is hidden and the total stays 0, which is shown as "0".
		if(!mComptes.isEmpty()){
			findViewById(R.id.ligneastuce).setVisibility(View.VISIBLE);
			for(Compte compte : mComptes) {
				total+= compte.getValactuelle();
			}
		}
		else{
			findViewById(R.id.ligneastuce).setVisibility(View.GONE);
		}
		TextView totalcomptes = (TextView)findViewById(R.id.totalcomptes);
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.');
		// No grouping separator and at most two decimals, with '.' forced whatever the locale:
		// 1234.567 is shown as "1234.57".
		DecimalFormat df = new DecimalFormat("##########.##" , otherSymbols);
		totalcomptes.setText(df.format(total));
		lignetotalcomptes.setBackgroundColor(Color.parseColor("#333333"));
		// Only a strictly negative total is red; zero counts as green.
		if(total<0) totalcomptes.setTextColor(Color.RED);
		else{ totalcomptes.setTextColor(Color.GREEN);}
		
		//Afficher le contenu de la liste
		setListAdapter(new CompteAdapter(this, R.layout.compterow));
		//pour obtenir un menu contextuel
		registerForContextMenu(getListView());
		//afficher les rapports par compte quand clic sur ligne
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(ComptesActivity.this, RapportActivity.class);
				i.putExtra(RapportActivity.REQUEST, RapportActivity.COMPTE_RAPPORT);
				// Passes the account's id, not the list position, so the report looks up the right
				// account.
				i.putExtra(RapportActivity.ID_COMPTE, mComptes.get(position).getId());
				startActivity(i);
			}
		});
		super.onResume();
	}
	
	/**
	 * Adapteur d'affichage de la liste des comptes
	 */
	private class CompteAdapter extends ArrayAdapter<Compte> {
		private int ressourceview;
 
		public CompteAdapter(Context context, int ressourceview) {
			// The adapter is given mComptes itself, so the rows follow whatever list onResume last
			// loaded.
			super(context, ressourceview, mComptes);
			this.ressourceview = ressourceview;
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused, and the name, amount and colour are all set again below,
			// so no stale values remain.
			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(ressourceview, parent, false);
			}
			((TextView)view.findViewById(R.id.nom)).setText(mComptes.get(position).getNom());
			double valactuelle = mComptes.get(position).getValactuelle();
			TextView montant = ((TextView)view.findViewById(R.id.montant));

			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
			otherSymbols.setDecimalSeparator('.');
			DecimalFormat df = new DecimalFormat("##########.##" , otherSymbols);
			montant.setText(df.format(valactuelle));
			// Same colour rule as the total: below zero is red, otherwise green.
			if(valactuelle<0) montant.setTextColor(Color.RED);
			else{ montant.setTextColor(Color.GREEN);}

			return view;
		}
	}
}
