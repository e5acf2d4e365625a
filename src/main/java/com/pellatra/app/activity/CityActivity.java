/*
 * Lets the user pick a province, then a city, from province_data.xml in the app's private files.
 * The province and city whose codes arrive in the "provinceId" and "cityId" extras are
 * preselected. readData fills two parallel lists: provinces holds {name, code} pairs, and cities
 * holds, at the same index, that province's city pairs. Choosing a province rebuilds the city
 * spinner from its list. Confirm returns both names and both codes as extras with RESULT_OK.
 */
package com.pellatra.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pellatra.app.R;
import com.pellatra.app.interfaces.HeaderBar;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择省份和城市（数据来自编辑资料时写下的 province_data.xml）
 */
public class CityActivity extends HeaderBar {

	private Spinner province;
	private Spinner city;
	/**
	 * Invariant: provinces.get(i) and cities.get(i) describe the same province, because readData
	 * always adds to both together.
	 */
	private List<String[]> provinces = new ArrayList<String[]>();
	private List<List<String[]>> cities = new ArrayList<List<String[]>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		province = findViewById(R.id.id_province);
		city = findViewById(R.id.id_city);
		// A read failure is only logged; the spinners then hold whatever was parsed before the
		// error, possibly nothing.
		try {
			readData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String cityId = getIntent().getStringExtra("cityId");
		province.setAdapter(adapter(provinces));
		// indexOf falls back to 0 for a null or unknown code, so the first province is chosen.
		province.setSelection(indexOf(provinces, getIntent().getStringExtra("provinceId")));
		// A Spinner also reports its initial selection here, which is what fills the city spinner
		// the first time.
		province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				List<String[]> list = cities.get(position);
				city.setAdapter(adapter(list));
				// The same cityId is used on every province change; a code missing from the new
				// list selects the first city.
				city.setSelection(indexOf(list, cityId));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both positions index the parallel lists, so one province position serves
				// provinces and cities alike. The extra keys are spelled "proviceName" and
				// "proviceCode", and readers must use those exact keys.
				String[] provinceItem = provinces.get(province.getSelectedItemPosition());
				String[] cityItem = cities.get(province.getSelectedItemPosition()).get(city.getSelectedItemPosition());
				Intent intent = new Intent();
				intent.putExtra("proviceName", provinceItem[0]);
				intent.putExtra("proviceCode", provinceItem[1]);
				intent.putExtra("cityName", cityItem[0]);
				intent.putExtra("cityCode", cityItem[1]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/** 读取省市：每项为 {name, code} */
	private void readData() throws Exception {
		// Walks start tags in document order. A province tag opens a new entry in both lists, and
		// each later city tag joins the most recent province, so city tags must follow their
		// province.
		FileInputStream in = openFileInput("province_data.xml");
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) continue;
			// The name and code attributes are read for every start tag; pairs from tags other
			// than province or city are simply discarded.
			String[] item = { parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "code") };
			if ("province".equals(parser.getName())) {
				provinces.add(item);
				cities.add(new ArrayList<String[]>());
			} else if ("city".equals(parser.getName())) {
				cities.get(cities.size() - 1).add(item);
			}
		}
		in.close();
	}

	/**
	 * Only the names (index 0) are shown, at the same positions as in the list, so a spinner
	 * position maps straight back to its {name, code} pair.
	 */
	private ArrayAdapter<String> adapter(List<String[]> list) {
		List<String> names = new ArrayList<String>();
		for (String[] item : list) {
			names.add(item[0]);
		}
		return new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
	}

	private static int indexOf(List<String[]> list, String code) {
		for (int i = 0; i < list.size(); i++) {
			// Matching is exact string equality on the code at index 1.
			if (list.get(i)[1].equals(code)) return i;
		}
		return 0;
	}
}
