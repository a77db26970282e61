package an.program.mymoney.model;

/**
 * A budget: id -1 marks one not yet saved. valmois and valcumul are filled by
 * DBhelper.listBudgets (this month's expenses, monthly average).
 */
public class Budget implements Comparable<Budget> {

	private int id = -1;
	private String nom;
	private double montant;
	private boolean actif;
	private double valmois;
	private double valcumul;

	public Budget() {
	}

	public Budget(String nom, double montant, boolean actif) {
		this.nom = nom;
		this.montant = montant;
		this.actif = actif;
	}

	public Budget(int id, String nom, double montant, boolean actif) {
		this(nom, montant, actif);
		this.id = id;
	}

	public int getId() {
		return id;
	}
	public String getNom() {
		return nom;
	}
	public double getMontant() {
		return montant;
	}
	public boolean isActif() {
		return actif;
	}
	public double getValmois() {
		return valmois;
	}
	public double getValcumul() {
		return valcumul;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public void setMontant(double montant) {
		this.montant = montant;
	}
	public void setActif(boolean actif) {
		this.actif = actif;
	}
	public void setValmois(double valmois) {
		this.valmois = valmois;
	}
	public void setValcumul(double valcumul) {
		this.valcumul = valcumul;
	}

	/**
	 * Budgets sort by name, ignoring case.
	 */
	@Override
	public int compareTo(Budget another) {
		return nom.compareToIgnoreCase(another.nom);
	}

	/**
	 * Spinners show the name.
	 */
	@Override
	public String toString() {
		return nom;
	}
}
