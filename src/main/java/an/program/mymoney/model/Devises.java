/*
 * Holds a currency as a fixed pair of a name and an active flag, both set once by the constructor.
 */
package an.program.mymoney.model;

/**
 * A currency, stored inactive by DBhelper.onCreate.
 */
public class Devises {

	private String nom;
	private boolean actif;

	public Devises(String nom, boolean actif) {
		this.nom = nom;
		this.actif = actif;
	}

	public String getNom() {
		return nom;
	}
	public boolean isActif() {
		return actif;
	}
}
