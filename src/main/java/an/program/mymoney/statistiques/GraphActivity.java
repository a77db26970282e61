/*
 * Activity that draws one of three charts, chosen by an int extra in the launching Intent. It can
 * show a pie chart of active budgets by cumulated value, a monthly time series of expense, income
 * and overall totals across accounts, or one monthly series per active budget. Data comes from
 * DBhelper, which is opened around the queries and closed again. When there is nothing to plot it
 * shows the nodatagraph layout instead.
 */
package an.program.mymoney.statistiques;

import an.program.mymoney.R;
import an.program.mymoney.charts.MyMoneyPieChart;
import an.program.mymoney.charts.MyMoneyTimeSeriesChart;
import an.program.mymoney.model.Budget;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.LigneRapport;

import android.app.Activity;
import android.os.Bundle;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.afree.data.general.DefaultPieDataset;
import org.afree.data.time.Month;
import org.afree.data.time.TimeSeries;
import org.afree.data.time.TimeSeriesCollection;

public class GraphActivity extends Activity {
	
	/**
	 * Key of the int extra whose value is one of the three chart constants below.
	 */
	public static final String REQUEST = "request";
	public static final int BUDGETPIECHART = 0;
	public static final int COMPTESTIMECHART = 1;
	public static final int BUDGETTIMECHART = 2;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
             super.onCreate(savedInstanceState);
            DBhelper dBhelper = new DBhelper(this);
             
             // The launching Intent must carry extras; if the key is missing, getInt returns 0 and
             // the budget pie chart is drawn.
             int request=getIntent().getExtras().getInt(REQUEST);
             
             if (request==BUDGETPIECHART) {
            	 
            	 // The database is closed right after the listing because the pie chart needs no
            	 // further queries.
            	 dBhelper.open();
               List<Budget> budgets = dBhelper.listBudgets(DBhelper.BUDGET_ACTIF);
               dBhelper.close();
               
               boolean dataexist=false;
               
               
               // The chart is drawn only if some budget has a non-zero cumulated value; a list
               // where every value is 0 also falls through to the no-data layout.
               if (!budgets.isEmpty()) {
            	   for (Budget budget : budgets) {
            		   if (budget.getValcumul()!=0) {
						dataexist=true;
						break;
					}
				}
               }
               
               if (dataexist) {
            	   
		               Comparator<Budget> budgetcomparator=new Comparator<Budget>() {
								
								@Override
								public int compare(Budget premier, Budget second) {
									// The arguments are swapped to sort in descending order:
									// values 50 and 120 put 120 first, so slices are added largest
									// first.
									return Double.compare(second.getValcumul(), premier.getValcumul());
								}
		               };
		               
		               Collections.sort(budgets,budgetcomparator);
		
		              //on crée la serie des données
		              DefaultPieDataset dataset = new DefaultPieDataset();
		   			   
		              for (Budget budget : budgets) {
		            	  // Slices are keyed by budget name, so a second budget with the same name
		            	  // updates that slice instead of adding one.
		            	  dataset.setValue(budget.getNom(),budget.getValcumul());
		
		              }
		              
		              
		              MyMoneyPieChart mView = new MyMoneyPieChart(this, dataset, "");
		              setContentView(mView);
	              
               }
               else {
	              	setContentView(R.layout.nodatagraph);
	              
	            	}
          
                            
             }
            
             else if (request==COMPTESTIMECHART) {
            
            	 dBhelper.open();
                 List<LigneRapport> lignesrapport = dBhelper.getRapportComptesStats();
                 dBhelper.close();
                 
            	 // A non-empty list with no total lines still draws a chart, but with empty
            	 // series.
            	 if (!lignesrapport.isEmpty()) {
	            	  //on crée la serie des données
			          TimeSeries s1 = new TimeSeries(getResources().getString(R.string.depenses));
	                			   
	        		   for (LigneRapport lignerapport : lignesrapport) {
	
	        			  
	        			   if (lignerapport.getNature()==LigneRapport.TOTAL_DEPENSE) {
	        				   // Each date is turned into its calendar month, and addOrUpdate lets
	        				   // a later line for the same month replace an earlier one. The
	        				   // amount's sign is flipped, so a -300 total plots as 300.
	        				   s1.addOrUpdate(new Month(lignerapport.getDate().getTime()),-lignerapport.getMontant());
	        			   
	        			   }
	        		   }
	        		   
	        		 
                       TimeSeries s2 = new TimeSeries(getResources().getString(R.string.revenus));
		              for (LigneRapport lignerapport : lignesrapport) {
		    			  
        				 if (lignerapport.getNature()==LigneRapport.TOTAL_REVENU) {
        					 s2.addOrUpdate(new Month(lignerapport.getDate().getTime()),lignerapport.getMontant());
        				 }
		              }
		              
		              TimeSeries s3 = new TimeSeries(getResources().getString(R.string.total));
			          for (LigneRapport lignerapport : lignesrapport) {
			  			
	        				 if (lignerapport.getNature()==LigneRapport.TOTAL) {
	        					 s3.addOrUpdate(new Month(lignerapport.getDate().getTime()),lignerapport.getMontant());
	        				 }
			              }
	                	 
	                   //on ajoute la série au dataset
	                   final TimeSeriesCollection dataset = new TimeSeriesCollection();
	                   // This fixes the series order in the collection: income first, then
	                   // expenses, then the overall total.
	                   dataset.addSeries( s2 );
	                   dataset.addSeries( s1 );
	                   dataset.addSeries (s3);
	                   
	                   MyMoneyTimeSeriesChart mView = new MyMoneyTimeSeriesChart(this, dataset, "", "", "");
	            
	                   setContentView(mView);
            	 }
            	 else {
                 	setContentView(R.layout.nodatagraph);
                 
               	}
            	
             }
        
             else if (request==BUDGETTIMECHART){
            	 
            	 // The database stays open through the loop because each budget needs its own
            	 // stats query; it is closed after both branches.
            	 dBhelper.open();
	       		//on crée la serie des données
	       		List<Budget> listbudgets = dBhelper.listBudgets(DBhelper.BUDGET_ACTIF);
      	  		 
	       		if (!listbudgets.isEmpty()) {
	       			
	       		Iterator<Budget> itrbudget = listbudgets.iterator();
	       		
	       		final TimeSeriesCollection dataset = new TimeSeriesCollection();
	       		
	       		
	       		while (itrbudget.hasNext()) {
	
	       			Budget budget=itrbudget.next();
					int idbudget = budget.getId();
	       			String nombudget = budget.getNom();
	
	       			List<LigneRapport> lignesrapport = dBhelper.getRapportBudgetStats(idbudget);
	       		   TimeSeries s1 = new TimeSeries(nombudget);
	      	   
	         		   for (LigneRapport lignerapport : lignesrapport) {
	         			  
	         				   // Every line is plotted whatever its nature, one point per month,
	         				   // with later lines for the same month replacing earlier ones.
	         				   s1.addOrUpdate(new Month(lignerapport.getDate().getTime()),lignerapport.getMontant());
	
	         		   }
	         		// Each budget adds one series named after it, even one with no report lines.
	         		dataset.addSeries( s1 );
	       		}
	            
	         		MyMoneyTimeSeriesChart mView = new MyMoneyTimeSeriesChart(this, dataset, "", "", "");

	                setContentView(mView);
	       		}
	       		else {
	       			setContentView(R.layout.nodatagraph);
	       		}
	       		dBhelper.close();
            }
            
             
 }
}
