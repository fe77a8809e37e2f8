/*
 * Shows the PhoneHelper country list in a vertical RecyclerView and returns the chosen CountryInfo
 * to the caller as the "RESULT_SELECT_COUNTRY" extra. The caller's starting index, read from
 * "INTENT_DEFAULT_COUNTRY_INDEX", sets the country to return, so leaving with back returns that
 * default. Tapping a row reaches onCountrySelected through CountryAdapter, which stores the choice
 * and finishes. The overridden finish attaches whatever selectedCountry holds, with RESULT_OK, on
 * every exit path.
 */
package com.elverix.framework.login.ui.country;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.elverix.framework.R;
import com.elverix.framework.login.PhoneHelper;
import com.elverix.framework.login.ui.country.model.CountryInfo;
import com.elverix.framework.report.EventReporter;
import com.elverix.framework.report.UmengReportActivity;
import com.elverix.framework.utils.statusbar.StatusBarHelper;

import java.util.List;

public class SelectCountryActivity extends UmengReportActivity implements View.OnClickListener,
        CountryAdapter.OnCountrySelectListener {
    private List<CountryInfo> countries;
    private CountryInfo selectedCountry;

    private ImageView backButton;
    private RecyclerView countryList;
    private CountryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int countryIndex = 0;
        StatusBarHelper.setStatusBarColor(this, -1, true, false);
        setContentView(R.layout.activity_select_country);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        if (getIntent() != null) {
            // A missing extra yields 0, the first country.
            countryIndex = getIntent().getIntExtra("INTENT_DEFAULT_COUNTRY_INDEX", 0);
        }
        countries = PhoneHelper.getInstance().getCountries();
        // An index at or past the end finishes before selectedCountry is assigned, so the result
        // extra written in finish holds null.
        if (countryIndex >= countries.size()) {
            finish();
            return;
        }
        selectedCountry = countries.get(countryIndex);
        countryList = findViewById(R.id.country_list_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        countryList.setLayoutManager(layoutManager);
        // Draws a divider line between consecutive rows.
        countryList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new CountryAdapter(this, countries, this);
        countryList.setAdapter(adapter);
    }

    @Override
    public final void onCountrySelected(CountryInfo country) {
        // Stored before finish so that the overridden finish puts this country into the result.
        selectedCountry = country;
        finish();
    }

    @Override
    public void finish() {
        // Always hand the current selection back to the caller
        Intent intent = new Intent();
        intent.putExtra("RESULT_SELECT_COUNTRY", selectedCountry);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onClick(final View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_back) {
            // The back icon goes through the same finish, so it returns the current selection, not
            // a cancel.
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports an entry event on every resume, not only on first creation.
        EventReporter.report("choosecountry_enter");
    }
}
