/*
 * Shows the settings screen built from the preferences XML and gives the password entry its own
 * dialog instead of a default editor. The dialog has a masked text field and a checkbox that
 * switches masking off and on. Pressing OK writes the typed text under PASSWORD in a separate
 * private preferences file named by PRIVATE_PREFERENCES, which PasswordCheckActivity reads at
 * login, while Cancel stores nothing.
 */
package an.program.mymoney;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MyMoneyPreferenceActivity extends PreferenceActivity {

	boolean CheckboxPreference;

	/**
	 * PasswordCheckActivity opens this same file name to read the password back, so both classes
	 * depend on this constant and on PASSWORD.
	 */
	public static final String PRIVATE_PREFERENCES="MyMoneyPrivatePreferences";
	public static final String PASSWORD="password";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		

		// The key must match a preference declared in the preferences XML; otherwise
		// findPreference returns null and the listener call below throws.
		Preference customPref = findPreference(getString(R.string.passwordKey));

		customPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {

						LinearLayout linearLayout = new LinearLayout(
								MyMoneyPreferenceActivity.this);
						final EditText input = new EditText(
								MyMoneyPreferenceActivity.this);
						input.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						input.setTransformationMethod(PasswordTransformationMethod
								.getInstance());

						final DisplayMetrics metrics = MyMoneyPreferenceActivity.this
								.getResources().getDisplayMetrics();
						// Converts 10 dp to pixels and rounds to the nearest whole pixel, e.g.
						// density 1.33 gives 13.3 + 0.5 = 13.8, cast to 13.
						final int pad = (int) (10 * metrics.density + 0.5f);
						linearLayout
								.setPadding(pad, pad, pad, pad);
						linearLayout.setOrientation(LinearLayout.VERTICAL);

						linearLayout.addView(input);
						CheckBox visible = new CheckBox(
								MyMoneyPreferenceActivity.this);

						visible
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										// A null transformation shows the typed characters as
										// plain text, and unchecking puts the password masking
										// back.
										if (isChecked) {
											input
													.setTransformationMethod(null);
										} else {
											input
													.setTransformationMethod(PasswordTransformationMethod
															.getInstance());
										}
									}
								});
						visible.setText(R.string.showpassword);
						linearLayout.addView(visible);

						new AlertDialog.Builder(MyMoneyPreferenceActivity.this)
								.setTitle(
										MyMoneyPreferenceActivity.this
												.getResources().getString(
														R.string.password))
								.setView(linearLayout)
								.setPositiveButton(
										MyMoneyPreferenceActivity.this
												.getResources().getString(
														R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												// The text is stored as typed, even when empty, so
												// an empty password then matches an empty entry on
												// the login screen.
												String value = input.getText()
														.toString();
												// Store it in the private
												// Preferences
												SharedPreferences customSharedPreferences = MyMoneyPreferenceActivity.this
														.getSharedPreferences(
																PRIVATE_PREFERENCES,
																MODE_PRIVATE);
												SharedPreferences.Editor customEditor = customSharedPreferences
														.edit();
												customEditor.putString(
														PASSWORD, value);
												// commit writes synchronously, so the new value is
												// already in the file when the dialog closes.
												customEditor.commit();

											}
										})
								.setNegativeButton(
										MyMoneyPreferenceActivity.this
												.getResources().getString(
														R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												// Canceled.

											}
										}).show();

						// Returning false reports the click as not handled, so the preference's
						// own click behaviour still runs after this dialog opens.
						return false;
					}
				});


	}
}
