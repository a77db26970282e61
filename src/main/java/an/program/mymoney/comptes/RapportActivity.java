package an.program.mymoney.comptes;

import an.program.mymoney.R;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.LigneRapport;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Rapport d'un compte ou d'un budget,
 * chargé mois par mois
 *
 */
public class RapportActivity extends ListActivity{

	//cst gestion menus
	private static final int GO_TO_DATE_ID = Menu.FIRST;
	
	private List<LigneRapport> mLignesrapport;
	private RapportAdapter mLignesrapportadapter;
	
	//Id des requetes et params associés
	public static final String REQUEST = "request";
	public static final String ID_COMPTE = "idcompte";
	public static final String ID_BUDGET = "idbudget";
	/**
	 * REQUEST picks the query in doInBackground. Any other value gives an empty report.
	 */
	public static final int COMPTE_RAPPORT = 0;
	public static final int BUDGET_RAPPORT = 1;
	
	private Bundle mExtras;//Les params du lancement de l'activity
	/**
	 * This is the date of the last balance row loaded, or the date picked. Each new month is
	 * queried from it.
	 */
	private Calendar mDerniereDate;
	
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Le menu (touche)
		super.onCreateOptionsMenu(menu);
		menu.add(0, GO_TO_DATE_ID, 0, R.string.gotodate).setIcon(android.R.drawable.ic_menu_today);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Gestion des clics sur le menu (touche)
		switch(item.getItemId()) {
		case GO_TO_DATE_ID:{
			/**
			 * Quand la date a été modifiée
			 */
			DatePickerDialog.OnDateSetListener mDateSetListener =
					new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, 
					      int monthOfYear, int dayOfMonth) {
				      // DatePicker months are 0-based like Calendar's. Only the date fields are
				      // set, and the time of day is kept.
				      mDerniereDate.set(year, monthOfYear, dayOfMonth);
				      //Si la nouvelle date est dans le future
				      //on la remplace par la date du jour
				      if(mDerniereDate.after(new GregorianCalendar(DBhelper.defaultTimeZone))){
				    	  mDerniereDate = new GregorianCalendar(DBhelper.defaultTimeZone);
				      }
				      //on génère le rapport
					  mLignesrapport.clear();
				      GenererRapport genererRapportMoisSuivant = new GenererRapport();
				      genererRapportMoisSuivant.execute(mDerniereDate);
				   }
				};
			//On affiche la page pour choisir la date jusqu'où remonter
		 	DatePickerDialog dialog = new DatePickerDialog(this,
			mDateSetListener,
			mDerniereDate.get(Calendar.YEAR),
			mDerniereDate.get(Calendar.MONTH),
			mDerniereDate.get(Calendar.DAY_OF_MONTH));
		 	dialog.show();
			return true;}
		}
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rapport);
	}
	
	@Override
	protected void onResume(){
		// Navigation dans le rapport
		//On récupère les infos du compte ou du budget
		mExtras = getIntent().getExtras();
		//pour la page générale des rapport, afficher le rapport du mois courant
		GenererRapport genererRapportMoisCourant = new GenererRapport();
		// mExtras must be set before this, because doInBackground reads it. mLignesrapport is
		// assigned below, but it is only read in onPostExecute, which runs on the UI thread after
		// onResume returns.
		genererRapportMoisCourant.execute(new GregorianCalendar(DBhelper.defaultTimeZone));

	  	// Each resume starts again from the current month with an empty list.
	  	mLignesrapport = new ArrayList<LigneRapport> (); 
	    mDerniereDate = new GregorianCalendar(DBhelper.defaultTimeZone);
	  	// Création de la liste sur l'activity
	  	mLignesrapportadapter = new RapportAdapter(this, R.layout.rapportrow);
		setListAdapter(mLignesrapportadapter);
		/**
		 * Gestion du défilement.
		 * On charge les lignes au fur et à mesure
		 */
		AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
			private int scFirstVisibleItem;
			private int scVisibleItemCount;
			private int scTotalItemCount;
			private int scState;
			//When the scroll event occurs and the state changed it updates the list
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				this.scFirstVisibleItem = firstVisibleItem;
				this.scTotalItemCount = totalItemCount;
				this.scVisibleItemCount = visibleItemCount;
				updateList();				
			}
			//Checks the position of the scroll to load lines.
			@Override
			public void onScrollStateChanged(AbsListView view, 
			int scrollState) {
				this.scState = scrollState;
				updateList();		
			}
			//Checks the position of the scroll to load lines
			private void updateList() {
				//On ne veut pas lancer le chargement si on ne s'est pas
				//encore vraiment arrêté evite les multichargements
				if(     scState !=AbsListView.OnScrollListener.SCROLL_STATE_FLING &&
						scState !=AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL &&
						scVisibleItemCount != 0 &&
						(scFirstVisibleItem + scVisibleItemCount>=scTotalItemCount)&&
						//Si la dernière date n'était pas celle que l'on affiche déjà !!
						//(on peut être en bas là où il n'y a plus d'éléments à charger
						!mDerniereDate.equals(mLignesrapport.get(scTotalItemCount-1).getDate())&&
						//Que si la dernière ligne est un solde
						mLignesrapport.get(scTotalItemCount-1).getNature()==LigneRapport.TOTAL	
					){
					// Recording the date here makes the equals check above block repeat loads
					// until new rows arrive.
					mDerniereDate = mLignesrapport.get(scTotalItemCount-1).getDate();
						//Lancer la recherche du mois suivant
						GenererRapport genererRapportMoisSuivant = new GenererRapport();
						genererRapportMoisSuivant.execute(mDerniereDate);
					}
			}
		};
		getListView().setOnScrollListener(scrollListener);
		super.onResume();
	}

	  /**
	 * 
	 * Créer le rapport un mois après l'autre
	 */
	private class GenererRapport extends AsyncTask<Calendar, Void, List<LigneRapport>>{

			private DBhelper dBhelper;//BD
			private ProgressDialog waitDialog;
			@Override
			protected void onCancelled() {
				// A cancelled first load leaves nothing to show, so the page is closed.
				if(mLignesrapport.size()==0) finish();//On ferme la page si on a rien récupéré
				super.onCancelled();
			}
			@Override
			protected void onPostExecute(final List<LigneRapport> result) {
				//Remplir la liste
				runOnUiThread(new Runnable() {
        	        @Override
        	        public void run() {
						//ajouter lignes à la liste
        	        	if(mLignesrapport.addAll(result)) mLignesrapportadapter.notifyDataSetChanged();
        	        }
				});
				/**
				 * Si pas de lignes à afficher
				 * On cache la liste
				 */
				getListView().post(new Runnable() {
					public void run() {
						getListView().invalidateViews();
						// An empty report hides the list instead of showing an empty view.
						if(mLignesrapport.size()==0)  getListView().setVisibility(View.GONE);
						else  getListView().setVisibility(View.VISIBLE);
					}
				});
				try{waitDialog.dismiss();} catch(Exception e){};
				super.onPostExecute(result);
			}
			@Override
			protected void onPreExecute() {
				//On charge le mois suivant
				dBhelper = new DBhelper(getApplicationContext());
				waitDialog = new ProgressDialog(RapportActivity.this);
				waitDialog.setMessage(getResources().getString(R.string.waitplz));
				waitDialog.setIndeterminate(true);
				waitDialog.setCancelable(true);
				waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			           public void onCancel(DialogInterface dialog) {//Si annulation du chargement
			        	   // Cancelling the dialog cancels the task, which leads to onCancelled
			        	   // instead of onPostExecute.
			        	   GenererRapport.this.cancel(true);
			           }
			       });
				waitDialog.show();
				super.onPreExecute();
			}
			
			@Override
			protected List<LigneRapport> doInBackground(Calendar... dates) {
				dBhelper.open();
				List<LigneRapport> result = new ArrayList<LigneRapport>();
				// result stays empty if REQUEST matches neither constant.
				switch(mExtras.getInt(REQUEST)){
				case COMPTE_RAPPORT:
					result =  dBhelper.getRapportCompteMois(dates[0], mExtras.getInt(ID_COMPTE), this);
					break;
				case BUDGET_RAPPORT:
					result = dBhelper.getRapportBudgetMois(dates[0], mExtras.getInt(ID_BUDGET), this);
					break;
				}
				dBhelper.close();
				return result;
			}
	  	}

		/**
		 * Adapteur d'affichage de la liste des transactions
		 */
		private class RapportAdapter extends ArrayAdapter<LigneRapport> {
			private int ressourceview;
	 
			public RapportAdapter(Context context, int ressourceview) {
				super(context, ressourceview, mLignesrapport);
				this.ressourceview = ressourceview;
			}
	 
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					LayoutInflater inflater = getLayoutInflater();
					view = inflater.inflate(ressourceview, parent, false);
				}
				//Formattage date
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				// The dates are printed in the same time zone they were built in, so the day shown
				// matches the stored one.
				sdf.setTimeZone(DBhelper.defaultTimeZone);
				((TextView)view.findViewById(R.id.date)).setText(sdf.format(mLignesrapport.get(position).getDate().getTime()));
				((TextView)view.findViewById(R.id.nom)).setText(mLignesrapport.get(position).getNom());
				//Couleur de fond et couleur du montant
				switch(mLignesrapport.get(position).getNature()){
				// Single lines only change the amount colour. Expense and income totals get dark red
				// and dark green backgrounds. TOTAL marks the balance rows that updateList relies on.
				// Any other value keeps the colours of the recycled view.
				case LigneRapport.DEPENSE://dépense
					((TextView)view.findViewById(R.id.montant)).setTextColor(Color.RED);
					view.setBackgroundColor(Color.BLACK);
					break;
				case LigneRapport.NEUTRE://neutre
					((TextView)view.findViewById(R.id.montant)).setTextColor(Color.WHITE);
					view.setBackgroundColor(Color.BLACK);
					break;
				case LigneRapport.REVENU://recette
					((TextView)view.findViewById(R.id.montant)).setTextColor(Color.GREEN);
					view.setBackgroundColor(Color.BLACK);
					break;
				case LigneRapport.TOTAL_DEPENSE:
					((TextView)view.findViewById(R.id.montant)).setTextColor(Color.WHITE);
					view.setBackgroundColor(Color.parseColor("#7f0000"));
					break;
				case LigneRapport.TOTAL_REVENU:
					((TextView)view.findViewById(R.id.montant)).setTextColor(Color.WHITE);
					view.setBackgroundColor(Color.parseColor("#005b00"));
					break;
				case LigneRapport.TOTAL://solde
					((TextView)view.findViewById(R.id.montant)).setTextColor(Color.WHITE);
					view.setBackgroundColor(Color.parseColor("#333333"));
					break;
				}
				//Formattage
				DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
				otherSymbols.setDecimalSeparator('.');
				// Expenses are prefixed with "-", e.g. 12.5 is shown as "-12.5".
				if(mLignesrapport.get(position).getNature()==LigneRapport.DEPENSE)
					((TextView)view.findViewById(R.id.montant)).setText("-"+new DecimalFormat("##########.##" , otherSymbols).format(mLignesrapport.get(position).getMontant()));
				else
					((TextView)view.findViewById(R.id.montant)).setText(new DecimalFormat("##########.##" , otherSymbols).format(mLignesrapport.get(position).getMontant()));
				return view;
			}
		}
}
