/*
 * Shows a form for creating or editing a transfer between two accounts, fills it in from the
 * database when the intent carries an existing transfer id, and writes the result back on save.
 * onCreate first lists the accounts; if there are none it only shows a blocking dialog whose
 * button closes the screen. Otherwise both account spinners are bound to that one list, so a
 * spinner position is also an index into it. Two Calendar objects captured by the listeners hold
 * the start date and the end-of-recurrence date: the date pickers write into them and the save
 * handler reads them. Two checkboxes show or hide the frequency row and enable or disable the
 * end-date field.
 */
package an.program.mymoney.transactions;

import an.program.mymoney.R;
import an.program.mymoney.model.Compte;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transfert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ListIterator;

public class AddorupdateTransfertActivity extends Activity {

	/**
	 * Intent extra key for the transfer id; -1 selects the add path, and any other value is loaded
	 * and edited.
	 */
	public static String ID_TRANSFERT="id";

	@Override protected void onCreate(Bundle savedInstanceState) {
		final DBhelper dBhelper = new DBhelper(this);

		// Used by the no-account dialog: its only button closes the activity, because the form
		// cannot work without accounts.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//On quitte l'activité
				finish();
			}
		};
		int idtransfert;

		dBhelper.open();

		// Accounts are read once; this list backs both spinners, and the save handler indexes it
		// by their positions.
		final List<Compte> comptes=dBhelper.listComptesNoValActuelle();

		dBhelper.close();
		// If accounts is empty, prompt to tell to create some acconts
		if (comptes.isEmpty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, so back or an outside tap cannot dismiss it and
			// leave a screen that has no layout; OK is the only way out.
			builder.setMessage(getResources().getString(R.string.creercompte)).setPositiveButton(getResources().getString(R.string.ok), dialogClickListener)
			.setCancelable(false).show();
		} else {
			setContentView(R.layout.addorupdatetransfert);
			Spinner selectionfromcompte, selectiontocompte,selectionunitefreq;
			ArrayAdapter<Compte> compteadapter;
			ArrayAdapter<CharSequence> unitefreqadapter;

			Bundle extras = getIntent().getExtras();
			idtransfert = extras.getInt(ID_TRANSFERT);
			//Reference list
			final int[] unitefreqs = {Calendar.DATE, Calendar.MONTH, Calendar.YEAR};

			// Afficher les listes deroulantes
			selectionfromcompte = (Spinner) findViewById(R.id.selectionfromcompte);
			compteadapter = new ArrayAdapter<Compte>(this, android.R.layout.simple_spinner_item,  comptes);
			compteadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			selectionfromcompte.setAdapter(compteadapter);

			selectiontocompte = (Spinner) findViewById(R.id.selectiontocompte);
			// Same adapter and list as the source spinner, so both spinner positions index comptes
			// the same way.
			selectiontocompte.setAdapter(compteadapter);

			selectionunitefreq = (Spinner) findViewById(R.id.selectionunitefreq);
			// The order of the string array must match unitefreqs: position 0 is Calendar.DATE, 1
			// is MONTH and 2 is YEAR, both when filling the form and when saving.
			unitefreqadapter = ArrayAdapter.createFromResource(this, R.array.unitefreq, android.R.layout.simple_spinner_item);
			unitefreqadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			selectionunitefreq.setAdapter(unitefreqadapter);

			// Both calendars start at the current moment in the helper's time zone, so in add mode
			// the pickers open on today. They are final so the listeners below can share them.
			final Calendar date=new GregorianCalendar(DBhelper.defaultTimeZone);
			final Calendar datefinrecurrence=new GregorianCalendar(DBhelper.defaultTimeZone);

			// Only formats dates for the read-only fields; nothing is parsed back, because the
			// Calendars hold the real values.
			final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			//Si besoin d'afficher des valeurs par defaut
			if (idtransfert!=-1)
			{
				// Edit mode: load the stored transfer and copy each value into its widget.
				dBhelper.open();
				Transfert transfert= dBhelper.findTransfertbyId(idtransfert);
				dBhelper.close();	

				//Nom
				((EditText)findViewById(R.id.nom)).setText(transfert.getNom());
				//Montant
				DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
				// The separator is forced to '.' so that Double.parseDouble can read the text back
				// on save. Without it, a comma locale would make the amount be refused.
				otherSymbols.setDecimalSeparator('.');
				// The pattern keeps at most two decimals and no grouping, e.g. 1234.5 shows as
				// 1234.5 and 3.0 shows as 3.
				DecimalFormat df = new DecimalFormat("##########.##",otherSymbols);
				((EditText)findViewById(R.id.montant)).setText(df.format(transfert.getMontant()));
				//Date
				((EditText)findViewById(R.id.date)).setText(sdf.format(transfert.getDate().getTime()));
				//Frequence
				((EditText)findViewById(R.id.frequence)).setText(String.valueOf(transfert.getFrequence()));
				// Recurrent
				((CheckBox)findViewById(R.id.recurrent)).setChecked(transfert.isRecurrent());
				//Compte depuis
				ListIterator<Compte> iteratorcompte = comptes.listIterator(0);
				int position;
				while (iteratorcompte.hasNext()) {
					// nextIndex is read before next(), so it is the position of the account about
					// to be compared; if no account matches, the spinner keeps its default first
					// item.
					position=iteratorcompte.nextIndex();
					if (iteratorcompte.next().getId()==transfert.getIdFromAccount()) {
						((Spinner)findViewById(R.id.selectionfromcompte)).setSelection(position);
						break;
					}
				}
				//Compte vers
				iteratorcompte = comptes.listIterator(0);
				while (iteratorcompte.hasNext()) {
					// Same search for the destination account.
					position=iteratorcompte.nextIndex();
					if (iteratorcompte.next().getId()==transfert.getIdToAccount()) {
						((Spinner)findViewById(R.id.selectiontocompte)).setSelection(position);
						break;
					}
				}
				//Unite frequence
				for(int i=0;i<3;i++)
				{
					// Maps the stored Calendar field constant back to its spinner position, e.g.
					// Calendar.MONTH gives position 1; an unknown value leaves the default
					// selection.
					if(transfert.getUniteFrequence()==unitefreqs[i])
					{
						((Spinner)findViewById(R.id.selectionunitefreq)).setSelection(i);
						break;
					}
				}
				// Copied into the shared calendar so the picker opens on the stored date and an
				// unchanged form saves that date again.
				date.setTimeInMillis(transfert.getDate().getTimeInMillis());

				//Si la date de fin de recurrence existe
				if(transfert.getDatefinrecurrence()!=null)
				{
					((CheckBox)findViewById(R.id.fin)).setChecked(true);
					// Same for the end date, so its picker opens on the stored value.
					datefinrecurrence.setTimeInMillis(transfert.getDatefinrecurrence().getTimeInMillis());
					((EditText)findViewById(R.id.datefinrecurr)).setText(sdf.format(transfert.getDatefinrecurrence().getTime()));						
				}
			}


			//Cacher la ligne de frequence si non recurrent
			final CheckBox checkBoxrecurrent=(CheckBox) findViewById(R.id.recurrent);
			// This check runs after the form is filled, so an edited recurring transfer shows its
			// frequency row; the listener below only handles later changes.
			if(!checkBoxrecurrent.isChecked())
			{
				findViewById(R.id.lignefrequence).setVisibility(View.GONE);
			}

			//Action a la selection de la checkbox
			checkBoxrecurrent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
						CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						findViewById(R.id.lignefrequence).setVisibility(View.VISIBLE);
						// Moves the cursor to the frequency field so it can be typed at once.
						findViewById(R.id.frequence).requestFocus();
					} else {
						findViewById(R.id.lignefrequence).setVisibility(View.GONE);
					}
				}
			});

			//Redefinition du datepicker
			final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based like Calendar.MONTH, so it is passed unchanged;
					// the time of day already in date is kept.
					date.set(year, monthOfYear, dayOfMonth);
					((EditText)findViewById(R.id.date)).setText(sdf.format(date.getTime()));
				}
			};

			((EditText)findViewById(R.id.date)).setKeyListener(null);
			((EditText)findViewById(R.id.date)).setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				// The field accepts no typing. The first tap gives it focus and opens the picker
				// here, while later taps on the already focused field go through the click
				// listener below.
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
					{
						DatePickerDialog dialog = new DatePickerDialog(
								AddorupdateTransfertActivity.this,
								mDateSetListener,
								date.get(Calendar.YEAR), date.get(Calendar.MONTH),date.get(Calendar.DAY_OF_MONTH));
						dialog.show();
					}
				}
			});
			((EditText)findViewById(R.id.date)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DatePickerDialog dialog = new DatePickerDialog(
							AddorupdateTransfertActivity.this,
							mDateSetListener,
							date.get(Calendar.YEAR), date.get(Calendar.MONTH),date.get(Calendar.DAY_OF_MONTH));
					dialog.show();
				}
			});


			//Desactiver la date de fin de recurrence si non selectionnee
			final CheckBox checkBoxfinrecurr=(CheckBox) findViewById(R.id.fin);
			// Until the end-date box is checked, the field can be neither edited nor focused, so
			// it cannot open its picker.
			if(!checkBoxfinrecurr.isChecked())
			{
				findViewById(R.id.datefinrecurr).setEnabled(false);
				findViewById(R.id.datefinrecurr).setFocusable(false);
				findViewById(R.id.datefinrecurr).setFocusableInTouchMode(false);
			}

			//Action a la selection de la checkbox
			checkBoxfinrecurr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
						CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						findViewById(R.id.datefinrecurr).setEnabled(true);
						findViewById(R.id.datefinrecurr).setFocusable(true);
						findViewById(R.id.datefinrecurr).setFocusableInTouchMode(true);
						// Giving the field focus fires its focus listener, which opens the
						// end-date picker straight away.
						findViewById(R.id.datefinrecurr).requestFocus();
					} else {
						findViewById(R.id.datefinrecurr).setEnabled(false);
						findViewById(R.id.datefinrecurr).setFocusable(false);
						findViewById(R.id.datefinrecurr).setFocusableInTouchMode(false);
					}
				}
			});

			//Redefinition du datepicker pour la date de fin
			final DatePickerDialog.OnDateSetListener mDateSetListenerfin = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Only the date fields change; the displayed text is always derived from this
					// calendar.
					datefinrecurrence.set(year, monthOfYear, dayOfMonth);
					((EditText)findViewById(R.id.datefinrecurr)).setText(sdf.format(datefinrecurrence.getTime()));
				}
			};


			((EditText)findViewById(R.id.datefinrecurr)).setKeyListener(null);
			((EditText)findViewById(R.id.datefinrecurr)).setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
					{
						DatePickerDialog dialog = new DatePickerDialog(
								AddorupdateTransfertActivity.this,
								mDateSetListenerfin,
								datefinrecurrence.get(Calendar.YEAR), datefinrecurrence.get(Calendar.MONTH),datefinrecurrence.get(Calendar.DAY_OF_MONTH));
						dialog.show();
					}
				}
			});
			((EditText)findViewById(R.id.datefinrecurr)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DatePickerDialog dialog = new DatePickerDialog(
							AddorupdateTransfertActivity.this,
							mDateSetListenerfin,
							datefinrecurrence.get(Calendar.YEAR), datefinrecurrence.get(Calendar.MONTH),datefinrecurrence.get(Calendar.DAY_OF_MONTH));
					dialog.show();
				}
			});


			//Assignation du bouton de sauvegarde
			((Button) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
				// Builds a new Transfert from the widgets on every click; the id copied below is
				// -1 in add mode and the stored id in edit mode.
				public void onClick(View v) {		

					Transfert transfert= new Transfert();

					transfert.setNom(((EditText) findViewById(R.id.nom)).getText().toString());
					// Passes the shared calendar as it was picked or loaded.
					transfert.setDate(date);
					double montant=0;
					// An empty or unreadable amount is refused and the form stays open. Only '.' is
					// accepted as the decimal separator, so "12,5" is refused.
					try {montant=Double.parseDouble(((EditText)findViewById(R.id.montant)).getText().toString());}catch(Exception e){
						Toast.makeText(AddorupdateTransfertActivity.this, getResources().getString(R.string.montantinvalide), Toast.LENGTH_SHORT).show();
						// Returning here leaves the form open with nothing saved.
						return;
					}
					transfert.setMontant(montant);

					// Spinner positions index comptes directly because the adapter wraps that
					// list.
					transfert.setIdFromAccount(comptes.get(selectionfromcompte.getSelectedItemPosition()).getId());
					transfert.setIdToAccount(comptes.get(selectiontocompte.getSelectedItemPosition()).getId());

					int frequence=0;
					// A blank or non-numeric frequency quietly becomes 0.
					try {frequence=Integer.parseInt(((EditText)findViewById(R.id.frequence)).getText().toString());}catch(Exception e){}
					transfert.setFrequence(frequence);

					//Verifier si on se trouve dans le cas ou on a une frequence de 0, auquel cas, on ne peut pas choisir recurrent
					if(frequence==0)
					{
						// Unchecking also fires the checkbox listener, which hides the frequency
						// row, and it makes the recurrent flag set below false; e.g. a ticked box
						// with an empty frequency saves a non-recurrent transfer.
						checkBoxrecurrent.setChecked(false);
					}

					// Converts the position to a Calendar constant, e.g. position 2 stores
					// Calendar.YEAR.
					int uniteFrequence=unitefreqs[selectionunitefreq.getSelectedItemPosition()];
					transfert.setUniteFrequence(uniteFrequence);
					transfert.setRecurrent(checkBoxrecurrent.isChecked());
					transfert.setId(idtransfert);

					//Ajouter la date de fin de recurrence si la checkbox est cochee et la date est posterieure a la date de la transaction
					if(checkBoxfinrecurr.isChecked() && (datefinrecurrence.after(date)))
					{
						// The end date is set only when its box is checked and it falls strictly
						// after the start date; otherwise no end date is set on this transfer.
						transfert.setDatefinrecurrence(datefinrecurrence);
					}

					// The helper is opened only around each database call and closed right after
					// it.
					dBhelper.open();
					dBhelper.addorupdateTransfert(transfert);
					dBhelper.close();
					finish();
				} });

			//Assignation du bouton de d'annulation
			((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				} });
		}
		super.onCreate(savedInstanceState);
	}
}
