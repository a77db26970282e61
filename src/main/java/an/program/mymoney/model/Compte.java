/*
 * Holds one account's id, name, starting value and current value, with an id of -1 until one is
 * supplied and a text form that is just the name.
 */
package an.program.mymoney.model;

public class Compte {

	/**
	 * -1 means no id has been given yet; only the three-argument constructor and setId replace it.
	 */
	private int id=-1;
	private String nom;
	/**
	 * No constructor sets this, so it stays 0.0 until setValactuelle is called.
	 */
	private double valactuelle;
	private double valDepart;
	
	public Compte(String nom, double valDepart) {
		this.nom = nom;
		this.valDepart = valDepart;
	}
	
	public Compte() {
	}

	public Compte(int id, String nom, double valDepart) {
		this.id=id;
		this.nom = nom;
		this.valDepart = valDepart;
	}

	public int getId() {
		return id;
	}
	public String getNom() {
		return nom;
	}
	public double getValactuelle() {
		return valactuelle;
	}
	public double getValDepart() {
		return valDepart;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public void setValactuelle(double valactuelle) {
		this.valactuelle = valactuelle;
	}
	public void setValDepart(double valDepart) {
		this.valDepart = valDepart;
	}
	
	@Override
	public String toString() {
		// Only the name is returned, so two accounts with the same name print identically.
		return nom ;
	}
		
}
