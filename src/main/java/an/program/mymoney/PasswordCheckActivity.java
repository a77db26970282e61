package an.program.mymoney;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Entry screen: if the passwordIsSet flag in the default preferences is off, it forwards straight
 * to MyMoneyActivity and closes. Otherwise it shows the login layout, and Enter compares the typed
 * text with the password that MyMoneyPreferenceActivity stored in its private file. A match opens
 * the main activity and closes this screen. A mismatch clears the field and bumps the Compteur
 * failure count, which is saved and restored with the instance state so recreating the activity
 * keeps it.
 */
public class PasswordCheckActivity extends Activity {
	private Compteur compteur;
	private static final String COMPTEUR = "compteur";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With readAgain false, XML defaults are written only if they were never applied, so
		// existing user choices are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		boolean passwordIsSet = defaultSharedPreferences.getBoolean(
				getString(R.string.passwordIsSetKey), false);

		if (passwordIsSet) {

			// Starts at 0 on a fresh create; onRestoreInstanceState runs after onCreate and
			// replaces it with the saved count.
			if (compteur == null) {
				compteur = new Compteur(0);
			}

			setContentView(R.layout.passwordlogin);

			Button enterbutton = (Button) findViewById(R.id.enterbutton);
			enterbutton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					SharedPreferences customSharedPreferences = PasswordCheckActivity.this
							.getSharedPreferences(
									MyMoneyPreferenceActivity.PRIVATE_PREFERENCES,
									MODE_PRIVATE);
					// With no password saved the default is "", so an empty entry then passes.
					String password = customSharedPreferences.getString(
							MyMoneyPreferenceActivity.PASSWORD, "");
					String passwordenter = ((EditText) findViewById(R.id.password))
							.getText().toString();

					if (passwordenter.equals(password)) {
						startActivity(new Intent(PasswordCheckActivity.this,
								MyMoneyActivity.class));
						finish();
					} else {
						((EditText) findViewById(R.id.password)).setText("");
						// E.g. the first wrong entry makes the count 1 and shows it, and the third
						// makes it 3 and closes the activity.
						compteur.increment();
						compteur.updateCompteur();
					}
				}

			});

		} else {
			// password protection not set, go to application
			startActivity(new Intent(this, MyMoneyActivity.class));
			finish();
		}

	}

	/**
	 * updateCompteur reads the outer compteur field rather than this, so it acts on whichever
	 * counter the activity currently holds.
	 */
	private class Compteur {

		private int valeur;

		public Compteur(int valeur) {
			this.valeur = valeur;
		}

		public int getValeur() {
			return this.valeur;
		}

		public void increment() {
			this.valeur++;
		}

		public void updateCompteur() {
			// Count 0 changes nothing, 1 or 2 shows the tries row with the number, and 3 or more
			// finishes the activity.
			if (compteur.getValeur() > 0 && compteur.getValeur() < 3) {
				findViewById(R.id.lignetries).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tries)).setText(String
						.valueOf(compteur.getValeur()));
			} else if (compteur.getValeur() != 0) {
				finish();
			}
		}

	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt gives 0 when the key is absent; updating right away re-shows the tries row, or
		// closes at once if three failures were already reached.
		compteur = new Compteur(savedInstanceState.getInt(COMPTEUR));
		compteur.updateCompteur();
	}

	protected void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt(COMPTEUR, compteur.getValeur());
		super.onSaveInstanceState(savedInstanceState);

	}

}
