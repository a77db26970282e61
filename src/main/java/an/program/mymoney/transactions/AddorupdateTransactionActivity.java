/*
 * Shows a form that creates or edits one transaction and saves it through DBhelper. onCreate first
 * loads the active budgets, the accounts and the distinct transaction names. If there is no budget
 * or no account, it shows a dialog that cannot be cancelled, and its OK button closes the
 * activity. Otherwise it fills the spinners and, when the id extra is not -1, fills the fields
 * from the stored transaction. Two Calendar objects hold the chosen start date and recurrence end
 * date; they are shared by the date pickers and the save handler, which reads every widget, builds
 * a Transaction and writes it with addorupdateTransaction before finishing.
 */
package an.program.mymoney.transactions;

import an.program.mymoney.R;
import an.program.mymoney.model.Budget;
import an.program.mymoney.model.Compte;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ListIterator;

public class AddorupdateTransactionActivity extends Activity {
	
	/**
	 * Intent extra keys read in onCreate with Bundle.getInt, which gives 0 when a key is absent,
	 * so a caller creating a new transaction must pass -1 under ID_TRANSACTION explicitly.
	 */
	public static String ID_TRANSACTION="id";
	public static String TYPE="type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The one helper is opened and closed around each group of queries here and again around
		// the write in the save handler.
		DBhelper db = new DBhelper(this);
		
