/*
 * Represents one line of a dated report: a name, an amount and a nature code saying whether it is
 * an expense, an income, a neutral line or one of three kinds of total. Its natural ordering sorts
 * lines by date with the most recent first.
 */
package an.program.mymoney.model;

import java.util.Calendar;

public class LigneRapport implements Comparable<LigneRapport> {

	/**
	 * Values for nature: -1, 0 and 1 tag single lines, while 2, 3 and 4 tag expense, income and
	 * overall totals.
	 */
	public static final int DEPENSE=-1;
	public static final int NEUTRE=0;
	public static final int REVENU=1;
	public static final int TOTAL_DEPENSE=2;
	public static final int TOTAL_REVENU=3;
	public static final int TOTAL=4;
	
	private Calendar date;
	private String nom;
	private int nature;
	private double montant;
	
	
	public LigneRapport() {
		super();
	}
	public LigneRapport(int nature, Calendar date, String nom,
			double montant) {
		super();
		this.nature = nature;
		this.date = date;
		this.nom = nom;
		this.montant = montant;
	}
	public Calendar getDate() {
		return date;
	}
	public double getMontant() {
		return montant;
	}
	public int getNature() {
		return nature;
	}
	public String getNom() {
		return nom;
	}
	public void setDate(Calendar date) {
		this.date = date;
	}
	public void setMontant(double montant) {
		this.montant = montant;
	}
	public void setNature(int nature) {
		this.nature = nature;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	
	@Override
	public int compareTo(LigneRapport another) {
        // The signs are reversed from the usual date order, so sorting puts later dates first: a
        // March line compared with a January line gets -1 and comes first, and equal dates give 0.
        // Both dates must be non-null.
        return this.getDate().before(another.getDate()) ? 1 : (this.getDate().after(another.getDate()) ? -1 : 0);
	}
	
	
	
}
