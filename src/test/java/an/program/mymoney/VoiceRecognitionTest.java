/*
 * Robolectric tests of VoiceRecognitionActivity, which enters an expense by voice.
 * installRecognizer registers an activity that answers the speech recognition intent and gives
 * both spoken prompts a length in the media player shadow. say() then lets a prompt finish and
 * returns the phrases heard. The screen asks for a name, then an amount, and saves an expense for
 * today once it hears a number.
 */
package an.program.mymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import an.program.mymoney.model.Budget;
import an.program.mymoney.model.Compte;
import an.program.mymoney.model.DBhelper;
import an.program.mymoney.model.Transaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecognitionTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private void installRecognizer() {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "voice.recognizer";
		recognizer.activityInfo.name = "Listen";
		// With no activity resolving ACTION_RECOGNIZE_SPEECH, the screen reports that there is no
		// recognizer and closes, as the first test checks.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		// Each prompt gets an 800 ms duration, so it ends, and the recognizer is started, only
		// once the looper has advanced that far.
		for (int prompt : new int[] {R.raw.nom, R.raw.montant})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + prompt),
					new ShadowMediaPlayer.MediaInfo(800, 0));
	}

	/** Lets the spoken prompt end, then answers the recognizer it started. */
	private static void say(Activity activity, String... heard) {
		// 900 ms is longer than the 800 ms prompt, so the prompt has ended and the recognizer
		// intent has been started.
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		// The phrases heard are returned in the given order, as the recognizer's list of
		// candidates.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(heard))));
	}

	@Test
	public void withoutARecognizerTheScreenSaysSoAndCloses() {
		VoiceRecognitionActivity activity = Robolectric.buildActivity(VoiceRecognitionActivity.class).setup().get();
		assertEquals("No voice recognition on this device", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutAnAccountTheScreenAsksForOne() {
		installRecognizer();
		DBhelper db = Ui.db();
		// There is a budget but no account, so the screen shows the creercompte message instead of
		// listening.
		db.addorupdateBudget(new Budget(1, "Food", 100, true));
		db.close();
		Robolectric.buildActivity(VoiceRecognitionActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.creercompte), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void theSpokenNameAndAmountBecomeAnExpenseToday() {
		installRecognizer();
		DBhelper db = Ui.db();
		// Budget 3 is added before budget 1, yet the expense lands in budget 1; of the two
		// accounts it lands in Bank, the first one created.
		db.addorupdateBudget(new Budget(3, "Transport", 100, true));
		db.addorupdateBudget(new Budget(1, "Food", 100, true));
		int bank = db.addorupdateCompte(new Compte("Bank", 0));
		db.addorupdateCompte(new Compte("Cash", 0));
		db.close();

		VoiceRecognitionActivity activity = Robolectric.buildActivity(VoiceRecognitionActivity.class).setup().get();
		// Only the first candidate becomes the name.
		say(activity, "Coffee", "Copy");
		assertEquals("Name: Coffee", ShadowToast.getTextOfLatestToast());
		// no number heard: nothing is saved and the amount is asked again
		say(activity, "three fifty", "3 euros");
		assertTrue(!activity.isFinishing());
		// 3.5 is the first candidate that parses as a number, so the amount is 3.5, not 35.
		say(activity, "three fifty", "3.5", "35");
		assertTrue(activity.isFinishing());

		db = Ui.db();
		List<Transaction> saved = db.listTransactions(-1);
		db.close();
		assertEquals(1, saved.size());
		Transaction coffee = saved.get(0);
		assertEquals("Coffee", coffee.getNom());
		assertEquals(3.5, coffee.getMontant(), 0);
		assertEquals(1, coffee.getIdBudget());
		assertEquals(bank, coffee.getIdCompte());
		assertEquals(new SimpleDateFormat("ddMMyyyy").format(new Date()),
				new SimpleDateFormat("ddMMyyyy").format(coffee.getDate().getTime()));
		// A spoken expense is not a transfer leg, so its transfer link stays null.
		assertNull(coffee.getIdtransfert());
	}
}
