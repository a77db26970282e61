package an.program.mymoney;

import an.program.mymoney.model.Budget;
import an.program.mymoney.model.Compte;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Records an expense by voice. It first checks that some app handles speech recognition, then
 * loads active budgets and accounts, and shows a blocking dialog that closes the screen if either
 * list is empty. Otherwise it takes the first budget and account and runs two rounds: a recorded
 * prompt plays, and when it ends the recognizer is launched, first for the name and then for the
 * amount. The first recognized candidate that parses as a number becomes the amount, and an
 * expense dated now is saved before the activity closes. Every key press is swallowed, so the
 * dialogs and recognizer results are the only exits.
 */
public class VoiceRecognitionActivity extends Activity {

	/**
	 * The request code tells onActivityResult which round a recognizer result belongs to.
	 */
	private static final int REQUEST_CODE_NOM = 1234;
	private static final int REQUEST_CODE_MONTANT = 1235;

	/**
	 * mNom is filled by the name round and read when the amount round saves; the two ids are set
	 * in onCreate.
	 */
	private String mNom;
	private double mMontant;
	private int mIdbudget;
	private int mIdcompte;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voicerecognition);

		// Check to see if a recognition activity is present
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// No activity resolves for the speech action, so recognition cannot start; the user is
		// told and the screen closes.
		if (activities.size() == 0) {
			Toast toast = Toast
					.makeText(
							this,
							this.getResources().getString(
									R.string.novoicerecognition),
							Toast.LENGTH_SHORT);
			toast.show();
			finish();
		} else {

			((TextView) findViewById(R.id.message))
					.setText(R.string.gettingtransaction);

			DBhelper dBhelper = new DBhelper(this);

			// Shared by both warning dialogs; since they are not cancelable and keys are
			// swallowed, OK is the only way to leave.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Finish the activity.
					VoiceRecognitionActivity.this.finish();
				}
			};

			dBhelper.open();
			List<Budget> budgets = dBhelper.listBudgets(DBhelper.BUDGET_ACTIF);
			List<Compte> comptes = dBhelper.listComptesNoValActuelle();
			dBhelper.close();

			if (budgets.isEmpty()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder
						.setMessage(
								this.getResources().getString(
										R.string.creerbudget))
						.setPositiveButton(
								this.getResources().getString(R.string.ok),
								dialogClickListener).setCancelable(false)
						.show();

			} else if (comptes.isEmpty()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder
						.setMessage(
								this.getResources().getString(
										R.string.creercompte))
						.setPositiveButton(
								this.getResources().getString(R.string.ok),
								dialogClickListener).setCancelable(false)
						.show();
			} else {
				// This only starts playback; the recognizer result that uses the ids arrives later
				// through callbacks, so setting them after this call still comes before their use.
				invitegetnom();

				// Use the first budget and the first account.
				mIdbudget = budgets.get(0).getId();
				mIdcompte = comptes.get(0).getId();

			}

		}
	}

	// Disabling all key events, back button included
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes every key, back included, so the flow cannot be left halfway
		// through a round.
		return true;
	}

	private void invitegetmontant() {
		final MediaPlayer voicegetmontant = MediaPlayer.create(
				VoiceRecognitionActivity.this, R.raw.montant);
		try {
			voicegetmontant.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		voicegetmontant
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
						// The player is released before the recognizer starts, since each prompt
						// plays once and is then dropped.
						mp.release();
						startVoiceRecognitionActivity(REQUEST_CODE_MONTANT);
					}

				});
		voicegetmontant.start();
	}

	private void invitegetnom() {
		final MediaPlayer voicegetnom = MediaPlayer.create(
				VoiceRecognitionActivity.this, R.raw.nom);

		try {
			voicegetnom.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		voicegetnom.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				mp.release();
				startVoiceRecognitionActivity(REQUEST_CODE_NOM);
			}

		});

		voicegetnom.start();
	}

	private void startVoiceRecognitionActivity(int requestcode) {
		// The free-form model is used for both rounds; only the on-screen prompt differs, chosen
		// by request code.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		switch (requestcode) {
		case REQUEST_CODE_MONTANT:
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, this.getResources()
					.getString(R.string.gettingvalue));
			break;
		case REQUEST_CODE_NOM:
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, this.getResources()
					.getString(R.string.gettingname));
			break;
		}

		startActivityForResult(intent, requestcode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed name round falls through to the last branch and closes the screen.
		if (requestCode == REQUEST_CODE_NOM && resultCode == RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// Only the first candidate is kept as the name, unchecked.
			mNom = matches.get(0);

			Toast toast = Toast.makeText(this,
					this.getResources().getString(R.string.nom) + ": " + mNom,
					Toast.LENGTH_SHORT);
			toast.show();

			invitegetmontant();

		} else if (requestCode == REQUEST_CODE_MONTANT) {

			if (resultCode == RESULT_OK) {

				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				// Candidates are tried in order, e.g. ["twelve", "12.5"]: "twelve" fails to parse
				// and is skipped, "12.5" gives 12.5 and stops the loop.
				Iterator<String> matchesitr = matches.iterator();
				boolean montantlu = false;

				while (matchesitr.hasNext()) {

					String test = matchesitr.next();

					try {

						mMontant = Double.parseDouble(test);

					} catch (Exception e) {
						continue;
					}

					montantlu = true;
					break;
				}

				// No heard text is a number: nothing is saved and the amount is asked again.
				if (!montantlu) {
					invitegetmontant();
					return;
				}

				Toast toast = Toast.makeText(this,
						this.getResources().getString(R.string.montant) + ": "
								+ mMontant, Toast.LENGTH_SHORT);
				toast.show();

				// addorupdatetransaction
				DBhelper dBhelper = new DBhelper(this);
				dBhelper.open();
				// Dated to the current moment in the helper's default time zone.
				Calendar today = new GregorianCalendar(
						DBhelper.defaultTimeZone);

				// Saved as an expense against the first budget and first account picked in
				// onCreate.
				dBhelper.addorupdateTransaction(new Transaction(mNom, today,
						mMontant, DBhelper.TRANSACTION_TYPE_DEPENSE, mIdbudget, mIdcompte, false, 0, 0, null));

				dBhelper.close();

				this.finish();

			} else {

				// A cancelled amount round closes without saving, and the name already heard is
				// dropped.
				this.finish();

			}

		} else {
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
