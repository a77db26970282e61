package an.program.mymoney.comptes;

import an.program.mymoney.R;
import an.program.mymoney.model.Compte;
import an.program.mymoney.model.DBhelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class AddorupdateCompteActivity extends Activity{

	//Param passés par les autres activities
	// "id" du compte si update
	public static String ID = "id";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.addorupdatecompte);
		
		final DBhelper dBhelper = new DBhelper(this);
		//Recuperer param passé id=-1 si vide
		Bundle extras = getIntent().getExtras();
		final int idcompte  = extras.getInt(ID);
		// -1 means a new account, which is what ComptesActivity sends from its add menu. Any other
		// id is loaded so the form can be pre-filled for an update.
		if(idcompte != -1){
			dBhelper.open();
			Compte compte = dBhelper.findComptebyId(idcompte);
			dBhelper.close();
			//pré remplir le formulaire pour update
			((EditText)findViewById(R.id.nom)).setText(compte.getNom());
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
			// '.' is forced whatever the locale, so the text put in the field can be read back by
			// Double.parseDouble in onClick, which only accepts '.'.
			otherSymbols.setDecimalSeparator('.');
			// No grouping and at most two decimals, e.g. 10.0 gives "10" and 3.456 gives "3.46".
			DecimalFormat df = new DecimalFormat("##########.##" , otherSymbols);
			((EditText)findViewById(R.id.valdepart)).setText(df.format(compte.getValDepart()));
		}
		// Boutons
		((Button)findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//récup les données de la vue
				String nom = ((EditText)findViewById(R.id.nom)).getText().toString();
				double valdepart = 0 ;
				try{
					valdepart = Double.parseDouble(((EditText)findViewById(R.id.valdepart)).getText().toString());
				}
				catch(Exception e){
					// An empty field keeps 0; other unreadable text is refused, so that an
					// update does not overwrite the stored value with 0.
					if (((EditText)findViewById(R.id.valdepart)).length() > 0) {
						Toast.makeText(AddorupdateCompteActivity.this, getResources().getString(R.string.montantinvalide), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				dBhelper.open();
				// The same idcompte is passed back, so -1 still marks a creation.
				dBhelper.addorupdateCompte(new Compte(idcompte, nom, valdepart));
				dBhelper.close();
				
				finish();//quitter l'activity
			}
		});
		
		((Button)findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();//quitter l'activity
			}
		});
		super.onCreate(savedInstanceState);
	}

}