		// Shared by both refusal dialogs: pressing OK just finishes the activity, so nothing is
		// shown behind them.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	AddorupdateTransactionActivity.this.finish();
		        return;
		    }
		};
		db.open();
		final List<Budget> budgets=db.listBudgets(DBhelper.BUDGET_ACTIF);
		final List<Compte> comptes=db.listComptesNoValActuelle();
		final List<String> autocomplete=db.getDistinctTransactionNames();
		db.close();
		// The budget check runs before the type is known, so even an income form is refused while
		// no active budget exists.
		if (budgets.isEmpty()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.creerbudget))
					.setPositiveButton(getResources().getString(R.string.ok), dialogClickListener)
					.setCancelable(false).show();			
		}
		else if (comptes.isEmpty()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.creercompte))
					.setPositiveButton(getResources().getString(R.string.ok), dialogClickListener)
					.setCancelable(false).show();			
		}	
		else{
			// Sorting must happen before the adapter is built and before the prefill search,
			// because spinner positions are mapped back to this same list when saving.
			Collections.sort(budgets);
			setContentView(R.layout.addorupdatetransaction);
			
			Bundle extras = getIntent().getExtras();
			final int type;
			type=extras.getInt(TYPE);
			final int idtransaction;	
			
			idtransaction=extras.getInt(ID_TRANSACTION);
			

			// frequency unit values, in the order of the R.array.unitefreq entries
			final int[] unitefreqs= {Calendar.DATE, Calendar.MONTH, Calendar.YEAR};
			
			
			
			Spinner selectioncompte = (Spinner) findViewById(R.id.selectioncompte);
			ArrayAdapter<Compte> compteadapter=new ArrayAdapter<Compte>(this,android.R.layout.simple_spinner_item, comptes);
			compteadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			selectioncompte.setAdapter(compteadapter);
			
			Spinner selectionbudget = (Spinner) findViewById(R.id.selectionbudget);
			// For an income the budget row is hidden and the spinner gets no adapter; the save
			// handler only reads it for an expense, so that is never touched.
			if (type==DBhelper.TRANSACTION_TYPE_REVENU){
				findViewById(R.id.lignebudget).setVisibility(View.GONE);
			}
			else{
				ArrayAdapter<Budget> budgetadapter=new ArrayAdapter<Budget>(this,android.R.layout.simple_spinner_item, budgets);
				budgetadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				selectionbudget.setAdapter(budgetadapter);
			}
			
			// Spinner position i corresponds to unitefreqs[i]; the prefill loop and the save
			// handler both rely on that mapping.
			Spinner selectionunitefreq = (Spinner) findViewById(R.id.selectionunitefreq);
			ArrayAdapter<CharSequence> unitefreqadapter = ArrayAdapter.createFromResource(this, R.array.unitefreq, android.R.layout.simple_spinner_item);
			unitefreqadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			selectionunitefreq.setAdapter(unitefreqadapter);
			
			
			
			// Both calendars start at the current moment, so a new transaction saved without
			// picking a date uses now, and an end date left unpicked equals roughly the start.
			final Calendar date = new GregorianCalendar(DBhelper.defaultTimeZone);
			final Calendar datefinrecurrence = new GregorianCalendar(DBhelper.defaultTimeZone);
			// Used only to display dates; values are never parsed back from the text fields, the
			// calendars hold the real values.
			final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			
			AutoCompleteTextView tv = (AutoCompleteTextView) findViewById(R.id.nom);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, autocomplete);
			tv.setAdapter(adapter);

				
			if (idtransaction!=-1){
				db.open();
				final Transaction transaction =db.findTransactionbyId(idtransaction);
				db.close();
					
				
				((AutoCompleteTextView)findViewById(R.id.nom)).setText(transaction.getNom());
				// A fixed '.' separator keeps the text readable by Double.parseDouble at save
				// whatever the locale; e.g. 12.5 shows as "12.5", 3.0 as "3", 1234.567 as
				// "1234.57".
				DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
				otherSymbols.setDecimalSeparator('.');
				DecimalFormat df = new DecimalFormat("##########.##",otherSymbols);
				((EditText)findViewById(R.id.montant)).setText(df.format(transaction.getMontant()));
				
				((EditText)findViewById(R.id.date)).setText(sdf.format(transaction.getDate().getTime()));
				((EditText)findViewById(R.id.frequence)).setText(String.valueOf(transaction.getFrequence()));
				((CheckBox)findViewById(R.id.recurrent)).setChecked(transaction.isRecurrent());
				
				// Linear search for the stored account id; if none matches the spinner keeps
				// position 0.
				ListIterator<Compte> iteratorcompte = comptes.listIterator(0);
				
				while (iteratorcompte.hasNext()){
					int position=iteratorcompte.nextIndex();
					final Compte cur =iteratorcompte.next();
					if (cur.getId()==transaction.getIdCompte()){
						((Spinner) findViewById(R.id.selectioncompte)).setSelection(position);
						break;
					}
				}
				
				ListIterator<Budget> iteratorbudget = budgets.listIterator(0);
				
				while (iteratorbudget.hasNext()){
					int position=iteratorbudget.nextIndex();
					final Budget cur =iteratorbudget.next();
					if (cur.getId()==transaction.getIdBudget()){
						((Spinner) findViewById(R.id.selectionbudget)).setSelection(position);
						break;
					}
				}
				int i;
				// Maps the stored Calendar field constant back to its spinner position; an
				// unmatched unit leaves position 0, which is Calendar.DATE.
				for(i=0;i<3;i++){
					
					if (transaction.getUniteFrequence()==unitefreqs[i]){
						((Spinner) findViewById(R.id.selectionunitefreq)).setSelection(i);
						break;
					}
				}
				
				// Copies the millis so later picker edits change only this activity's calendar,
				// not the loaded transaction.
				date.setTimeInMillis(transaction.getDate().getTimeInMillis());
				// The end-date checkbox and field are filled only when the stored transaction has
				// an end date.
				if (transaction.getDatefinrecurrence()!=null){
					((CheckBox)findViewById(R.id.fin)).setChecked(true);
					datefinrecurrence.setTimeInMillis(transaction.getDatefinrecurrence().getTimeInMillis());
					((EditText)findViewById(R.id.datefinrecurr)).setText(sdf.format(transaction.getDatefinrecurrence().getTime()));
				}
				
				
			}
			
			
			CheckBox checkBoxrecurrent=(CheckBox)findViewById(R.id.recurrent);
			// Runs after the prefill, so an edited recurring transaction shows its frequency row
			// while a new one starts with it hidden.
			if(!checkBoxrecurrent.isChecked()){
				findViewById(R.id.lignefrequence).setVisibility(View.GONE);
			}
			checkBoxrecurrent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						findViewById(R.id.lignefrequence).setVisibility(View.VISIBLE);
						findViewById(R.id.frequence).requestFocus();
					}
					else 
					{
						findViewById(R.id.lignefrequence).setVisibility(View.GONE);
					}
				}
			});
			
			
			

			// date handler
				
			final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, 
						int monthOfYear, int dayOfMonth) {
					// set(year, month, day) changes only the date fields; the time of day already
					// in the calendar is kept.
					date.set(year, monthOfYear, dayOfMonth);
					((EditText)findViewById(R.id.date)).setText(sdf.format(date.getTime()));
				}
			};
			((EditText)findViewById(R.id.date)).setKeyListener(null);
			((EditText)findViewById(R.id.date)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
				// Opening the picker on focus covers the first touch or keyboard navigation; the
				// click listener below covers taps while the field already has focus.
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						final DatePickerDialog dialog = new DatePickerDialog(AddorupdateTransactionActivity.this,mDateSetListener,date.get(Calendar.YEAR),
								date.get(Calendar.MONTH),date.get(Calendar.DAY_OF_MONTH));
						dialog.show();
					}
				}
			});
			((EditText)findViewById(R.id.date)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						final DatePickerDialog dialog = new DatePickerDialog(AddorupdateTransactionActivity.this,mDateSetListener,date.get(Calendar.YEAR),
								date.get(Calendar.MONTH),date.get(Calendar.DAY_OF_MONTH));
						dialog.show();
				}
			});
			
			// While unchecked the end-date field is disabled and not focusable, so neither picker
			// listener below can open a dialog.
			CheckBox checkBoxfinrecurrence=(CheckBox)findViewById(R.id.fin);
			if(!checkBoxfinrecurrence.isChecked()){
				findViewById(R.id.datefinrecurr).setEnabled(false);
				findViewById(R.id.datefinrecurr).setFocusable(false);
				findViewById(R.id.datefinrecurr).setFocusableInTouchMode(false);
			}
			checkBoxfinrecurrence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						findViewById(R.id.datefinrecurr).setEnabled(true);
						findViewById(R.id.datefinrecurr).setFocusable(true);
						findViewById(R.id.datefinrecurr).setFocusableInTouchMode(true);
						// Requesting focus fires the focus listener below, so checking the box
						// opens the end-date picker at once.
						findViewById(R.id.datefinrecurr).requestFocus();
					}
					else 
					{
						findViewById(R.id.datefinrecurr).setEnabled(false);
						findViewById(R.id.datefinrecurr).setFocusable(false);
						findViewById(R.id.datefinrecurr).setFocusableInTouchMode(false);
					}
				}
			});
			
			
			// Writes only datefinrecurrence; the start calendar is untouched.
			final DatePickerDialog.OnDateSetListener mDateSetListenerfin = new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, 
						int monthOfYear, int dayOfMonth) {
					datefinrecurrence.set(year, monthOfYear, dayOfMonth);
					((EditText)findViewById(R.id.datefinrecurr)).setText(sdf.format(datefinrecurrence.getTime()));
				}
			};
			((EditText)findViewById(R.id.datefinrecurr)).setKeyListener(null);
			((EditText)findViewById(R.id.datefinrecurr)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						final DatePickerDialog dialog = new DatePickerDialog(AddorupdateTransactionActivity.this,mDateSetListenerfin,datefinrecurrence.get(Calendar.YEAR),
								datefinrecurrence.get(Calendar.MONTH),datefinrecurrence.get(Calendar.DAY_OF_MONTH));
						dialog.show();
					}
				}
			});
			((EditText)findViewById(R.id.datefinrecurr)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						final DatePickerDialog dialog = new DatePickerDialog(AddorupdateTransactionActivity.this,mDateSetListenerfin,datefinrecurrence.get(Calendar.YEAR),
								datefinrecurrence.get(Calendar.MONTH),datefinrecurrence.get(Calendar.DAY_OF_MONTH));
						dialog.show();
				}
			});
			
				
				
				
			Button save=(Button)findViewById(R.id.save);
			save.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					// Stays NO_BUDGET unless the transaction is an expense.
					int idBudget=DBhelper.NO_BUDGET;
					String nom=((AutoCompleteTextView)findViewById(R.id.nom)).getText().toString();
					
					double montant=0;
					try{
						montant= Double.parseDouble(((EditText)findViewById(R.id.montant)).getText().toString());
					}
					catch(Exception e){
						// An empty or unreadable amount is refused and the form stays open.
						Toast.makeText(AddorupdateTransactionActivity.this, getResources().getString(R.string.montantinvalide), Toast.LENGTH_SHORT).show();
						return;
					}
					// The spinner adapter wraps this same list, so the selected position indexes
					// it directly.
					int idCompte=comptes.get(selectioncompte.getSelectedItemPosition()).getId();
					
					// Only an expense reads the budget spinner; every other type saves with NO_BUDGET.
					if (type==DBhelper.TRANSACTION_TYPE_DEPENSE){
						Budget budget=budgets.get(selectionbudget.getSelectedItemPosition());
						idBudget =budget.getId();
					}
					
					// An empty or non-numeric frequency becomes 0, and a 0 frequency unchecks the
					// recurrent box, so e.g. recurrent with "" is saved as not recurrent with
					// frequency 0.
					int frequence;
					try{
						frequence= Integer.parseInt(((EditText)findViewById(R.id.frequence)).getText().toString());	
					}
					catch( Exception e) {frequence=0;}
					if (frequence==0){checkBoxrecurrent.setChecked(false);}
					
					// Read regardless of the recurrent box, so a non-recurrent transaction still
					// carries a unit.
					int uniteFrequence=unitefreqs[selectionunitefreq.getSelectedItemPosition()];
					final Transaction transaction;
					// The end date is saved only when its box is checked and it falls strictly
					// after the start; otherwise null is passed, even if a date was picked.
					if (checkBoxfinrecurrence.isChecked() && datefinrecurrence.after(date)){
						transaction =new Transaction(idtransaction,nom,date,montant,type,idBudget,idCompte,checkBoxrecurrent.isChecked(),frequence,uniteFrequence,datefinrecurrence);
					}
					else{
						transaction =new Transaction(idtransaction,nom,date,montant,type,idBudget,idCompte,checkBoxrecurrent.isChecked(),frequence,uniteFrequence,null);				
					}
					// Passing the id from the intent, -1 for a new transaction, leaves the choice
					// between insert and update to addorupdateTransaction.
					db.open();
					db.addorupdateTransaction(transaction);
					db.close();
					AddorupdateTransactionActivity.this.finish();
				}
			});
			
			
			// Closes the form without writing anything.
			Button cancel=(Button)findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					AddorupdateTransactionActivity.this.finish();
				}
			});	
		}
		
		// Called after all setup, including the refusal branches, which leave the activity with no
		// content view behind their dialog.
		super.onCreate(savedInstanceState);
	}
	
}
