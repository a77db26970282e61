/*
 * Screen for creating a budget, or for editing one, chosen by an int extra: -1 means a new budget,
 * and any other value is the id of the budget to edit. It lists the inactive budgets in a spinner,
 * plus the edited budget when there is one, and a last entry with id -1 for a custom name. On save
 * it parses the amount, adds, updates or replaces budgets through DBhelper, moves transactions
 * when the budget changes, and closes the screen.
 */
package an.program.mymoney.budgets;

import an.program.mymoney.R;
import an.program.mymoney.model.Budget;
import an.program.mymoney.model.DBhelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.List;

public class AddorupdateBudgetActivity extends Activity {
	
	public final static String ID = "id";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.addorupdatebudget);
		
		final DBhelper dBhelper = new DBhelper(this);
		
		// Callers must set the ID extra; BudgetsActivity passes -1 or the id of an active budget.
		final int idbudget = getIntent().getExtras().getInt(ID);
		
		final Spinner spinner = (Spinner) findViewById(R.id.selection);
		
		dBhelper.open();
		// Only inactive budgets are offered, so the edited budget, which is active, has to be
		// added by hand below.
		final List<Budget> budgets =  dBhelper.listBudgets(DBhelper.BUDGET_NON_ACTIF);
		dBhelper.close();

		// The adapter is given the budgets list itself, so the rows added below show in the
		// spinner.
		final ArrayAdapter<Budget> adapter = new ArrayAdapter<Budget>(this,android.R.layout.simple_spinner_item, budgets);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		/* Recherche du budget à modifier par son id */
		if (idbudget != -1) {
			dBhelper.open();
			final Budget curbudget = dBhelper.findBudgetbyId(idbudget);
			dBhelper.close();
			
			 /* On ajoute le budget courant au spinner à la première position pour qu'il soit sélectionné à l'ouverture */
			budgets.add(0, curbudget);
			
			// Sorting moves the added budget away from index 0, so the loop looks up its new
			// position to select it.
			Collections.sort(budgets);
			
			int i = 0;
			for(Budget budget: budgets) {
				if (budget.equals(curbudget)) {
					spinner.setSelection(i);
					break;
				}
				i++;
			}
			// The id -1 marks the custom entry, and it stays last because it is appended after
			// sorting.
			budgets.add(new Budget(-1,getResources().getString(R.string.custom), 0.0, false));
			// The '.' separator and at most two decimals, e.g. 1234.567 shown as 1234.57, keep the
			// text readable by Double.parseDouble on save.
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
			otherSymbols.setDecimalSeparator('.');
			((EditText) findViewById(R.id.montant)).setText(new DecimalFormat("##########.##",otherSymbols).format(curbudget.getMontant()));
		} else {
			Collections.sort(budgets);
			budgets.add(new Budget(-1,getResources().getString(R.string.custom), 0.0, false));
			spinner.setSelection(budgets.size()-1);
		}
		
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (budgets.get(position).getId() == -1 ) {
						findViewById(R.id.custombudget).setVisibility(View.VISIBLE);
						findViewById(R.id.custombudget).requestFocus();
					} else {
						findViewById(R.id.custombudget).setVisibility(View.GONE);
					}
				
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				findViewById(R.id.custombudget).setVisibility(View.GONE);
				Toast toast = Toast.makeText(AddorupdateBudgetActivity.this,getResources().getString(R.string.addbudgetdesc), Toast.LENGTH_SHORT);
				toast.show();
				
			}
		});
		
		
		((Button) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// An empty amount leaves montant at 0; other unreadable text is refused, so that an
				// update does not overwrite the stored amount with 0.
				double montant = 0;
				try {
					montant = Double.parseDouble(((EditText) findViewById(R.id.montant)).getText().toString());
				} catch (Exception e) {
					if (((EditText) findViewById(R.id.montant)).length() > 0) {
						Toast.makeText(AddorupdateBudgetActivity.this, getResources().getString(R.string.montantinvalide), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// INVALID_POSITION means nothing is selected, so only a hint toast is shown and
				// the screen stays open.
				if (spinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
					dBhelper.open();
					final Budget budgetchoisi = budgets.get(spinner.getSelectedItemPosition());
					if (budgetchoisi.getId() == -1) {
						budgetchoisi.setNom(((EditText) findViewById(R.id.custombudget)).getText().toString());
						budgetchoisi.setMontant(montant);
						budgetchoisi.setActif(true);
						/* Budget personnalisé existant à la base */
						if (idbudget != -1 && idbudget > getResources().getStringArray(R.array.budgets).length ) {				
								budgetchoisi.setId(idbudget);		
								dBhelper.addorupdateBudget(budgetchoisi);
						} /* Budget découlant d'un budget prédéfini ou nouveau budget */
						else {
								
								// The old budget is deleted and the new one stored, and its
								// transactions move to the id that addorupdateBudget returns.
								if (idbudget != -1) {
									dBhelper.deleteBudget(idbudget);
									int idBudgetTo = dBhelper.addorupdateBudget(budgetchoisi);
									dBhelper.muterTransactionsBudgets(idbudget, idBudgetTo);
								} else {
									dBhelper.addorupdateBudget(budgetchoisi);
								}
									
						}
						
					} else { /* Budget prédéfini */
						/* Changement de budget : transfert des transactions vers le budget choisi */
						if (idbudget != -1 && idbudget != budgetchoisi.getId()) {
							dBhelper.muterTransactionsBudgets(idbudget, budgetchoisi.getId());
							budgetchoisi.setMontant(montant);
							budgetchoisi.setActif(true);
							/* Suppression de l'ancien budget */
							dBhelper.deleteBudget(idbudget);
							dBhelper.addorupdateBudget(budgetchoisi);
						} else { /* Modification du montant du budget prédéfini ou sélection d'un budget prédéfini pour un nouveau budget */
							budgetchoisi.setMontant(montant);
							budgetchoisi.setActif(true);
							if (idbudget != -1) {
								dBhelper.addorupdateBudget(budgetchoisi);
							} else {
								dBhelper.addorupdateBudget(budgetchoisi);
							}
							
						}
						
					}
					
					dBhelper.close();
					finish();
				} else {
					Toast toast = Toast.makeText(AddorupdateBudgetActivity.this,getResources().getString(R.string.addbudgetdesc), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		
		((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
		
		super.onCreate(savedInstanceState);
	}
}
