/*
 * Shows one list row per entry of the stats array, with the statsdesc entry at the same index as
 * its second line. A click opens GraphActivity with the clicked row's position as the REQUEST
 * extra.
 */
package an.program.mymoney.statistiques;

import an.program.mymoney.R;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the charts of R.array.stats with their descriptions. A row's position is the
 * GraphActivity REQUEST, so the arrays keep the order of GraphActivity's constants.
 */
public class StatistiquesActivity extends ListActivity {

	private static final String NOM = "nom";
	private static final String DESC = "desc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] stats = getResources().getStringArray(R.array.stats);
		String[] statsdesc = getResources().getStringArray(R.array.statsdesc);
		List<Map<String, String>> lignes = new ArrayList<Map<String, String>>();
		// The loop runs over stats only, so statsdesc needs at least as many entries, or reading
		// it by index throws.
		for (int i = 0; i < stats.length; i++) {
			Map<String, String> ligne = new HashMap<String, String>();
			ligne.put(NOM, stats[i]);
			ligne.put(DESC, statsdesc[i]);
			lignes.add(ligne);
		}
		setListAdapter(new SimpleAdapter(this, lignes, android.R.layout.simple_list_item_2,
				new String[] {NOM, DESC}, new int[] {android.R.id.text1, android.R.id.text2}));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, GraphActivity.class);
		// The position is passed unchanged, so row n opens the chart whose GraphActivity request
		// number is n.
		intent.putExtra(GraphActivity.REQUEST, position);
		startActivity(intent);
	}
}
