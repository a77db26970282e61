/*
 * Shows one transfer read-only, looked up by the id in the intent. The transfer is loaded in one
 * short database session and its fields are copied into text views. The source and destination
 * account names come from the transfer object itself, so no separate account lookup is done. The
 * title is fixed for transfers, and the frequency row is shown only for a recurring transfer, with
 * its unit label matched to the stored Calendar constant by position.
 */
package an.program.mymoney.transactions;

import an.program.mymoney.R;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transfert;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DisplayTransfertActivity extends Activity {

	/**
	 * Intent extra key holding the id of the transfer to show.
	 */
	public static String ID_TRANSFERT="id";

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.displaytransfert);

		Bundle extras = getIntent().getExtras();
		int idtransfert = extras.getInt(ID_TRANSFERT);

		DBhelper dBhelper = new DBhelper(this);

		dBhelper.open();
		Transfert transfert= dBhelper.findTransfertbyId(idtransfert);
		// Closed before the views are filled, because everything displayed comes from the loaded
		// object.
		dBhelper.close();	

		//Nom
		((TextView)findViewById(R.id.nom)).setText(transfert.getNom());
		//Montant
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.');
		// '.' as separator and at most two decimals, e.g. 7.0 shows as 7.
		DecimalFormat df = new DecimalFormat("##########.##",otherSymbols);
		((TextView)findViewById(R.id.montant)).setText(df.format(transfert.getMontant()));
		//Date
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		((TextView)findViewById(R.id.date)).setText(sdf.format(transfert.getDate().getTime()));
		//Compte depuis
		((TextView)findViewById(R.id.fromaccount)).setText(transfert.getFromaccount());
		//Compte vers
		((TextView)findViewById(R.id.toaccount)).setText(transfert.getToaccount());
		//Titre
		((TextView)findViewById(R.id.titredetail)).setText(R.string.transferdetails);
		//Couleur titre
		findViewById(R.id.lignetitre).setBackgroundColor(Color.parseColor("#333333"));
		// Recurrent
		if(transfert.isRecurrent())
		{
			((TextView)findViewById(R.id.recurrent)).setText(R.string.yes);
			//Frequence
			((TextView)findViewById(R.id.frequence)).setText(String.valueOf(transfert.getFrequence()));
			//Unite de frequence
			int[] unitefreqs = {Calendar.DATE, Calendar.MONTH, Calendar.YEAR};
			String[] unitefrequence = getResources().getStringArray(R.array.unitefreq);
			// Left empty if the stored unit is not DATE, MONTH or YEAR.
			String unitefreq="";
			for(int i=0;i<3;i++)
			{
				// Position i of unitefreqs names the label at position i of the string array.
				if(transfert.getUniteFrequence()==unitefreqs[i])
				{
					unitefreq=unitefrequence[i];
					break;
				}				
			}
			((TextView)findViewById(R.id.unitefreq)).setText(unitefreq);
			//Date de fin de recurrence
			if(transfert.getDatefinrecurrence()==null)
			{
				((TextView)findViewById(R.id.datefinrecurr)).setText("N/A");
			}
			else
			{
				((TextView)findViewById(R.id.datefinrecurr)).setText(sdf.format(transfert.getDatefinrecurrence().getTime()));						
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
