/*
 * Holds one money movement: its name, date, amount, type code, the budget and account ids it
 * belongs to, and optional recurrence settings (a frequency with its unit and an end date). An id
 * of -1 marks a transaction with no id yet, and the no-argument constructor also puts it in no
 * budget. The boxed idtransfert field is null for an ordinary transaction; Transfert sets it on
 * the incoming half of a transfer. Everything else is plain get and set access.
 */
package an.program.mymoney.model;

import java.util.Calendar;

public class Transaction {
	private int id;
	private String nom;
	private Calendar date;
	private double montant;
	private int type;
	private int idBudget;
	private int idCompte;
	private boolean recurrent;
	private Calendar datefinrecurrence;
	private int frequence;
	private int uniteFrequence;
	/**
	 * Boxed so that it can be null; no constructor sets it, so it stays null unless setIdtransfert
	 * is called.
	 */
	private Integer idtransfert;
	/**
	 * No constructor sets this, so it is null until setNomBudgetDTF is called.
	 */
	private String nomBudgetDTF;
	
	/**
	 * id stays -1.
	 */
	public Transaction(String nom, Calendar date, double montant, int type,
			int idBudget, int idCompte, boolean recurrent,
			int frequence, int uniteFrequence, Calendar datefinrecurrence) {
		super();
		this.id = -1;
		this.nom = nom;
		this.date = date;
		this.montant = montant;
		this.type = type;
		this.idBudget = idBudget;
		this.idCompte = idCompte;
		this.recurrent = recurrent;
		this.frequence = frequence;
		this.uniteFrequence = uniteFrequence;
		this.datefinrecurrence = datefinrecurrence;
	}
	
	
	/**
	 * Used when the id is already known; it copies every argument and leaves idtransfert and
	 * nomBudgetDTF null.
	 */
	public Transaction(int id, String nom, Calendar date, double montant,
			int type, int idBudget, int idCompte, boolean recurrent,
			int frequence, int uniteFrequence, Calendar datefinrecurrence) {
		this.id = id;
		this.nom = nom;
		this.date = date;
		this.montant = montant;
		this.type = type;
		this.idBudget = idBudget;
		this.idCompte = idCompte;
		this.recurrent = recurrent;
		this.frequence = frequence;
		this.uniteFrequence = uniteFrequence;
		this.datefinrecurrence = datefinrecurrence;
	}


	/**
	 * The id and budget are the only non-default starting values; the dates, name and idtransfert
	 * stay null, the amount is 0.0 and recurrent is false.
	 */
	public Transaction() {
		this.id = -1;
		this.idBudget = DBhelper.NO_BUDGET;
		this.frequence = 0;
		this.uniteFrequence = 0;
	}
	
	
	public Calendar getDate() {
		return date;
	}
	public Calendar getDatefinrecurrence() {
		return datefinrecurrence;
	}
	public int getFrequence() {
		return frequence;
	}
	
	public int getId() {
		return id;
	}
	public int getIdBudget() {
		return idBudget;
	}
	public int getIdCompte() {
		return idCompte;
	}
	public Integer getIdtransfert() {
		return idtransfert;
	}
	public double getMontant() {
		return montant;
	}
	public String getNom() {
		return nom;
	}
	public int getType() {
		return type;
	}
	public int getUniteFrequence() {
		return uniteFrequence;
	}
	public boolean isRecurrent() {
		return recurrent;
	}
	
	public void setDate(Calendar date) {
		this.date = date;
	}
	public void setDatefinrecurrence(Calendar datefinrecurrence) {
		this.datefinrecurrence = datefinrecurrence;
	}
	public void setFrequence(int frequence) {
		this.frequence = frequence;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIdBudget(int idBudget) {
		this.idBudget = idBudget;
	}
	public void setIdCompte(int idCompte) {
		this.idCompte = idCompte;
	}
	public void setIdtransfert(Integer idtransfert) {
		this.idtransfert = idtransfert;
	}
	public void setMontant(double montant) {
		this.montant = montant;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public void setRecurrent(boolean recurrent) {
		this.recurrent = recurrent;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUniteFrequence(int uniteFrequence) {
		this.uniteFrequence = uniteFrequence;
	}
	
	@Override
	public String toString() {
		// Space-separated field values; the dates, idtransfert and nomBudgetDTF are left out.
		return id+" "+nom+" "+montant +" "+type+" "+idBudget+" "+idCompte+" "+recurrent+" "+frequence+" "+uniteFrequence;
	}


	public String getNomBudgetDTF() {
		return nomBudgetDTF;
	}


	public void setNomBudgetDTF(String nomBudgetDTF) {
		this.nomBudgetDTF = nomBudgetDTF;
	}
	

		
}
