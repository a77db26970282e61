/*
 * Shows one income or expense entry read-only, looked up by the id in the intent. The entry, its
 * account and its budget are loaded in one database session and then copied into text views. An
 * expense shows its budget with the expense title and colour; any other type hides the budget row.
 * A recurring entry shows its frequency, unit and end date, and a non-recurring one hides that
 * row.
 */
package an.program.mymoney.transactions;

import an.program.mymoney.R;
import an.program.mymoney.model.Budget;
import an.program.mymoney.model.Compte;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transaction;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DisplayTransactionActivity extends Activity {

	/**
	 * Intent extra key holding the id of the transaction to show.
	 */
	public static String ID_TRANSACTION="id";

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.displaytransaction);

		Bundle extras = getIntent().getExtras();
		int idtransaction = extras.getInt(ID_TRANSACTION);

		DBhelper dBhelper = new DBhelper(this);

		dBhelper.open();
		Transaction transaction= dBhelper.findTransactionbyId(idtransaction);
		Compte compte= dBhelper.findComptebyId(transaction.getIdCompte());
		// Looked up for every type but shown only for expenses.
		Budget budget= dBhelper.findBudgetbyId(transaction.getIdBudget());
		dBhelper.close();	

		//Nom
		((TextView)findViewById(R.id.nom)).setText(transaction.getNom());
		//Montant
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.');
		// Same format as the edit form: '.' as separator and at most two decimals, e.g. 12.50
		// shows as 12.5.
		DecimalFormat df = new DecimalFormat("##########.##",otherSymbols);
		((TextView)findViewById(R.id.montant)).setText(df.format(transaction.getMontant()));
		//Date
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		((TextView)findViewById(R.id.date)).setText(sdf.format(transaction.getDate().getTime()));
		//Compte
		((TextView)findViewById(R.id.compte)).setText(compte.getNom());
		//Si depense
		if (transaction.getType()==DBhelper.TRANSACTION_TYPE_DEPENSE)
		{
			//Budget
			((TextView)findViewById(R.id.budget)).setText(budget.getNom());
			//Titre
			((TextView)findViewById(R.id.titredetail)).setText(R.string.expensedetails);
			//Couleur titre
			findViewById(R.id.lignetitre).setBackgroundColor(Color.parseColor("#7f0000"));
		}
		else //si revenu
		{
			//Titre
			((TextView)findViewById(R.id.titredetail)).setText(R.string.revenuedetails);
			//Couleur titre
			findViewById(R.id.lignetitre).setBackgroundColor(Color.parseColor("#005b00"));
			//Cacher la ligne de budget
			findViewById(R.id.lignebudget).setVisibility(View.GONE);			
		}
		// Recurrent
		if(transaction.isRecurrent())
		{
			((TextView)findViewById(R.id.recurrent)).setText(R.string.yes);
			//Frequence
			((TextView)findViewById(R.id.frequence)).setText(String.valueOf(transaction.getFrequence()));
			//Unite de frequence
			int[] unitefreqs = {Calendar.DATE, Calendar.MONTH, Calendar.YEAR};
			// Label array whose positions line up with unitefreqs.
			String[] unitefrequence = getResources().getStringArray(R.array.unitefreq);
			// Stays empty if the stored unit matches none of the three constants.
			String unitefreq="";
			for(int i=0;i<3;i++)
			{
				// e.g. Calendar.YEAR matches index 2 and shows the third label.
				if(transaction.getUniteFrequence()==unitefreqs[i])
				{
					unitefreq=unitefrequence[i];
					break;
				}				
			}
			((TextView)findViewById(R.id.unitefreq)).setText(unitefreq);
			//Date de fin de recurrence
			if(transaction.getDatefinrecurrence()==null)
			{
				((TextView)findViewById(R.id.datefinrecurr)).setText("N/A");
			}
			else
			{
				((TextView)findViewById(R.id.datefinrecurr)).setText(sdf.format(transaction.getDatefinrecurrence().getTime()));						
			}
		}
		else //Si non recurrent
		{
			((TextView)findViewById(R.id.recurrent)).setText(R.string.no);
			//Cacher la ligne de frequence
			findViewById(R.id.lignefrequence).setVisibility(View.GONE);
		}
	}
}
