/*
 * Models a transfer between two accounts as a pair of transactions: an expense taken from the
 * source account and an income put into the destination account. Setters for shared values (name,
 * date, amount, recurrence) write both halves so they stay equal, while getters read only the
 * first half. The account ids are kept apart, one per half, and only the first half receives
 * setId. The two account names are plain strings kept beside the pair and are not linked to the
 * account ids.
 */
package an.program.mymoney.model;

import java.util.Calendar;

public class Transfert {

	/**
	 * Names kept for display only; changing them leaves the account ids in the two transactions
	 * unchanged.
	 */
	private String fromaccount;
	private String toaccount;
	private Transaction firstTransaction;
	private Transaction secondTransaction;

	public Transfert() {
		firstTransaction = new Transaction();
		secondTransaction = new Transaction();

		// The first half is always the outgoing expense and the second half the incoming income.
		firstTransaction.setType(DBhelper.TRANSACTION_TYPE_DEPENSE);
		secondTransaction.setType(DBhelper.TRANSACTION_TYPE_REVENU);
		
		
		// Only the second half gets this marker, so the first half keeps a null idtransfert.
		secondTransaction.setIdtransfert(DBhelper.TRANSFERT_SECOND_TRANSACTION);
		firstTransaction.setIdBudget(DBhelper.NO_BUDGET);
		secondTransaction.setIdBudget(DBhelper.NO_BUDGET);
	}

	/**
	 * Shared getters read the first half only; they match the second half as long as values go
	 * through this class's setters.
	 */
	public Calendar getDate() {
		return firstTransaction.getDate();
	}

	public Calendar getDatefinrecurrence() {
		return firstTransaction.getDatefinrecurrence();
	}

	public Transaction getFirstTransaction() {
		return firstTransaction;
	}

	public int getFrequence() {
		return firstTransaction.getFrequence();
	}

	public String getFromaccount() {
		return fromaccount;
	}

	public int getId() {
		return firstTransaction.getId();
	}

	public int getIdFromAccount() {
		return firstTransaction.getIdCompte();
	}

	public int getIdToAccount() {
		return secondTransaction.getIdCompte();
	}

	public double getMontant() {
		return firstTransaction.getMontant();
	}

	public String getNom() {
		return firstTransaction.getNom();
	}

	public Transaction getSecondTransaction() {
		return secondTransaction;
	}

	public String getToaccount() {
		return toaccount;
	}

	public int getUniteFrequence() {
		return firstTransaction.getUniteFrequence();
	}

	public boolean isRecurrent() {
		return firstTransaction.isRecurrent();
	}

	public void setDate(Calendar date) {
		firstTransaction.setDate(date);
		secondTransaction.setDate(date);
	}

	public void setDatefinrecurrence(Calendar datefinrecurrence) {
		firstTransaction.setDatefinrecurrence(datefinrecurrence);
		secondTransaction.setDatefinrecurrence(datefinrecurrence);
	}

	/**
	 * Replacing a half keeps none of the type, budget or marker values set up by the constructor.
	 */
	public void setFirstTransaction(Transaction firstTransaction) {
		this.firstTransaction = firstTransaction;
	}

	public void setFrequence(int frequence) {
		firstTransaction.setFrequence(frequence);
		secondTransaction.setFrequence(frequence);
	}

	public void setFromaccount(String fromaccount) {
		this.fromaccount = fromaccount;
	}

	public void setId(int id) {
		// The second half keeps the -1 it got from its no-argument constructor.
		firstTransaction.setId(id);
	}

	public void setIdFromAccount(int idCompte) {
		// The source account belongs to the expense half; the destination account is set on the
		// income half below.
		firstTransaction.setIdCompte(idCompte);
	}

	public void setIdToAccount(int idCompte) {
		secondTransaction.setIdCompte(idCompte);
	}

	public void setMontant(double montant) {
		firstTransaction.setMontant(montant);
		secondTransaction.setMontant(montant);
	}

	public void setNom(String nom) {
		firstTransaction.setNom(nom);
		secondTransaction.setNom(nom);
	}

	public void setRecurrent(boolean recurrent) {
		firstTransaction.setRecurrent(recurrent);
		secondTransaction.setRecurrent(recurrent);
	}

	public void setSecondTransaction(Transaction secondTransaction) {
		this.secondTransaction = secondTransaction;
	}

	public void setToaccount(String toaccount) {
		this.toaccount = toaccount;
	}

	public void setUniteFrequence(int uniteFrequence) {
		firstTransaction.setUniteFrequence(uniteFrequence);
		secondTransaction.setUniteFrequence(uniteFrequence);
	}

}
